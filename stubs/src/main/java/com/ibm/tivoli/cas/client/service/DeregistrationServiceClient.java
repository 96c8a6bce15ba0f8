/*
 * Stand-in for the agent manager's deregistration service: a resource manager removes its own
 * registration (its credentials) from the agent manager stand-in.
 */
package com.ibm.tivoli.cas.client.service;

import com.ibm.tivoli.cas.client.manager.AgentManagerServer;

public class DeregistrationServiceClient {

    private final AgentManagerServer server;
    private final String managerId;

    public DeregistrationServiceClient(AgentManagerServer server, String managerId) {
        this.server = server;
        this.managerId = managerId;
    }

    public void deregisterSelf() {
        server.unregisterManager(managerId);
    }
}
