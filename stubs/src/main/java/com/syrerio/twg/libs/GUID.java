/*
 * Stand-in for the engine's GUID: 16 bytes, read from 32 hexadecimal digits (hyphens allowed, as
 * in the alternate form) and written in the alternate (hyphenated) form by java.util.UUID.
 */
package com.syrerio.twg.libs;

import java.nio.ByteBuffer;
import java.util.UUID;

public class GUID {

    private final byte[] bytes;

    public GUID(byte[] bytes) {
        this.bytes = bytes.clone();
    }

    /** The GUID of 32 hexadecimal digits; IllegalArgumentException for other text. */
    public GUID(String text) {
        String digits = text.trim().replace("-", "");
        if (!digits.matches("[0-9a-fA-F]{32}")) {
            throw new IllegalArgumentException("Not a GUID: " + text);
        }
        bytes = new byte[16];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(digits.substring(2 * i, 2 * i + 2), 16);
        }
    }

    public byte[] getByteArray() {
        return bytes.clone();
    }

    /** The GUID as 8-4-4-4-12 hexadecimal digits. */
    public String toAlternateString() {
        ByteBuffer buf = ByteBuffer.wrap(bytes);
        return new UUID(buf.getLong(), buf.getLong()).toString();
    }
}
