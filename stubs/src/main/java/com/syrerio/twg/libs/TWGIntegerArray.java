/*
 * Stand-in for the engine's integer array attribute value: the numbers it is made with or given,
 * in order.
 */
package com.syrerio.twg.libs;

import java.util.Arrays;

public class TWGIntegerArray implements DataValue {

    private static final long serialVersionUID = 1L;

    private int[] values;

    public TWGIntegerArray() {
        this(new int[0]);
    }

    public TWGIntegerArray(int[] values) {
        this.values = values;
    }

    public void appendValue(int value) {
        values = Arrays.copyOf(values, values.length + 1);
        values[values.length - 1] = value;
    }

    public int[] getValue() {
        return values;
    }

    public int getDataValueType() {
        return 5;
    }
}
