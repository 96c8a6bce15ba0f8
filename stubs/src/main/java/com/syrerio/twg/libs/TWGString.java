/*
 * Stand-in for the engine's text attribute value: it keeps the value it is given.
 */
package com.syrerio.twg.libs;

/**
 * Holds one text and compares and hashes by it, null included; toString gives the text itself.
 */
public class TWGString implements DataValue {

    private static final long serialVersionUID = 1L;

    private final String value;

    public TWGString(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public int getDataValueType() {
        return 0;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof TWGString && java.util.Objects.equals(((TWGString) other).value, value);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hashCode(value);
    }

    @Override
    public String toString() {
        return value;
    }
}
