/*
 * Stand-in for the engine's set of long values: a synchronized set kept in insertion order.
 */
package com.syrerio.twg.libs;

import java.util.LinkedHashSet;
import java.util.Set;

public class LongValueSet {

    private final Set<Long> values = new LinkedHashSet<Long>();

    public synchronized void InsertValue(long value) {
        values.add(value);
    }

    public synchronized boolean containsValue(long value) {
        return values.contains(value);
    }

    public synchronized void reset() {
        values.clear();
    }

    /** A copy of the values. */
    public synchronized long[] AccessValues() {
        return values.stream().mapToLong(Long::longValue).toArray();
    }
}
