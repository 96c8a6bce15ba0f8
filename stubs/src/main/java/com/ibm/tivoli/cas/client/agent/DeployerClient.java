/*
 * Stand-in for the agent-manager client library's deployer of an agent: it keeps the agent's
 * address and port; nothing here deploys through it.
 */
package com.ibm.tivoli.cas.client.agent;

public class DeployerClient {

    private final String address;
    private final int port;

    public DeployerClient(String address, int port) {
        this.address = address;
        this.port = port;
    }

    @Override
    public String toString() {
        return "deployer of " + address + ":" + port;
    }
}
