/*
 * Stand-in for the engine's error when an extension cannot start.
 */
package com.syrerio.twg.engine;

public class TWGExtensionInitException extends Exception {

    private static final long serialVersionUID = 1L;

    public TWGExtensionInitException(String message) {
        super(message);
    }

    public TWGExtensionInitException(String message, Throwable cause) {
        super(message, cause);
    }
}
