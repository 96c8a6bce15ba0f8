/*
 * Stand-in for the agent's network connection service: what the agent's machine reaches.
 */
package com.ibm.tivoli.tpm.osgi.service;

import java.io.IOException;
import java.net.URL;

public interface NetworkConnectionService {

    /** Whether the agent's machine connects to the host and port within the timeout (milliseconds). */
    boolean canConnect(String host, int port, int timeout);

    /** The URL with its host name resolved to an address on the agent's machine. */
    URL resolveUrl(URL url) throws IOException;

    boolean isFirewallSupportEnabled();
}
