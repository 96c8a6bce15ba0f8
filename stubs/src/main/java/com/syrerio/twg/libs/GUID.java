/*
 * Stand-in for the engine's GUID: 16 bytes, written in the alternate (hyphenated) form by
 * java.util.UUID.
 */
package com.syrerio.twg.libs;

import java.nio.ByteBuffer;
import java.util.UUID;

public class GUID {

    private final byte[] bytes;

    public GUID(byte[] bytes) {
        this.bytes = bytes.clone();
    }

    /** The GUID as 8-4-4-4-12 hexadecimal digits. */
    public String toAlternateString() {
        ByteBuffer buf = ByteBuffer.wrap(bytes);
        return new UUID(buf.getLong(), buf.getLong()).toString();
    }
}
