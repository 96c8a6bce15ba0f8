/*
 * Stand-in for the engine's error when an extension cannot end cleanly.
 */
package com.syrerio.twg.engine;

public class TWGExtensionTermException extends Exception {

    private static final long serialVersionUID = 1L;

    public TWGExtensionTermException() {
    }
}
