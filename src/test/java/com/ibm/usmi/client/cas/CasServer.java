package com.ibm.usmi.client.cas;

import org.junit.Before;

import com.ibm.tivoli.cas.client.manager.AgentManagerServer;
import com.ibm.usmi.server.StartedServer;

/** A started program whose CAS client is registered; the default agent manager is the one of data/. */
public abstract class CasServer extends StartedServer {

    /**
     * Must match the ID of the default agent manager in data/.
     */
    static final String DEFAULT_AM = "6F2A3C1E9B7D4E5F8A0B1C2D3E4F5A6B";

    static {
        // Each CAS client of a run binds its own asynchronous port.
        System.setProperty("com.ibm.usmi.client.cas.asyncClientPort", "0");
    }

    protected ICasClient casClient;

    @Before
    public void waitForCasClient() throws Exception {
        // Each test starts only after the CAS client service is registered.
        casClient = waitFor(ICasClient.class);
    }

    protected <S> S waitFor(Class<S> type) throws InterruptedException {
        return waitFor(context, type);
    }

    protected static AgentManagerServer defaultAgentManager() {
        return AgentManagerServer.find("127.0.0.1", 9513);
    }
}
