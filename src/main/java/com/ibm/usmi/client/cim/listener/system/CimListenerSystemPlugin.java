/*
 * Eclipse/OSGi plug-in activator that tracks the ResourceCachingService and exposes it through a
 * static getter. start opens a ServiceTracker with this object as customizer. addingService stores
 * the tracked service in a static field and removedService clears it, so the getter returns null
 * until a service arrives and after it leaves. stop closes the tracker.
 */
package com.ibm.usmi.client.cim.listener.system;

import com.ibm.sysmgmt.resource.caching.ResourceCachingService;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.osgi.util.tracker.ServiceTracker;
import org.osgi.util.tracker.ServiceTrackerCustomizer;

public class CimListenerSystemPlugin extends Plugin implements ServiceTrackerCustomizer {

    // Bundle instance variable
    private BundleContext bundleContext;

    // The plug-in ID
    public static final String PLUGIN_ID = "com.ibm.usmi.client.cim.listener.system"; //$NON-NLS-1$
    public static final String CLASSNAME = CimListenerSystemPlugin.class.getName();

    // Enable client logging.
    static Logger logger = Logger.getLogger("com.ibm.usmi.client.cim"); //$NON-NLS-1$

    // ResourceCaching Service
    private static ResourceCachingService resourceCachingService = null;
    /**
     * Created in start; it stays null until start runs.
     */
    private ServiceTracker resourceCachingTracker = null;

    public CimListenerSystemPlugin() {
        super();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void start(BundleContext context) throws Exception {
        super.start(context);
        // The context must be stored before open, because open can call addingService straight
        // away for an already-registered service, and addingService reads bundleContext.
        this.bundleContext = context;
        this.resourceCachingTracker = new ServiceTracker(context, ResourceCachingService.class.getName(), this);
        this.resourceCachingTracker.open();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void stop(BundleContext context) throws Exception {
        // Closing the tracker calls removedService for the tracked service, which clears the
        // static field. stop expects start to have run first, since the tracker is otherwise null.
        this.resourceCachingTracker.close();
        super.stop(context);
    }
    
    /**
     * Returns null before any service has been added or after it was removed, so callers must
     * handle null.
     */
    public static ResourceCachingService getResourceCachingService() {
        return CimListenerSystemPlugin.resourceCachingService;
    }

    /** 
     * {@inheritDoc}
     */
    public Object addingService(ServiceReference servRef) {
        Object service = this.bundleContext.getService(servRef);

        if (service instanceof ResourceCachingService) {
            CimListenerSystemPlugin.logger.log(Level.FINE, "Adding service: " + ResourceCachingService.class.getName()); //$NON-NLS-1$
            CimListenerSystemPlugin.resourceCachingService= (ResourceCachingService) service;
            return CimListenerSystemPlugin.resourceCachingService;
        } else {
            // Returning null tells the tracker not to track this reference.
            return null;
        }
    }

    /**
     * {@inheritDoc}
     */
    public void modifiedService(ServiceReference servRef, Object service) {
    }

    /** 
     * {@inheritDoc}
     */
    public void removedService(ServiceReference servRef, Object service) {
        if (service instanceof ResourceCachingService) {
            CimListenerSystemPlugin.logger.log(Level.FINE, "Removing service: " + ResourceCachingService.class.getName()); //$NON-NLS-1$
            // After clearing, getResourceCachingService returns null until addingService stores
            // another service.
            CimListenerSystemPlugin.resourceCachingService= null;
        }
    }

}
