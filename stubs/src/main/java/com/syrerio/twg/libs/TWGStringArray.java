/*
 * Stand-in for the engine's text array attribute value: the texts it is made with or given, in
 * order.
 */
package com.syrerio.twg.libs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TWGStringArray implements DataValue {

    private static final long serialVersionUID = 1L;

    private final List<String> values = new ArrayList<String>();

    public TWGStringArray() {
    }

    public TWGStringArray(String[] values) {
        this.values.addAll(Arrays.asList(values));
    }

    public void appendValue(String value) {
        values.add(value);
    }

    public String[] getValue() {
        return values.toArray(new String[0]);
    }

    public int getLength() {
        return values.size();
    }

    public String getValueAt(int index) {
        return values.get(index);
    }

    public int getDataValueType() {
        return 1;
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
