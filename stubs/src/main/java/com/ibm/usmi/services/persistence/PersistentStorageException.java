/*
 * Stand-in for the management server's persistence error.
 */
package com.ibm.usmi.services.persistence;

public class PersistentStorageException extends Exception {

    private static final long serialVersionUID = 1L;

    public PersistentStorageException(String message) {
        super(message);
    }
}
