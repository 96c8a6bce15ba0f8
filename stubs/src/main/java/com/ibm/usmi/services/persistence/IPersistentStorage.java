/*
 * Stand-in for the management server's persistent storage: data under keys, plain or within a
 * namespace; the keys of a namespace read back with readData.
 */
package com.ibm.usmi.services.persistence;

import java.util.Iterator;

public interface IPersistentStorage {

    void open() throws PersistentStorageException;

    void close() throws PersistentStorageException;

    byte[] readData(String key) throws PersistentStorageException;

    void writeData(String key, byte[] data) throws PersistentStorageException;

    void writeData(String namespace, String key, byte[] data) throws PersistentStorageException;

    void deleteData(String namespace, String key) throws PersistentStorageException;

    Iterator<String> keySet(String namespace) throws PersistentStorageException;
}
