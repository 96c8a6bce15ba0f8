/*
 * Stand-in for the engine's native managed object morph: it keeps the naming rules (system
 * unique ID to address) handed to it, and hands out one lock for each endpoint resource id, kept
 * while someone holds it, so that only one thread at a time makes or deletes that endpoint.
 */
package com.syrerio.twg.engine;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

public class TWGNativeManagedObjectMorph {

    private static final TWGNativeManagedObjectMorph INSTANCE = new TWGNativeManagedObjectMorph();

    private final ConcurrentHashMap<String, String> namingRules = new ConcurrentHashMap<String, String>();

    public static TWGNativeManagedObjectMorph getInstance() {
        return INSTANCE;
    }

    private final Map<String, ReentrantLock> locks = new HashMap<String, ReentrantLock>();
    private final Map<String, Integer> lockUsers = new HashMap<String, Integer>();

    public void putSystemNamingRule(String systemGuid, String systemId) {
        namingRules.put(systemGuid, systemId);
    }

    /** Whether a naming rule ties the system's unique ID to this id. */
    public boolean isSystemNamingRule(String systemGuid, String systemId) {
        return systemGuid != null && Objects.equals(namingRules.get(systemGuid), systemId);
    }

    /** The lock of the endpoint resource id; give it back with returnMEPLock. */
    public synchronized ReentrantLock getMEPLock(String id) {
        lockUsers.merge(id, 1, Integer::sum);
        return locks.computeIfAbsent(id, key -> new ReentrantLock());
    }

    public synchronized void returnMEPLock(String id) {
        if (lockUsers.merge(id, -1, Integer::sum) <= 0) {
            lockUsers.remove(id);
            locks.remove(id);
        }
    }
}
