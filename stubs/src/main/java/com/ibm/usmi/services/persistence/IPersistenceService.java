/*
 * Stand-in for the management server's persistence service: hands each plug-in its own key-value
 * storage by plug-in ID.
 */
package com.ibm.usmi.services.persistence;

public interface IPersistenceService {

    IPersistentStorage getPersistentStorage(String pluginId) throws PersistentStorageException;
}
