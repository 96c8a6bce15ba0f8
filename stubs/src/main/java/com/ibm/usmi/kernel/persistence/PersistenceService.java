/*
 * Stand-in for the management server's persistence service: storages in memory for the life of
 * the service, one for each name; a key within a namespace is held as "<namespace>/<key>", which
 * keySet gives and readData takes. A storage must be open to be read or written.
 */
package com.ibm.usmi.kernel.persistence;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.ibm.usmi.services.persistence.IPersistenceService;
import com.ibm.usmi.services.persistence.IPersistentStorage;
import com.ibm.usmi.services.persistence.PersistentStorageException;
import com.ibm.usmi.services.persistence.PersistentStorageKeyNotFoundException;

public class PersistenceService implements IPersistenceService {

    private final Map<String, IPersistentStorage> storages = new HashMap<String, IPersistentStorage>();

    public synchronized IPersistentStorage getPersistentStorage(String name) {
        return storages.computeIfAbsent(name, n -> new Storage());
    }

    private static class Storage implements IPersistentStorage {

        private final Map<String, byte[]> data = new LinkedHashMap<String, byte[]>();
        private int opened;

        public synchronized void open() {
            opened++;
        }

        public synchronized void close() throws PersistentStorageException {
            if (opened == 0) {
                throw new PersistentStorageException("Storage not open");
            }
            opened--;
        }

        private void checkOpen() throws PersistentStorageException {
            if (opened == 0) {
                throw new PersistentStorageException("Storage not open");
            }
        }

        public synchronized byte[] readData(String key) throws PersistentStorageException {
            checkOpen();
            byte[] held = data.get(key);
            if (held == null) {
                throw new PersistentStorageKeyNotFoundException(key);
            }
            return held.clone();
        }

        public synchronized void writeData(String key, byte[] bytes) throws PersistentStorageException {
            checkOpen();
            data.put(key, bytes.clone());
        }

        public void writeData(String namespace, String key, byte[] bytes) throws PersistentStorageException {
            writeData(namespace + "/" + key, bytes);
        }

        public synchronized void deleteData(String namespace, String key) throws PersistentStorageException {
            checkOpen();
            if (data.remove(namespace + "/" + key) == null) {
                throw new PersistentStorageKeyNotFoundException(namespace + "/" + key);
            }
        }

        public synchronized Iterator<String> keySet(String namespace) throws PersistentStorageException {
            checkOpen();
            List<String> keys = new ArrayList<String>();
            for (String key : data.keySet()) {
                if (key.startsWith(namespace + "/")) {
                    keys.add(key);
                }
            }
            return keys.iterator();
        }
    }
}
