/*
 * Stand-in for the engine's unique ID generator: a 64-bit ID from the SHA-256 digest of the MAC
 * address, the host name and the current time.
 */
package com.syrerio.twg.engine;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class GlobalUniqueID {

    public static long generateId(byte[] macAddress, String hostName) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            if (macAddress != null) {
                digest.update(macAddress);
            }
            if (hostName != null) {
                digest.update(hostName.getBytes(StandardCharsets.UTF_8));
            }
            digest.update(ByteBuffer.allocate(8).putLong(System.nanoTime()).array());
            return ByteBuffer.wrap(digest.digest()).getLong();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
