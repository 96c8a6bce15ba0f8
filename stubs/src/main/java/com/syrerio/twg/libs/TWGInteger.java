/*
 * Stand-in for the server engine's integer attribute value.
 */
package com.syrerio.twg.libs;

/**
 * Holds one int, which alone decides equality, the hash and the printed text.
 */
public class TWGInteger implements DataValue {

    private static final long serialVersionUID = 1L;

    private final int value;

    public TWGInteger(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public int getDataValueType() {
        return 4;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof TWGInteger && ((TWGInteger) other).value == value;
    }

    @Override
    public int hashCode() {
        return value;
    }

    @Override
    public String toString() {
        return Integer.toString(value);
    }
}
