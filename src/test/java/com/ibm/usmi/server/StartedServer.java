package com.ibm.usmi.server;

import static org.junit.Assert.assertNotNull;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.junit.After;
import org.junit.Before;
import org.osgi.framework.BundleContext;
import org.osgi.util.tracker.ServiceTracker;

import com.ibm.usmi.services.accesspoint.IServiceAccessPoint;

/** Starts a Server in-process before each test and stops it after; the tests take its services. */
public abstract class StartedServer {

    protected BundleContext context;
    protected Server server;

    @Before
    public void startServer() throws Exception {
        // A new Server for each test, so no service state carries over between tests.
        server = new Server();
        context = server.start();
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
    }

    protected <S> S service(Class<S> type) {
        // The service must already be registered; use waitFor for one that registers later.
        return context.getService(context.getServiceReference(type));
    }

    /** The service of the type, waiting (30 seconds at most) for a part that registers it from a thread of its own. */
    public static <S> S waitFor(BundleContext context, Class<S> type) throws InterruptedException {
        ServiceTracker<S, S> tracker = new ServiceTracker<S, S>(context, type, null);
        tracker.open();
        try {
            // Waits 30000 ms. A timeout returns null, which the assertion turns into a failure.
            S service = tracker.waitForService(30000);
            assertNotNull(type.getName() + " is registered", service);
            return service;
        } finally {
            tracker.close();
        }
    }

    /** The access point that the registry builds from the serviceAccessPoint contribution of the protocol. */
    public static IServiceAccessPoint accessPoint(String protocol) throws CoreException {
        for (IConfigurationElement element : Platform.getExtensionRegistry()
            .getConfigurationElementsFor("com.ibm.usmi.services.accesspoint.serviceAccessPoint")) {
            if (protocol.equals(element.getAttribute("protocol"))) {
                // Takes the first contribution whose protocol attribute matches.
                return (IServiceAccessPoint) element.createExecutableExtension("class");
            }
        }
        throw new AssertionError("No access point for " + protocol);
    }
}
