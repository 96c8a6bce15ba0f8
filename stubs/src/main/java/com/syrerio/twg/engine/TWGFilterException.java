/*
 * Stand-in for the engine's error of a filter.
 */
package com.syrerio.twg.engine;

public class TWGFilterException extends Exception {

    private static final long serialVersionUID = 1L;

    public TWGFilterException(String message) {
        super(message);
    }
}
