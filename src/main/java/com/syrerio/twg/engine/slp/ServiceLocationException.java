package com.syrerio.twg.engine.slp;

/**
 * Thrown when SLP cannot be used or cannot answer a request.
 */
public class ServiceLocationException extends Exception {

    private static final long serialVersionUID = 1L;

    public ServiceLocationException (String message) {
        super (message);
    }

    public ServiceLocationException (String message, Throwable cause) {
        // Keeps the lower-level failure as the cause of this one.
        super (message, cause);
    }
}
