/*
 * Stand-in for the engine's dictionary of a persistent object's saved data: bytes by key.
 */
package com.syrerio.twg.engine;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TWGPersistentObjectDictionary {

    private final Map<String, byte[]> entries = new ConcurrentHashMap<String, byte[]>();

    public void put(String key, byte[] data) {
        entries.put(key, data);
    }

    public byte[] get(String key) {
        return entries.get(key);
    }
}
