/*
 * Stand-in for the engine's service node exception: a checked exception with a message.
 */
package com.syrerio.twg.libs;

public class ServiceNodeException extends Exception {

    private static final long serialVersionUID = 1L;

    public ServiceNodeException(String message) {
        super(message);
    }
}
