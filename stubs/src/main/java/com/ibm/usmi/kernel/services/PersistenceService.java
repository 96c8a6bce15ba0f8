/*
 * Stand-in for the management server's persistence service: keeps each plug-in's storage in
 * memory for the life of the program.
 */
package com.ibm.usmi.kernel.services;

import java.util.HashMap;
import java.util.Map;

import com.ibm.usmi.services.persistence.IPersistenceService;
import com.ibm.usmi.services.persistence.IPersistentStorage;

public class PersistenceService implements IPersistenceService {

    private final Map<String, PersistentStorage> storages = new HashMap<String, PersistentStorage>();

    public synchronized IPersistentStorage getPersistentStorage(String pluginId) {
        return storages.computeIfAbsent(pluginId, id -> new PersistentStorage());
    }
}
