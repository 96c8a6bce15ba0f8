/*
 * Stand-in for the engine's error when a factory cannot start discovery.
 */
package com.syrerio.twg.engine;

public class ManagedObjectFactoryDiscoverException extends Exception {

    private static final long serialVersionUID = 1L;

    public ManagedObjectFactoryDiscoverException(String message) {
        super(message);
    }
}
