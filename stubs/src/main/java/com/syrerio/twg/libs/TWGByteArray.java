/*
 * Stand-in for the engine's byte array attribute value: it keeps the value it is given.
 */
package com.syrerio.twg.libs;

public class TWGByteArray implements DataValue {

    private static final long serialVersionUID = 1L;

    private final byte[] value;

    public TWGByteArray(byte[] value) {
        this.value = value;
    }

    public byte[] getValue() {
        return value;
    }

    public int getDataValueType() {
        return 9;
    }
}
