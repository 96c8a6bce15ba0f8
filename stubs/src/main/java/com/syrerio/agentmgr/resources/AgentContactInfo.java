/*
 * Stand-in for the agent manager's contact record of an agent: the address and port it is reached
 * at, kept as given.
 */
package com.syrerio.agentmgr.resources;

public class AgentContactInfo {

    private final String address;
    private final int port;

    public AgentContactInfo(String address, int port) {
        this.address = address;
        this.port = port;
    }

    @Override
    public String toString() {
        return address + ":" + port;
    }
}
