/*
 * Stand-in for the server engine's integer attribute value.
 */
package com.syrerio.twg.libs;

public class TWGInteger {

    private final int value;

    public TWGInteger(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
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
