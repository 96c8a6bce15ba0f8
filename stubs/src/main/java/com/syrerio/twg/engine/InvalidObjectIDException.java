/*
 * Stand-in for the server engine's error for a managed object without a valid object id.
 */
package com.syrerio.twg.engine;

public class InvalidObjectIDException extends Exception {

    private static final long serialVersionUID = 1L;

    public InvalidObjectIDException(String message) {
        super(message);
    }
}
