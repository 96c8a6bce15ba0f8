/*
 * Stand-in for the engine's string array value: the strings appended, in order.
 */
package com.syrerio.twg.libs;

import java.util.ArrayList;
import java.util.List;

public class TWGStringArray {

    private final List<String> values = new ArrayList<String>();

    public void appendValue(String value) {
        values.add(value);
    }

    public String[] getValue() {
        return values.toArray(new String[0]);
    }
}
