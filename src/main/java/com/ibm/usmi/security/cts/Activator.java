/*
 * Bundle activator that makes the CTS service available once a resource caching service shows up.
 * start() opens two service trackers that both call back into this instance. When the caching
 * service arrives, a one-thread executor registers the extension registry listeners and then
 * publishes ICTS. The audit and caching services and the bundle context are kept in static fields
 * for other classes to read through the static getters. removedService() and stop() set those
 * fields back to null.
 */
package com.ibm.usmi.security.cts;

import com.ibm.sysmgmt.resource.caching.ResourceCachingService;
import com.ibm.sysmgmt.utils.ManagedThreadPoolExecutor;
import com.ibm.usmi.server.security.cts.impl.CTSImpl;
import com.ibm.usmi.server.security.cts.services.ICTS;
import com.ibm.usmi.services.auditing.IAuditService;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.ServiceRegistration;
import org.osgi.util.tracker.ServiceTracker;
import org.osgi.util.tracker.ServiceTrackerCustomizer;

/**
 * Acts as the customizer for both trackers, so every tracker callback in this class first checks
 * the service's type to see which service it has.
 */
public class Activator extends Plugin implements
        ServiceTrackerCustomizer {
    private static final String PACKAGE_NAME = com.ibm.usmi.security.cts.Activator.class
            .getPackage().getName();
    private static Logger logger = Logger.getLogger(PACKAGE_NAME);
    private ServiceTracker resourceCachingTracker = null;
    /**
     * Static so other classes can reach it through getResourceCachingService(); it is null until
     * the tracker adds the service and again after it is removed.
     */
    private static ResourceCachingService resourceCachingService = null;
    private ServiceRegistration ctsSrvReg;
    private static CTSPersistenceManagerRegistryListener persExtListner = null;
    private static IIdentityPersistenceManagerRegistryListener identpersExtListner = null;

    // The plug-in ID
    public static final String PLUGIN_ID = "CTS";
    // The shared instance
    private static Activator plugin;
    // The shared context
    private static BundleContext bundleContext = null;

    private static final int CorePoolSize = 1;
    private static final int maxPoolSize = 1;
    private static final int INT_ZERO = 0;

    private ManagedThreadPoolExecutor mtpe = null;

    private ServiceTracker auditServiceTracker;
    private static IAuditService auditService;

    /**
     * The constructor
     */
    public Activator() {
        plugin = this;
        // Core and maximum size are both 1 and the queue holds one task, so at most one submitted
        // task runs at a time.
        mtpe = new ManagedThreadPoolExecutor(CorePoolSize, maxPoolSize, INT_ZERO,
                TimeUnit.MILLISECONDS, new ArrayBlockingQueue(maxPoolSize));
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
     */
    public void start(BundleContext context) throws Exception {
        super.start(context);
        bundleContext = context;
        // Passing this as customizer routes the tracker's add, modify and remove events to the
        // methods below; open() then reports any matching service already registered.
        resourceCachingTracker = new ServiceTracker(context, ResourceCachingService.class.getName(), this);
        resourceCachingTracker.open();
        
        auditServiceTracker = new ServiceTracker(context, IAuditService.class.getName(), this);
        auditServiceTracker.open();
    }

    public Object addingService(ServiceReference servRef) {
        // Acquires the service for this bundle; removedService() releases it again through
        // ungetService.
        Object service = bundleContext.getService(servRef);

        if (service instanceof ResourceCachingService) {
            if (logger.isLoggable(Level.FINE)) {
                logger.log(Level.FINE, "Adding service: "
                        + ResourceCachingService.class.getName());
            }
            resourceCachingService = (ResourceCachingService) service;
            
            // Listener and service registration run on the executor thread, not on the tracker
            // callback thread, and ICTS is published only after the caching service is stored.
            mtpe.execute(new Runnable() {
                public void run() {
                    registerExtensionRegistryListeners();
                    registerServices();

                    if (logger.isLoggable(Level.FINE)) {
                        logger.fine("CTS Service is initialized");
                    }
                }
            });
            // shutdown() lets the submitted task finish but makes the executor accept no further
            // tasks.
            mtpe.shutdown();
            
            // The service object is returned so the tracker calls back
            // modifiedService() and removedService() with it
            return resourceCachingService;
        } else if (service instanceof IAuditService) {
            logger.finest("addingService IAuditService");    
            auditService = (IAuditService) service;
            return auditService;
        }

        // Returning null tells the tracker not to track this reference, so no later callbacks
        // arrive for it.
        return null;
    }

    /**
     * Callback function when service modified
     */
    public void modifiedService(ServiceReference reference, Object service) {
    }

    /**
     * Callback function when service removed
     */
    public void removedService(ServiceReference servRef, Object service) {
        if (service instanceof ResourceCachingService) {
            if (logger.isLoggable(Level.FINE)) {
                logger.log(Level.FINE, "Removing service: "
                        + ResourceCachingService.class.getName());
            }

            // Only the static reference is cleared; the ICTS registration made in
            // registerServices() stays in place.
            resourceCachingService = null;
        }
        if (service instanceof IAuditService) {
            if (logger.isLoggable(Level.FINE)) {
                logger.log(Level.FINE, "Removing service: "
                        + IAuditService.class.getName());
            }

            auditService = null;
        }

        // Clean up resource consumed by OSGi
        bundleContext.ungetService(servRef);
    }
    
    /**
     * Register ExtensionRegistryListeners for extension points
     */
    private void registerExtensionRegistryListeners() 
    {
        // The listeners are singletons, so they are created here only on the first call to
        // getInstance.
        IExtensionRegistry reg = Platform.getExtensionRegistry();
        persExtListner = CTSPersistenceManagerRegistryListener.getInstance();
        identpersExtListner = IIdentityPersistenceManagerRegistryListener.getInstance();
        reg.addRegistryChangeListener(persExtListner);
        reg.addRegistryChangeListener(identpersExtListner);
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
     */
    public void stop(BundleContext context) throws Exception {
        // Closing a tracker calls removedService() for each service it still tracks, which nulls
        // the static fields and ungets the services before the context is cleared.
        resourceCachingTracker.close();
        auditServiceTracker.close();
        
        plugin = null;
        // From here on getBundleContext() returns null, so callers must not rely on the context
        // after the bundle stops.
        bundleContext = null;
        super.stop(context);
    }

    /**
     * Returns the shared instance
     * 
     * @return The default instance
     */
    public static Activator getDefault() {
        return plugin;
    }
    
    /**
     * This API return the bundle context for the bundle.
     * 
     * @return static field bundleContext, a reference to the bundlecontext
     * for this bundle.
     */
    public static BundleContext getBundleContext() {
        return bundleContext;
    }

    /**
     * Private method to take care of registering CTS service.
     */
    private void registerServices() {
        // Uses the static context set in start(); the registration handle is kept in ctsSrvReg and
        // no properties are attached.
        ctsSrvReg = bundleContext.registerService(
                ICTS.class.getName(), CTSImpl.getInstance(), null);
    }
     
    /**
     * Get cache service from static context.
     * 
     * @return ResourceCachingService, cache service object
     */
    public static ResourceCachingService getResourceCachingService() {
        return resourceCachingService;
    }
    
    /**
     * Get audit service from static context.
     * 
     * @return IAuditService, audit service object
     */
    public static IAuditService getAuditService() {
    	return auditService;
    }
}
