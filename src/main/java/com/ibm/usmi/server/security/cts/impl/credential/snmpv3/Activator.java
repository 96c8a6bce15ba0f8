package com.ibm.usmi.server.security.cts.impl.credential.snmpv3;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

/**
 * The Activator can control the plug-ins life cycle.
 * 
 * @see BundleActivator
 */


public class Activator extends Plugin {

	// The plug-in ID
    public static final String PLUGIN_ID = "SNMPV3";

    // The shared instance
    private static Activator plugin;
    
    // The shared instance of this class's BundleContext
    private static BundleContext bundleContext;
    
    // Initializes a plugin.
    public Activator()
    {
        super();
        // Stores the instance created by the framework so getDefault can hand it out; a later
        // construction replaces the earlier one.
        plugin = this;
    }
    
    // javadoc inherited.
    public void start(BundleContext context) throws Exception
    {
        bundleContext = context;
        super.start(context);
    }
    
    // javadoc inherited.
    public void stop(BundleContext context) throws Exception
    {
        // Clears the statics before the superclass stops, so getDefault and getBundleContext
        // return null once the plug-in is stopped.
        plugin = null;
        bundleContext = null;
        super.stop(context);
    }
    
    // Returns the shared instance.
    public static Activator getDefault()
    {
        return plugin;
    }
    
// Returns this class's BundleContext.
    public static BundleContext getBundleContext()
    {
        return bundleContext;
    }
    
}
