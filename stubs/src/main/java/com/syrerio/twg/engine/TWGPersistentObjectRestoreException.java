/*
 * Stand-in for the engine's error when a persistent object cannot be restored.
 */
package com.syrerio.twg.engine;

public class TWGPersistentObjectRestoreException extends Exception {

    private static final long serialVersionUID = 1L;

    public TWGPersistentObjectRestoreException() {
    }
}
