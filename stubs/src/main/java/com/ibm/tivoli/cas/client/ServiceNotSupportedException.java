/*
 * Stand-in for the agent-manager client library's error: the agent manager does not offer the service asked for.
 */
package com.ibm.tivoli.cas.client;

public class ServiceNotSupportedException extends Exception {

    private static final long serialVersionUID = 1L;

    public ServiceNotSupportedException(String message) {
        super(message);
    }
}
