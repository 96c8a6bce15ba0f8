/*
 * Stand-in for the engine's boolean attribute value: it keeps the value it is given.
 */
package com.syrerio.twg.libs;

public class TWGBoolean implements DataValue {

    private static final long serialVersionUID = 1L;

    private final boolean value;

    public TWGBoolean(boolean value) {
        this.value = value;
    }

    public boolean getValue() {
        return value;
    }

    public int getDataValueType() {
        return 10;
    }
}
