/*
 * Stand-in for the management server's persistent storage of one plug-in: byte values by key,
 * used between open and close.
 */
package com.ibm.usmi.services.persistence;

public interface IPersistentStorage {

    void open() throws PersistentStorageException;

    byte[] readData(String key) throws PersistentStorageException;

    void writeData(String key, byte[] data) throws PersistentStorageException;

    void close() throws PersistentStorageException;
}
