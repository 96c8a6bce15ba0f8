/*
 * The OSGi bundle of the platform power module. start opens trackers for the local-system service
 * and the CIM client factory, and publishes the factory through a static field that the tracker
 * callbacks keep current. It then registers its own power subsystem with the power service. stop
 * undoes these steps in reverse order. The static accessors let other classes reach the logger and
 * the services without a plug-in instance.
 */
package com.ibm.sysmgt.powermgt.powermodule.platformmodule;

import com.ibm.sysmgt.powermgt.powerservice.PowerMgmtService;
import com.ibm.usmi.client.cim.IUsmiCimClientFactory;
import com.ibm.usmi.services.localsystem.ILocalSystemService;

import java.util.logging.Logger;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.osgi.util.tracker.ServiceTracker;

/**
 * The platform power module: tracks the CIM client factory and the local-system service that
 * CIMProvider uses, and registers the platform power subsystem with the power service.
 */
public class PowerModulePlugin extends Plugin {

    private static final Logger logger = Logger.getLogger("com.ibm.sysmgt.powermgt.powermodule.platformmodule");

    /** The CIM client factory, while the service is registered. */
    static volatile IUsmiCimClientFactory iUsmiCimClientFactory;

    /**
     * This field is null until start runs. getLocalSystemService checks for that.
     */
    private static ServiceTracker<ILocalSystemService, ILocalSystemService> localSystemTracker;
    private ServiceTracker<IUsmiCimClientFactory, IUsmiCimClientFactory> cimTracker;
    /**
     * This is a separate instance from the static ones in PlatformPowerSubSystem. The same object
     * must be passed to removeSubSystem in stop.
     */
    private final PlatformPowerSubSystem subSystem = new PlatformPowerSubSystem();

    public static Logger getLogger() {
        return logger;
    }

    public static IUsmiCimClientFactory getUsmiCimService() {
        // Returns null while no factory is registered, so callers must check.
        return iUsmiCimClientFactory;
    }

    public static ILocalSystemService getLocalSystemService() {
        return localSystemTracker == null ? null : localSystemTracker.getService();
    }

    @Override
    public void start(BundleContext context) throws Exception {
        super.start(context);
        localSystemTracker = new ServiceTracker<ILocalSystemService, ILocalSystemService>(context,
                ILocalSystemService.class, null);
        // Both trackers are open before the subsystem is registered, so the services are already
        // being tracked when the power service can first call in.
        localSystemTracker.open();
        cimTracker = new ServiceTracker<IUsmiCimClientFactory, IUsmiCimClientFactory>(context,
                IUsmiCimClientFactory.class, null) {
            @Override
            public IUsmiCimClientFactory addingService(ServiceReference<IUsmiCimClientFactory> reference) {
                // super.addingService gets the service object from the context. Storing it here
                // makes the most recently added factory the one callers see.
                iUsmiCimClientFactory = super.addingService(reference);
                return iUsmiCimClientFactory;
            }

            @Override
            public void removedService(ServiceReference<IUsmiCimClientFactory> reference, IUsmiCimClientFactory service) {
                // The field is cleared before the service is released, so callers get null rather
                // than a released factory.
                iUsmiCimClientFactory = null;
                super.removedService(reference, service);
            }
        };
        cimTracker.open();
        PowerMgmtService.getInstance().addSubSystem(subSystem);
    }

    @Override
    public void stop(BundleContext context) throws Exception {
        // The subsystem is removed first, so the power service stops calling in before the
        // trackers close. Closing cimTracker calls removedService for a tracked factory, which
        // clears the static field.
        PowerMgmtService.getInstance().removeSubSystem(subSystem);
        cimTracker.close();
        localSystemTracker.close();
        super.stop(context);
    }
}
