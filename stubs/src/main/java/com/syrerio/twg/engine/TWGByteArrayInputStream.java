/*
 * Stand-in for the engine's byte array input stream: reads back what TWGByteArrayOutputStream
 * wrote, in java.io.DataInput's form; reading past the end throws UncheckedIOException.
 */
package com.syrerio.twg.engine;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.UTFDataFormatException;
import java.io.UncheckedIOException;

public class TWGByteArrayInputStream extends ByteArrayInputStream {

    private final DataInputStream data = new DataInputStream(this);

    public TWGByteArrayInputStream(byte[] bytes) {
        super(bytes);
    }

    public int readInt() {
        try {
            return data.readInt();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String readUTF() throws UTFDataFormatException {
        try {
            return data.readUTF();
        } catch (UTFDataFormatException e) {
            throw e;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
