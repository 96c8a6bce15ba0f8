/*
 * Stand-in for the engine's table of objects by int key: a KeyTable that also lists its keys.
 */
package com.syrerio.twg.libs;

import java.util.Arrays;

public class IntKeyTable extends KeyTable<Integer> {

    /** The keys in ascending order. */
    public int[] GetAllKeys() {
        synchronized (table) {
            int[] keys = table.keySet().stream().mapToInt(Integer::intValue).toArray();
            Arrays.sort(keys);
            return keys;
        }
    }
}
