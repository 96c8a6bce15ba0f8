package com.ibm.director.ffdc.events;

import com.ibm.director.ffdc.util.FfdcConstants;
import com.ibm.ffdc.config.IncidentForwarder;

import java.util.Hashtable;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * The activator for the event plug-in generator.
 * 
 */
public class FfdcEventsActivator implements BundleActivator{

    public static final String PLUGIN_ID = "com.ibm.director.ffdc.events" ;
	private static BundleContext bc;
	private static String VERSION;

    /*
     *  (non-Javadoc)
     * @see org.osgi.framework.BundleActivator#start(org.osgi.framework.BundleContext)
     */
    public void start(BundleContext context) throws Exception {
    	/**
    	 * Register the event generator as an incident forwarder, so that
    	 * FFDC incidents are sent as events to the Director event router.
    	 */
    	FfdcConstants.defaultSettings() ;
    	EventGenerator eventGen = new EventGenerator(context) ;
    	//Register for service
    	context.registerService(IncidentForwarder.class.getName(), eventGen, new Hashtable()) ;
    	// The context and version are stored only after registration, so an early incident can
    	// read the version as "UNKOWN".
    	bc = context;
    	VERSION = (String) 
    		(bc.getBundle().getHeaders()).get("Bundle-Version");
    }
    /*
     *  (non-Javadoc)
     * @see org.osgi.framework.BundleActivator#stop(org.osgi.framework.BundleContext)
     */
    public void stop(BundleContext context) throws Exception {
    	//No content
    }
    
    /**
     * Return the Director Version
     * 
     * @return the bundle version, or "UNKOWN" if no context is available
     */
    public static String getVersion() {
    	if (VERSION == null) {
        	if (bc != null) {
        		VERSION = (String) 
        			(bc.getBundle().getHeaders()).get("Bundle-Version");
        		return VERSION ;
        	} else {
        		return "UNKOWN";
        	}
    	} else {
    		return VERSION;
    	}   	
    }
    
	public static BundleContext getContext() {
		return bc;
	}

}
