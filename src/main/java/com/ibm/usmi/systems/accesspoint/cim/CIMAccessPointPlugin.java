package com.ibm.usmi.systems.accesspoint.cim;

import com.ibm.usmi.client.cim.IUsmiCimClientFactory;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;
import org.osgi.util.tracker.ServiceTracker;

/**
 * The CIM access point plug-in: tracks the CIM client factory that the access point opens its
 * clients with.
 */
public class CIMAccessPointPlugin extends Plugin {

    /**
     * The tracker is static so that getClientService can be called without the plug-in instance.
     * It is null until start runs.
     */
    private static ServiceTracker<IUsmiCimClientFactory, IUsmiCimClientFactory> clientTracker;

    /**
     * @return the CIM client factory, or null while none is registered.
     */
    public static IUsmiCimClientFactory getClientService() {
        // This also returns null after stop, since a closed tracker has no service.
        return clientTracker == null ? null : clientTracker.getService();
    }

    @Override
    public void start(BundleContext context) throws Exception {
        super.start(context);
        // The null customizer means the tracker keeps the registered service objects unchanged.
        clientTracker = new ServiceTracker<IUsmiCimClientFactory, IUsmiCimClientFactory>(context,
                IUsmiCimClientFactory.class, null);
        // The tracker returns no service until it is opened.
        clientTracker.open();
    }

    @Override
    public void stop(BundleContext context) throws Exception {
        // The tracker is closed before super.stop, so no factory is handed out while the bundle
        // shuts down.
        clientTracker.close();
        super.stop(context);
    }
}
