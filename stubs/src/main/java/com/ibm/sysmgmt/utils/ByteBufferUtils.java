/*
 * Stand-in for the server's byte buffer utilities: bytes as hexadecimal text, and a little-endian
 * (engine byte order) 64-bit number read from a byte array.
 */
package com.ibm.sysmgmt.utils;

public class ByteBufferUtils {

    public static String BytesToString(byte[] bytes) {
        StringBuilder text = new StringBuilder();
        for (byte b : bytes) {
            text.append(String.format("%02X", b & 0xff));
        }
        return text.toString();
    }

    public static long ReadLong64(byte[] bytes, int offset) {
        long value = 0;
        for (int i = 7; i >= 0; i--) {
            value = (value << 8) | (bytes[offset + i] & 0xff);
        }
        return value;
    }
}
