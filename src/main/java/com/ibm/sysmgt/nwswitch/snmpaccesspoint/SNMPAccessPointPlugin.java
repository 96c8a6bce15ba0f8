package com.ibm.sysmgt.nwswitch.snmpaccesspoint;

import com.ibm.sysmgmt.resource.caching.ResourceCachingService;
import com.ibm.usmi.client.services.IUsmiClientService;

import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.osgi.util.tracker.ServiceTracker;
import org.osgi.util.tracker.ServiceTrackerCustomizer;

/**
 * The main plugin class to be used in the desktop.
 */
public class SNMPAccessPointPlugin extends Plugin implements ServiceTrackerCustomizer {

	// The shared instance.
    private static SNMPAccessPointPlugin plugin;

	// The service tracker for the client service.
    private ServiceTracker clientServiceTracker = null;

	// A required service for this bundle.
    private static IUsmiClientService clientService = null;

	// The service tracker for the resource caching service.
    private ServiceTracker resourceCachingTracker = null;

	// A required service for this bundle.
    private static ResourceCachingService resourceCachingService = null;
	
	//Logger used by this class
    private Logger logger = Logger.getLogger("com.ibm.sysmgt.nwswitch");
    private static final String CLASSNAME = SNMPAccessPointPlugin.class.getName();
    private static BundleContext bundleContext = null;
	// Resource bundle.
    private ResourceBundle resourceBundle;

    /**
     * The constructor.
     */
    public SNMPAccessPointPlugin() {
        super();
        // The static field points at the most recently constructed instance, so getDefault returns
        // null until the framework has created this plugin.
        plugin = this;
        try {
            resourceBundle = ResourceBundle.getBundle("com.ibm.sysmgt.nwswitch.snmpaccesspoint.SNMPAccessPointPluginResources"); //$NON-NLS-1$
        } catch (MissingResourceException x) {
            // A missing bundle is tolerated here; getResourceString then falls back to returning
            // the key itself.
            resourceBundle = null;
        }
    }

    /* 
      * (non-Javadoc)
      * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
      */
    public void start(BundleContext context) throws Exception {
        super.start(context);
        // Kept in a static field because addingService and removedService need it to get and unget
        // services for both trackers.
        bundleContext = context;
		
		// Tracker setup failures are only logged, so the bundle still starts and the service
		// getters simply keep returning null.
		try {
            // Start tracking the client service.
            clientServiceTracker = new ServiceTracker(context, IUsmiClientService.class.getName(), this);
            clientServiceTracker.open();

            // Start tracking the resource caching service.
            resourceCachingTracker = new ServiceTracker(context, ResourceCachingService.class.getName(), this);
            resourceCachingTracker.open();
        } catch (Exception e) {
            if (logger.isLoggable(Level.WARNING)) {
                logger.throwing(CLASSNAME, "start", e); //$NON-NLS-1$
            }
        }
    }

    /*
      * (non-Javadoc)
      * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
      */
    public void stop(BundleContext context) throws Exception {
        super.stop(context);
        // These trackers are null if start failed before creating them, in which case close throws
        // here after the superclass has already stopped.
        clientServiceTracker.close();
        resourceCachingTracker.close();
    }

    /**
     * Returns the shared instance.
     */
    public static SNMPAccessPointPlugin getDefault() {
        return plugin;
    }

    /**
     * Returns the string from the plugin's resource bundle,
     * or 'key' if not found.
     */
    public static String getResourceString(String key) {
        // Throws NullPointerException if called before the plugin instance has been constructed.
        ResourceBundle bundle = getDefault().getResourceBundle();
        try {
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

    /**
     * @see org.osgi.util.tracker.ServiceTrackerCustomizer#addingService(org.osgi.framework.ServiceReference)
     */
    public Object addingService(ServiceReference servRef) {
        // This one customizer serves both trackers, so the service type decides which static field
        // is filled.
        Object service = bundleContext.getService(servRef);
        if (service instanceof IUsmiClientService) {
            logger.log(Level.FINE, "Adding service: " + IUsmiClientService.class.getName()); //$NON-NLS-1$ 
            clientService = (IUsmiClientService) service;
            return clientService;
        } else if (service instanceof ResourceCachingService) {
            logger.log(Level.FINE, "Adding service: " + ResourceCachingService.class.getName()); //$NON-NLS-1$ 
            resourceCachingService = (ResourceCachingService) service;
            return resourceCachingService;
        }

        // Returning null tells the tracker not to track this reference.
        return null;
    }

    /**
     * @see org.osgi.util.tracker.ServiceTrackerCustomizer#modifiedService(org.osgi.framework.ServiceReference, java.lang.Object)
     */
    public void modifiedService(ServiceReference servRef, Object service) {
    }

    /**
     * @see org.osgi.util.tracker.ServiceTrackerCustomizer#removedService(org.osgi.framework.ServiceReference, java.lang.Object)
     */
    public void removedService(ServiceReference servRef, Object service) {
        // Both branches fall through to ungetService, balancing the getService done in
        // addingService.
        if (service instanceof IUsmiClientService) {
            logger.log(Level.FINE, "Removing service: " + IUsmiClientService.class.getName()); //$NON-NLS-1$
            clientService = null;
        } else if (service instanceof ResourceCachingService) {
            logger.log(Level.FINE, "Removing service: " + ResourceCachingService.class.getName()); //$NON-NLS-1$ 
            resourceCachingService = null;
        }

        bundleContext.ungetService(servRef);
    }

    /**
     * Return the Client Service currently in use by plugin.
     * @return IUsmiClientService
     */
    public static IUsmiClientService getClientService() {
        // May be null while the service is not registered; callers in this package dereference it
        // without a check.
        return clientService;
    }

    /**
     * Return the Resource Caching Service currently in use by plugin.
     * @return ResourceCachingService
     */
    public static ResourceCachingService getResourceCachingService() {
        return resourceCachingService;
    }
}
