/*
 * Stand-in for the engine's set of integer values: the values it is given, in order, each once.
 */
package com.syrerio.twg.libs;

import java.util.ArrayList;
import java.util.List;

public class IntValueSet {

    private final List<Integer> values = new ArrayList<Integer>();

    public synchronized void InsertValue(int value) {
        if (!values.contains(value)) {
            values.add(value);
        }
    }

    /** The index of the value, or -1 if the set does not hold it. */
    public synchronized int Find(int value) {
        return values.indexOf(value);
    }
}
