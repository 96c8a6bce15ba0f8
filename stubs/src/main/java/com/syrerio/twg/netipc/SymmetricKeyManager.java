/*
 * Stand-in for the engine's symmetric key manager: the symmetric keys by system unique ID. It
 * makes no key; the security manager that would add them is not here.
 */
package com.syrerio.twg.netipc;

import java.util.concurrent.ConcurrentHashMap;

public class SymmetricKeyManager {

    private static final SymmetricKeyManager INSTANCE = new SymmetricKeyManager();

    private final ConcurrentHashMap<Long, byte[]> keys = new ConcurrentHashMap<Long, byte[]>();

    public static SymmetricKeyManager getInstance() {
        return INSTANCE;
    }

    public void removeKey(long uid) {
        keys.remove(uid);
    }
}
