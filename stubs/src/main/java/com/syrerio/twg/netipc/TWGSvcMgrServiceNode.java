/*
 * Stand-in for the engine's service manager service node: it keeps the product ID and version
 * bytes handed to it.
 */
package com.syrerio.twg.netipc;

public class TWGSvcMgrServiceNode {

    private static byte[] productIdVersionInfo = new byte[4];

    public static synchronized void setProductIDVersionInfo(byte b0, byte b1, byte b2, byte b3) {
        productIdVersionInfo = new byte[] {b0, b1, b2, b3};
    }
}
