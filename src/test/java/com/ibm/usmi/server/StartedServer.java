package com.ibm.usmi.server;

import org.junit.After;
import org.junit.Before;
import org.osgi.framework.BundleContext;

/** Starts a Server in-process before each test and stops it after; the tests take its services. */
public abstract class StartedServer {

    protected BundleContext context;
    protected Server server;

    @Before
    public void startServer() throws Exception {
        server = new Server();
        context = server.start();
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
    }

    protected <S> S service(Class<S> type) {
        return context.getService(context.getServiceReference(type));
    }
}
