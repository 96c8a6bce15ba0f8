/*
 * Stand-in for the engine's error of the database.
 */
package com.syrerio.twg.engine;

public class TWGDbException extends Exception {

    private static final long serialVersionUID = 1L;

    public TWGDbException(String message) {
        super(message);
    }
}
