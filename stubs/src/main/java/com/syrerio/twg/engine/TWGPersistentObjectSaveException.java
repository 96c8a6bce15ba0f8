/*
 * Stand-in for the engine's error when a persistent object cannot be saved.
 */
package com.syrerio.twg.engine;

public class TWGPersistentObjectSaveException extends Exception {

    private static final long serialVersionUID = 1L;

    public TWGPersistentObjectSaveException() {
    }
}
