/*
 * Stand-in for the engine's compressed Unicode text: the text as UTF-8 followed by a zero byte;
 * no text (null) is written as the empty text. IntelByteBuffer reads and writes it.
 */
package com.syrerio.twg.libs;

import java.nio.charset.StandardCharsets;

public class CompUnicodeString {

    /** The number of bytes the text takes when encoded. */
    public static int GetEncodedLength(String text) {
        return bytes(text).length + 1;
    }

    static byte[] bytes(String text) {
        return text == null ? new byte[0] : text.getBytes(StandardCharsets.UTF_8);
    }
}
