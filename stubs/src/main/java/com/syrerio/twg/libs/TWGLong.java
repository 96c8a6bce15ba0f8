/*
 * Stand-in for the engine's long attribute value: it keeps the value it is given.
 */
package com.syrerio.twg.libs;

public class TWGLong implements DataValue {

    private static final long serialVersionUID = 1L;

    private final long value;

    public TWGLong(long value) {
        this.value = value;
    }

    public long getValue() {
        return value;
    }

    public int getDataValueType() {
        return 2;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof TWGLong && ((TWGLong) other).value == value;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(value);
    }

    @Override
    public String toString() {
        return Long.toString(value);
    }
}
