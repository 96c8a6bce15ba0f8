/*
 * Stand-in for the engine's error when an object cannot be destroyed.
 */
package com.syrerio.twg.engine;

public class TWGObjectDestroyException extends Exception {

    private static final long serialVersionUID = 1L;

    public TWGObjectDestroyException() {
    }
}
