/*
 * Stand-in for the management server's persistence service: named storages.
 */
package com.ibm.usmi.services.persistence;

public interface IPersistenceService {

    IPersistentStorage getPersistentStorage(String name) throws PersistentStorageException;
}
