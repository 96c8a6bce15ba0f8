/*
 * Stand-in for the management server's persistence service: named storages, each kept in a file
 * of its own under the data directory (persistence/<name>, the Java serialization of its keys and
 * data), read when the storage is first asked for and written again each time it changes; a key
 * within a namespace is held as "<namespace>/<key>", which keySet gives and readData takes. A
 * storage must be open to be read or written.
 */
package com.ibm.usmi.kernel.persistence;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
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
import com.syrerio.twg.libs.TWGEnvironment;

/**
 * Each storage is cached by name for the life of this service, so a name always gives the same
 * object and its file is read at most once. Open calls are counted, and each one needs its own
 * close before the storage counts as closed. Each write or delete rewrites the whole map to disk.
 * Reads and writes copy the byte arrays, so callers never share them with the map. A key that is
 * not held makes readData and deleteData throw PersistentStorageKeyNotFoundException.
 */
public class PersistenceService implements IPersistenceService {

    private final Map<String, IPersistentStorage> storages = new HashMap<String, IPersistentStorage>();

    public synchronized IPersistentStorage getPersistentStorage(String name) throws PersistentStorageException {
        IPersistentStorage storage = storages.get(name);
        if (storage == null) {
            storage = new Storage(new File(TWGEnvironment.getDataDirectory(),
                "persistence" + File.separator + URLEncoder.encode(name, StandardCharsets.UTF_8)));
            storages.put(name, storage);
        }
        return storage;
    }

    private static class Storage implements IPersistentStorage {

        private final File file;
        private final Map<String, byte[]> data;
        private int opened;

        @SuppressWarnings("unchecked")
        Storage(File file) throws PersistentStorageException {
            this.file = file;
            if (!file.isFile()) {
                data = new LinkedHashMap<String, byte[]>();
                return;
            }
            try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
                data = (Map<String, byte[]>) in.readObject();
            } catch (IOException | ClassNotFoundException e) {
                throw new PersistentStorageException("Cannot read " + file + ": " + e);
            }
        }

        private void save() throws PersistentStorageException {
            file.getParentFile().mkdirs();
            try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
                out.writeObject(data);
            } catch (IOException e) {
                throw new PersistentStorageException("Cannot write " + file + ": " + e);
            }
        }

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
            save();
        }

        public void writeData(String namespace, String key, byte[] bytes) throws PersistentStorageException {
            writeData(namespace + "/" + key, bytes);
        }

        public synchronized void deleteData(String namespace, String key) throws PersistentStorageException {
            checkOpen();
            if (data.remove(namespace + "/" + key) == null) {
                throw new PersistentStorageKeyNotFoundException(namespace + "/" + key);
            }
            save();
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
