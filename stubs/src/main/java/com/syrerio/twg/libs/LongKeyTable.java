/*
 * Stand-in for the server engine's table of objects under long keys.
 */
package com.syrerio.twg.libs;

import java.util.HashMap;
import java.util.Map;

public class LongKeyTable {

    private final Map<Long, Object> table = new HashMap<Long, Object>();

    public synchronized Object InsertObject(long key, Object value) {
        return table.put(key, value);
    }

    public synchronized Object FindObject(long key) {
        return table.get(key);
    }

    public synchronized Object RemoveObject(long key) {
        return table.remove(key);
    }
}
