/*
 * Stand-in for the agent-manager client library's error: the agent manager refused a registration.
 */
package com.ibm.tivoli.cas.client;

public class RegistrationException extends Exception {

    private static final long serialVersionUID = 1L;

    public RegistrationException(String message) {
        super(message);
    }
}
