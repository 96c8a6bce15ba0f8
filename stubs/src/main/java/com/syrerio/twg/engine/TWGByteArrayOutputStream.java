/*
 * Stand-in for the engine's byte array output stream: numbers and modified UTF-8 text written in
 * java.io.DataOutput's form to a growing byte array.
 */
package com.syrerio.twg.engine;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

public class TWGByteArrayOutputStream extends ByteArrayOutputStream {

    private final DataOutputStream data = new DataOutputStream(this);

    public void writeInt(int value) {
        try {
            data.writeInt(value);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Throws UncheckedIOException for text longer than 65535 bytes. */
    public void writeUTF(String text) {
        try {
            data.writeUTF(text);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
