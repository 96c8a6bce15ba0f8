/*
 * Stand-in for the agent manager's description of an agent: the address the agent manager saw it
 * at.
 */
package com.syrerio.agentmgr.resources;

public class AgentDescription {

    private final String observedIPAddress;

    public AgentDescription(String observedIPAddress) {
        this.observedIPAddress = observedIPAddress;
    }

    public String getObservedIPAddress() {
        return observedIPAddress;
    }
}
