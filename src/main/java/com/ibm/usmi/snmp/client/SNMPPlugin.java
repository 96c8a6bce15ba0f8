/*
 * Bundle activator that waits for four OSGi services (resource caching, manageable element,
 * persistence and CTS), keeps each in a static field for the rest of the package, and builds and
 * registers the SNMP stack once all four are present. start opens one ServiceTracker per service
 * with this object as customizer, so addingService and removedService receive arrivals and
 * departures. stop closes the trackers and shuts the stack down. getSNMPStack returns null until
 * registration has happened and again after stop.
 */
package com.ibm.usmi.snmp.client;

import com.ibm.sysmgmt.resource.caching.ResourceCachingService;
import com.ibm.usmi.server.security.cts.services.ICTS;
import com.ibm.usmi.services.manageableelement.IManageableElementService;
import com.ibm.usmi.services.persistence.IPersistenceService;
import com.ibm.usmi.snmp.client.services.ISNMP;

import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.osgi.util.tracker.ServiceTracker;
import org.osgi.util.tracker.ServiceTrackerCustomizer;

public class SNMPPlugin extends Plugin implements ServiceTrackerCustomizer {
	// The shared instance.
	private static SNMPPlugin plugin;
	private BundleContext bundleContext = null;
	// Resource bundle.
	private ResourceBundle resourceBundle;
	static Logger                               logger                          = Logger.getLogger("com.syrerio.twg.snmp");
	private ServiceTracker resourceCachingTracker = null;
	private ServiceTracker elementTracker = null;
	private ServiceTracker persistTracker = null;
	private ServiceTracker ctsTracker = null;

	private static  ResourceCachingService resourceCachingService = null;
	private static IManageableElementService elementService = null;
	private static IPersistenceService persistService = null;
	private static ICTS ctsService = null;

	private static SNMP Stack = null;

	/**
	 * The constructor.
	 */
	public SNMPPlugin() {
		super();
		// Publishes this instance through getDefault; getResourceString dereferences it, so it
		// must be called only after the plugin has been constructed.
		plugin = this;
		try {
			resourceBundle = ResourceBundle
					.getBundle("extensionpointprovider.ExtensionPointProviderPluginResources");
		} catch (MissingResourceException x) {
			// A missing bundle is not an error: with a null bundle getResourceString returns each
			// key unchanged.
			resourceBundle = null;
		}
	}

    public void start(BundleContext context) throws Exception {
        super.start(context);
        // Saved before the trackers open, because addingService and registerPluginService use
        // bundleContext and can be invoked as soon as a tracker opens on an already registered
        // service.
        this.bundleContext = context;
        // Begin listening for service registrations to see if the
        // ResourceCachingService is registered.
        // Start listening for registry-related events
        this.resourceCachingTracker = new ServiceTracker(context,ResourceCachingService.class.getName(), this);
        this.resourceCachingTracker.open();

        this.elementTracker = new ServiceTracker(context,IManageableElementService.class.getName(), this);
        this.elementTracker.open();

        this.persistTracker = new ServiceTracker(context,IPersistenceService.class.getName(), this);
        this.persistTracker.open();

        this.ctsTracker = new ServiceTracker(context,ICTS.class.getName(), this);
        this.ctsTracker.open();
    }

	/**
	 * This method is called when the plug-in is stopped
	 */
	public void stop(BundleContext context) throws Exception {
	    // Stop listening for the ResourceCachingService.
	    this.resourceCachingTracker.close();
	    // Closing a tracker hands each service it still tracks to removedService, which clears the
	    // matching static field.
	    this.elementTracker.close();
	    this.persistTracker.close();
	    this.ctsTracker.close();
		// The stack exists only if all services arrived; shutdown also drops trap registrations,
		// and the next start builds and registers a new stack.
		if (Stack != null){
			Stack.TrapUnregister(null, null,null,null);
			Stack.ShutDown();
			Stack = null;
		}

		super.stop(context);
	}

	/**
	 * Returns the shared instance.
	 */
	public static SNMPPlugin getDefault() {
		return plugin;
	}

