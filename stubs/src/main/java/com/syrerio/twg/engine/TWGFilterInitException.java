/*
 * Stand-in for the engine's error when a filter cannot be made.
 */
package com.syrerio.twg.engine;

public class TWGFilterInitException extends TWGFilterException {

    private static final long serialVersionUID = 1L;

    public TWGFilterInitException(String message) {
        super(message);
    }
}
