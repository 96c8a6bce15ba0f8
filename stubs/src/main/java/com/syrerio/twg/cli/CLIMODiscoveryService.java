/*
 * Stand-in for the engine's command-line discovery service: it keeps the discovery provider
 * registered for each managed object class and gives it back.
 */
package com.syrerio.twg.cli;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CLIMODiscoveryService {

    private static final Map<String, Object> providers = new ConcurrentHashMap<String, Object>();

    public static void registerProvider(String managedObjectClassName, Object provider) {
        providers.put(managedObjectClassName, provider);
    }

    public static Object getProvider(String managedObjectClassName) {
        return providers.get(managedObjectClassName);
    }
}
