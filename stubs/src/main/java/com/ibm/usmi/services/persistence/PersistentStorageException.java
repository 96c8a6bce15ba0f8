/*
 * Stand-in for the management server's persistent storage exception: carries a message.
 */
package com.ibm.usmi.services.persistence;

public class PersistentStorageException extends Exception {

    public PersistentStorageException(String message) {
        super(message);
    }
}
