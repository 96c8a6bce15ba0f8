/*
 * Stand-in for the agent-manager client library's configuration: the agent manager's catalogue
 * host and port.
 */
package com.ibm.tivoli.cas.client.config;

public interface AMConfig {

    String getCatalogHost();

    int getCatalogPort();

    void setCatalogPort(int port);
}
