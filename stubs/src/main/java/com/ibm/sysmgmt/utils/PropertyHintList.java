/*
 * Stand-in for the server's property hint list: attribute ids with a typed hint each, whose values
 * a caller asks for and a collector fills; it keeps what it is given.
 */
package com.ibm.sysmgmt.utils;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class PropertyHintList {

    /** An attribute's type, value and display name. */
    public static class AttributeHint {

        private final int type;
        private Object value;
        private final String displayName;

        public AttributeHint(int type, Object value, String displayName) {
            this.type = type;
            this.value = value;
            this.displayName = displayName;
        }
    }

    private final Map<String, AttributeHint> hints = new LinkedHashMap<String, AttributeHint>();

    public PropertyHintList() {
    }

    /** Asks for the named attributes, each of the type at the same index, with no value yet. */
    public PropertyHintList(String[] ids, int[] types) {
        for (int i = 0; i < ids.length; i++) {
            hints.put(ids[i], new AttributeHint(types[i], null, null));
        }
    }

    public synchronized void addAttribute(String id, AttributeHint hint) {
        hints.put(id, hint);
    }

    public synchronized boolean contains(String id) {
        return hints.containsKey(id);
    }

    public synchronized Set<String> getAttributeIdSet() {
        return new LinkedHashSet<String>(hints.keySet());
    }

    public synchronized Object getAttributeValue(String id) {
        AttributeHint hint = hints.get(id);
        return hint == null ? null : hint.value;
    }

    @Override
    public synchronized String toString() {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, AttributeHint> hint : hints.entrySet()) {
            Object value = hint.getValue().value;
            text.append(hint.getKey()).append(" (").append(hint.getValue().type).append(") = ")
                .append(value instanceof Object[] ? java.util.Arrays.toString((Object[]) value) : value).append('\n');
        }
        return text.toString();
    }

    /** Sets the value of the attribute, adding it (with type 0) if the list does not hold it. */
    public synchronized void setAttributeValue(String id, Object value) {
        AttributeHint hint = hints.get(id);
        if (hint == null) {
            hints.put(id, new AttributeHint(0, value, null));
        } else {
            hint.value = value;
        }
    }
}
