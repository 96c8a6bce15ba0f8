/*
 * Stand-in for the engine's error for a service node that is closed.
 */
package com.syrerio.twg.libs;

public class ServiceNodeClosedException extends ServiceNodeException {

    private static final long serialVersionUID = 1L;

    public ServiceNodeClosedException(String message) {
        super(message);
    }
}
