/*
 * Stand-in for the engine's error for a service node of a class that is not a service node implementation.
 */
package com.syrerio.twg.libs;

public class BadServiceNodeImplException extends ServiceNodeException {

    private static final long serialVersionUID = 1L;

    public BadServiceNodeImplException(String message) {
        super(message);
    }
}
