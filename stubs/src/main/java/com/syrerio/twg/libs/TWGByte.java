/*
 * Stand-in for the engine's byte attribute value: it keeps the value it is given.
 */
package com.syrerio.twg.libs;

public class TWGByte implements DataValue {

    private static final long serialVersionUID = 1L;

    private final byte value;

    public TWGByte(byte value) {
        this.value = value;
    }

    public byte getValue() {
        return value;
    }

    public int getDataValueType() {
        return 8;
    }
}
