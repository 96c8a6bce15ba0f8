/*
 * Stand-in for the agent-manager client library's configuration made in code: the host given, and
 * the catalogue port set (9513 until then).
 */
package com.ibm.tivoli.cas.client.config;

public class AMConfigImpl implements AMConfig {

    private final String host;
    private int port = 9513;

    public AMConfigImpl(String host) {
        this.host = host;
    }

    public String getCatalogHost() {
        return host;
    }

    public int getCatalogPort() {
        return port;
    }

    public void setCatalogPort(int port) {
        this.port = port;
    }
}
