/*
 * Stand-in for the engine's native managed object morph: it keeps the naming rules (system
 * unique ID to address) handed to it.
 */
package com.syrerio.twg.engine;

import java.util.concurrent.ConcurrentHashMap;

public class TWGNativeManagedObjectMorph {

    private static final TWGNativeManagedObjectMorph INSTANCE = new TWGNativeManagedObjectMorph();

    private final ConcurrentHashMap<String, String> namingRules = new ConcurrentHashMap<String, String>();

    public static TWGNativeManagedObjectMorph getInstance() {
        return INSTANCE;
    }

    public void putSystemNamingRule(String systemGuid, String systemId) {
        namingRules.put(systemGuid, systemId);
    }
}
