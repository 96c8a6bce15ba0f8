/*
 * Stand-in for the management server's persistent storage of one plug-in: keeps the values it is
 * given in memory and gives them back by key; reading or writing while it is not open fails.
 */
package com.ibm.usmi.kernel.services;

import java.util.HashMap;
import java.util.Map;

import com.ibm.usmi.services.persistence.IPersistentStorage;
import com.ibm.usmi.services.persistence.PersistentStorageException;

public class PersistentStorage implements IPersistentStorage {

    private final Map<String, byte[]> data = new HashMap<String, byte[]>();
    private int opened;

    public synchronized void open() {
        opened++;
    }

    public synchronized byte[] readData(String key) throws PersistentStorageException {
        checkOpen();
        byte[] value = data.get(key);
        return value == null ? null : value.clone();
    }

    public synchronized void writeData(String key, byte[] value) throws PersistentStorageException {
        checkOpen();
        data.put(key, value.clone());
    }

    public synchronized void close() throws PersistentStorageException {
        checkOpen();
        opened--;
    }

    private void checkOpen() throws PersistentStorageException {
        if (opened == 0) {
            throw new PersistentStorageException("storage not open");
        }
    }
}
