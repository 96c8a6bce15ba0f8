/*
 * Stand-in for the management server's discovery integrator exception: a checked exception with
 * a message and cause.
 */
package com.ibm.usmi.services.discovery.integrator;

public class DiscoveryIntegratorException extends Exception {

    private static final long serialVersionUID = 1L;

    public DiscoveryIntegratorException(String message, Throwable cause) {
        super(message, cause);
    }
}
