package com.ibm.usmi.client.cas;

import org.junit.Before;
import org.osgi.util.tracker.ServiceTracker;

import com.ibm.tivoli.cas.client.manager.AgentManagerServer;
import com.ibm.usmi.server.StartedServer;

/** A started program whose CAS client is registered; the default agent manager is the one of data/. */
public abstract class CasServer extends StartedServer {

    static final String DEFAULT_AM = "6F2A3C1E9B7D4E5F8A0B1C2D3E4F5A6B";

    static {
        // Each CAS client of a run binds its own asynchronous port.
        System.setProperty("com.ibm.usmi.client.cas.asyncClientPort", "0");
    }

    protected ICasClient casClient;

    @Before
    public void waitForCasClient() throws Exception {
        casClient = waitFor(ICasClient.class);
    }

    protected <S> S waitFor(Class<S> type) throws InterruptedException {
        ServiceTracker<S, S> tracker = new ServiceTracker<S, S>(context, type, null);
        tracker.open();
        S service = tracker.waitForService(30000);
        tracker.close();
        if (service == null) {
            throw new AssertionError(type.getName() + " was not registered");
        }
        return service;
    }

    protected static AgentManagerServer defaultAgentManager() {
        return AgentManagerServer.find("127.0.0.1", 9513);
    }
}
