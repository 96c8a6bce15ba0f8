/*
 * Stand-in for the management server's property hint list: attribute hints (type, value,
 * description) by name, in the order added.
 */
package com.ibm.sysmgmt.utils;

import java.util.LinkedHashMap;
import java.util.Map;

public class PropertyHintList {

    private final Map<String, AttributeHint> hints = new LinkedHashMap<String, AttributeHint>();

    public static class AttributeHint {
        private final int type;
        private Object value;
        private final String description;

        public AttributeHint(int type, Object value, String description) {
            this.type = type;
            this.value = value;
            this.description = description;
        }
    }

    public synchronized boolean contains(String name) {
        return hints.containsKey(name);
    }

    public synchronized void addAttribute(String name, AttributeHint hint) {
        hints.put(name, hint);
    }

    public synchronized Object getAttributeValue(String name) {
        AttributeHint hint = hints.get(name);
        return hint == null ? null : hint.value;
    }

    /** Sets the value of the named hint, adding one of type 0 if there is none. */
    public synchronized void setAttributeValue(String name, Object value) {
        AttributeHint hint = hints.get(name);
        if (hint == null) {
            hints.put(name, new AttributeHint(0, value, null));
        } else {
            hint.value = value;
        }
    }
}
