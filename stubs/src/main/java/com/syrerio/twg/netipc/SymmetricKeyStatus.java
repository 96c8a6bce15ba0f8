/*
 * Stand-in for the engine's symmetric key status: the unique IDs of the systems that hold a key
 * from this server. It makes no key; the security manager that would add IDs is not here.
 */
package com.syrerio.twg.netipc;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class SymmetricKeyStatus {

    private static final SymmetricKeyStatus INSTANCE = new SymmetricKeyStatus();

    private final Set<Long> uids = ConcurrentHashMap.newKeySet();

    public static SymmetricKeyStatus getInstance() {
        return INSTANCE;
    }

    public boolean contains(long uid) {
        return uids.contains(uid);
    }

    public void removeUID(long uid) {
        uids.remove(uid);
    }
}
