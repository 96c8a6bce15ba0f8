/*
 * Stand-in for the engine's symmetric key manager: it holds no key, as the security manager that
 * would add them is not here, so removing one does nothing.
 */
package com.syrerio.twg.netipc;

public class SymmetricKeyManager {

    private static final SymmetricKeyManager INSTANCE = new SymmetricKeyManager();

    public static SymmetricKeyManager getInstance() {
        return INSTANCE;
    }

    public void removeKey(long uid) {
    }
}
