/*
 * Stand-in for the engine's byte buffer: reads and writes numbers little-endian ("Intel" order),
 * byte arrays, zero-terminated ASCII text and compressed Unicode text (see CompUnicodeString) in
 * a byte array at a moving offset, or at a given offset with the static members.
 */
package com.syrerio.twg.libs;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public class IntelByteBuffer {

    private final byte[] buf;
    private int offset;

    public IntelByteBuffer(byte[] buf) {
        this.buf = buf;
    }

    public IntelByteBuffer(int size) {
        this(new byte[size]);
    }

    public byte[] GetBuffer() {
        return buf;
    }

    public int GetOffset() {
        return offset;
    }

    public void SetOffset(int offset) {
        this.offset = offset;
    }

    public byte ReadCHAR() {
        return buf[offset++];
    }

    public short ReadUCHAR() {
        return (short) (buf[offset++] & 0xff);
    }

    public int ReadUSHORT() {
        int value = ReadUSHORT(offset);
        offset += 2;
        return value;
    }

    /** The unsigned 16-bit number at the offset given; the buffer's offset stays. */
    public int ReadUSHORT(int at) {
        return (int) read(buf, at, 2);
    }

    public int ReadLONG() {
        int value = ReadLONG(buf, offset);
        offset += 4;
        return value;
    }

    public long ReadLong64() {
        long value = ReadLong64(buf, offset);
        offset += 8;
        return value;
    }

    public byte[] ReadCHARArray(int length) {
        byte[] bytes = new byte[length];
        System.arraycopy(buf, offset, bytes, 0, length);
        offset += length;
        return bytes;
    }

    /** Reads zero-terminated ASCII text. */
    public String ReadASCIIZ() {
        return readZ(StandardCharsets.ISO_8859_1);
    }

    public String ReadCompUnicode() {
        return readZ(StandardCharsets.UTF_8);
    }

    public void WriteUSHORT(int value) {
        offset = write(buf, value, offset, 2);
    }

    public void WriteULONG(long value) {
        offset = write(buf, value, offset, 4);
    }

    public void WriteLong64(long value) {
        offset = write(buf, value, offset, 8);
    }

    public void WriteCHARArray(byte[] bytes) {
        System.arraycopy(bytes, 0, buf, offset, bytes.length);
        offset += bytes.length;
    }

    /** Writes zero-terminated ASCII text (characters outside Latin-1 become '?'). */
    public void WriteASCIIZ(String text) {
        WriteCHARArray(text.getBytes(StandardCharsets.ISO_8859_1));
        buf[offset++] = 0;
    }

    public void WriteCompUnicode(String text) {
        WriteCHARArray(CompUnicodeString.bytes(text));
        buf[offset++] = 0;
    }

    public static short ReadUCHAR(byte[] buf, int at) {
        return (short) (buf[at] & 0xff);
    }

    public static int ReadUSHORT(byte[] buf, int at) {
        return (int) read(buf, at, 2);
    }

    public static long ReadULONG(byte[] buf, int at) {
        return read(buf, at, 4);
    }

    /** The zero-terminated ASCII text at the offset given. */
    public static String ReadASCIIZ(byte[] buf, int at) {
        IntelByteBuffer text = new IntelByteBuffer(buf);
        text.SetOffset(at);
        return text.ReadASCIIZ();
    }

    /** The compressed Unicode text at the offset given. */
    public static String ReadCompUnicode(byte[] buf, int at) {
        IntelByteBuffer text = new IntelByteBuffer(buf);
        text.SetOffset(at);
        return text.ReadCompUnicode();
    }

    /** The number of bytes the text takes as zero-terminated ASCII. */
    public static int GetASCIIZLength(String text) {
        return text.length() + 1;
    }

    /** The number of bytes the text takes as compressed Unicode. */
    public static int GetCompUnicodeLength(String text) {
        return CompUnicodeString.GetEncodedLength(text);
    }

    public static int ReadLONG(byte[] buf, int at) {
        return (int) read(buf, at, 4);
    }

    public static long ReadLong64(byte[] buf, int at) {
        return read(buf, at, 8);
    }

    /** Writes a 32-bit number and returns the offset after it. */
    public static int WriteLONG(byte[] buf, int value, int at) {
        return write(buf, value, at, 4);
    }

    /** Writes a 64-bit number and returns the offset after it. */
    public static int WriteLong64(byte[] buf, long value, int at) {
        return write(buf, value, at, 8);
    }

    /** Writes an unsigned 32-bit number and returns the offset after it. */
    public static int WriteULONG(byte[] buf, long value, int at) {
        return write(buf, value, at, 4);
    }

    /** Writes the numbers one after another and returns the offset after them. */
    public static int WriteLONGArray(byte[] buf, int[] values, int at) {
        for (int value : values) {
            at = WriteLONG(buf, value, at);
        }
        return at;
    }

    /** The bytes as hexadecimal text. */
    public static String BytesToString(byte[] bytes) {
        StringBuilder text = new StringBuilder();
        for (byte b : bytes) {
            text.append(String.format("%02x", b & 0xff));
        }
        return text.toString();
    }

    private String readZ(Charset charset) {
        int end = offset;
        while (buf[end] != 0) {
            end++;
        }
        String text = new String(buf, offset, end - offset, charset);
        offset = end + 1;
        return text;
    }

    private static long read(byte[] buf, int at, int size) {
        long value = 0;
        for (int i = size - 1; i >= 0; i--) {
            value = (value << 8) | (buf[at + i] & 0xff);
        }
        return value;
    }

    private static int write(byte[] buf, long value, int at, int size) {
        for (int i = 0; i < size; i++) {
            buf[at + i] = (byte) (value >>> (8 * i));
        }
        return at + size;
    }
}
