/*
 * Stand-in for the agent manager's description of an agent's endpoint: its id, the GUID of the
 * system the agent runs on, kept as given.
 */
package com.syrerio.agentmgr.resources;

public class EndpointDescription {

    private final String endpointId;

    public EndpointDescription(String endpointId) {
        this.endpointId = endpointId;
    }

    public String getEndpointID() {
        return endpointId;
    }
}
