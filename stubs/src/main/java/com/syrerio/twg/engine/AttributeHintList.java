/*
 * Stand-in for the engine's attribute hint list: the attributes asked for (id, data type, hint),
 * in order, and the values given for them or for others; a value may be null.
 */
package com.syrerio.twg.engine;

import java.util.LinkedHashMap;
import java.util.Map;

import com.syrerio.twg.libs.DataValue;

public class AttributeHintList {

    private final Map<String, DataValue> values = new LinkedHashMap<String, DataValue>();
    final Map<String, String> hints = new LinkedHashMap<String, String>();
    final Map<String, Integer> types = new LinkedHashMap<String, Integer>();

    /** Asks for the attributes: entry i of each array describes the same attribute. */
    public AttributeHintList(String[] ids, int[] types, String[] hints) {
        for (int i = 0; i < ids.length; i++) {
            this.values.put(ids[i], null);
            this.types.put(ids[i], types[i]);
            this.hints.put(ids[i], hints[i]);
        }
    }

    /** Asks for the attributes the other list asks for. */
    AttributeHintList(AttributeHintList asked) {
        for (String id : asked.hints.keySet()) {
            this.values.put(id, null);
            this.types.put(id, asked.types.get(id));
            this.hints.put(id, asked.hints.get(id));
        }
    }

    /** Whether the list asks for or holds the attribute. */
    public synchronized boolean contains(String id) {
        return values.containsKey(id);
    }

    public synchronized DataValue getAttributeValue(String id) {
        return values.get(id);
    }

    public synchronized void setAttributeValue(String id, DataValue value) {
        values.put(id, value);
    }

    /** Takes the values the other list holds (not null). */
    public void mergeValues(AttributeHintList other) {
        Map<String, DataValue> given;
        synchronized (other) {
            given = new LinkedHashMap<String, DataValue>(other.values);
        }
        synchronized (this) {
            given.forEach((id, value) -> {
                if (value != null) {
                    values.put(id, value);
                }
            });
        }
    }

    @Override
    public synchronized String toString() {
        return values.toString();
    }
}
