/*
 * Stand-in for the management server's persistence error: no data under the key.
 */
package com.ibm.usmi.services.persistence;

public class PersistentStorageKeyNotFoundException extends PersistentStorageException {

    private static final long serialVersionUID = 1L;

    public PersistentStorageKeyNotFoundException(String key) {
        super("No data under " + key);
    }
}
