/*
 * Stand-in for the engine's security manager service node: encryption with the agents is on when
 * the setting twg.netipc.encryption is true.
 */
package com.syrerio.twg.netipc;

public class TWGSecMgrServiceNode {

    public static boolean isEncryptionEnabled() {
        return Boolean.getBoolean("twg.netipc.encryption");
    }
}
