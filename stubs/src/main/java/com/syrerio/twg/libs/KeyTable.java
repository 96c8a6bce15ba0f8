/*
 * Stand-in for what the engine's key tables (IntKeyTable, LongKeyTable) share: objects by key in
 * a synchronized hash table.
 */
package com.syrerio.twg.libs;

import java.util.Enumeration;
import java.util.Hashtable;

public class KeyTable<K> {

    final Hashtable<K, Object> table = new Hashtable<K, Object>();

    public void InsertObject(K key, Object value) {
        table.put(key, value);
    }

    /** Removes and returns the object under the key, or null if none. */
    public Object RemoveObject(K key) {
        return table.remove(key);
    }

    public Object FindObject(K key) {
        return table.get(key);
    }

    public Enumeration GetObjects() {
        return table.elements();
    }

    public Enumeration GetKeys() {
        return table.keys();
    }

    public int Count() {
        return table.size();
    }
}
