/*
 * Stand-in for the engine's security manager service node: encryption with the agents is off, as
 * it has no keys (SymmetricKeyManager).
 */
package com.syrerio.twg.netipc;

public class TWGSecMgrServiceNode {

    public static boolean isEncryptionEnabled() {
        return false;
    }
}