	/**
	 * Returns the string from the plugin's resource bundle, or 'key' if not
	 * found.
	 */
	public static String getResourceString(String key) {
		ResourceBundle bundle = SNMPPlugin.getDefault().getResourceBundle();
		try {
			// A key absent from the bundle raises MissingResourceException, caught below so the
			// key itself is returned.
			return (bundle != null) ? bundle.getString(key) : key;
		} catch (MissingResourceException e) {
			return key;
		}
	}

	/**
	 * Returns the plugin's resource bundle,
	 */
	public ResourceBundle getResourceBundle() {
		return resourceBundle;
	}

	public static final SNMP getSNMPStack() {
		return Stack;
	}

	public static ResourceCachingService getResourceCachingService(){
		return resourceCachingService;
	}

	public static IManageableElementService getElementService(){
		return elementService;
	}

	public static IPersistenceService getPersistentService(){
		return persistService;
	}

	public static ICTS getCTSService() {
		return ctsService;
	}

	private void registerPluginService() {
        // Create our service and register it with the framework
		if(Stack == null) {
        	logger.log(Level.FINE, "Initializing SNMP stack");
        	Stack = SNMP.getInstance() ;
        	// Registered under the ISNMP interface name with no properties, so other bundles look
        	// it up by that name.
        	this.bundleContext.registerService(ISNMP.class.getName(), Stack , null);
        	logger.log(Level.FINE, "Successfully registered!!! " + ISNMP.class.getName());
		}
		logger.log(Level.INFO, "SNMP Stack initialized");
	}

	/* Registers the SNMP stack once all required services are available */
	public Object addingService(ServiceReference servRef) {
		// The tracker that calls here filters by class name; the first matching instanceof branch
		// stores the service, and registration happens only if all four static fields are then
		// non-null, so whichever service arrives last triggers it.
		Object service = this.bundleContext.getService(servRef);
		if(service instanceof ResourceCachingService) {
			logger.log(Level.FINE, "Adding service: " + ResourceCachingService.class.getName());
	    	resourceCachingService = (ResourceCachingService) service;
	    	if((resourceCachingService != null) && (elementService != null) && (persistService != null) && (ctsService != null)) {
	    		registerPluginService();
	    	}
	        return resourceCachingService;
		} else if(service instanceof IManageableElementService) {
			logger.log(Level.FINE, "Adding service: " + IManageableElementService.class.getName());
	    	elementService = (IManageableElementService) service;
	    	if((resourceCachingService != null) && (elementService != null) && (persistService != null) && (ctsService != null)) {
	    		registerPluginService();
	    	}
	        return elementService;
		} else if(service instanceof IPersistenceService) {
			logger.log(Level.FINE, "Adding service: " + IPersistenceService.class.getName());
	    	persistService = (IPersistenceService) service;
	    	if((resourceCachingService != null) && (elementService != null) && (persistService != null) && (ctsService != null)) {
	    		registerPluginService();
	    	}
	        return persistService;
		} else if(service instanceof ICTS) {
			logger.log(Level.FINE, "Adding service: " + ICTS.class.getName());
	    	ctsService = (ICTS) service;
	    	if((resourceCachingService != null) && (elementService != null) && (persistService != null) && (ctsService != null)) {
	    		registerPluginService();
	    	}
	        return ctsService;
		}

        // Returning null tells the ServiceTracker not to track this reference.
        return null;
	}

	public void modifiedService(ServiceReference arg0, Object arg1) {
	}


	/**
	 * Only the static field is cleared; Stack is left as is until stop, and no new stack is built
	 * while a service is missing.
	 */
	public void removedService(ServiceReference servRef, Object service) {
		if(service instanceof ResourceCachingService) {
			logger.log(Level.FINE, "Removing service: " + ResourceCachingService.class.getName());
			resourceCachingService = null;
		} else if(service instanceof IManageableElementService) {
			logger.log(Level.FINE, "Removing service: " + IManageableElementService.class.getName());
			elementService = null;
		} else if(service instanceof IPersistenceService) {
			logger.log(Level.FINE, "Removing service: " + IPersistenceService.class.getName());
			persistService = null;
		} else if(service instanceof ICTS) {
			logger.log(Level.FINE, "Removing service: " + ICTS.class.getName());
			ctsService = null;
		}
        // Releases the reference obtained with getService in addingService.
        this.bundleContext.ungetService(servRef);
	}


}
