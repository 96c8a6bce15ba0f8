/*
 * Stand-in for the engine's long array attribute value: the numbers it is made with, in order.
 */
package com.syrerio.twg.libs;

public class TWGLongArray implements DataValue {

    private static final long serialVersionUID = 1L;

    private final long[] values;

    public TWGLongArray(long[] values) {
        this.values = values;
    }

    public int getLength() {
        return values.length;
    }

    public long getValueAt(int index) {
        return values[index];
    }

    public int getDataValueType() {
        return 3;
    }
}
