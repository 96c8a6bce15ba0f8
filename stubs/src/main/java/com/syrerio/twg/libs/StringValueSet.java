/*
 * Stand-in for the engine's set of texts: the texts it is given, in order, each once.
 */
package com.syrerio.twg.libs;

import java.util.ArrayList;
import java.util.List;

public class StringValueSet {

    private final List<String> values = new ArrayList<String>();

    /** A set of the texts values[start] up to values[end - 1]. */
    public StringValueSet(String[] values, int start, int end) {
        for (int i = start; i < end; i++) {
            InsertValue(values[i]);
        }
    }

    public synchronized void InsertValue(String value) {
        if (!values.contains(value)) {
            values.add(value);
        }
    }

    public synchronized int Length() {
        return values.size();
    }

    public synchronized String GetValue(int index) {
        return values.get(index);
    }
}
