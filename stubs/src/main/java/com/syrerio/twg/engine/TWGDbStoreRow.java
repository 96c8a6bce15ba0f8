/*
 * Stand-in for the engine's database row to store: its table, its column values in order (the
 * first is its key) and whether it may only update a row that is there.
 */
package com.syrerio.twg.engine;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

public class TWGDbStoreRow implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String table;
    private final LinkedHashMap<String, Object> columns = new LinkedHashMap<String, Object>();
    private boolean updateOnly;

    public TWGDbStoreRow(String table) {
        this.table = table;
    }

    public void setUpdateOnly(boolean updateOnly) {
        this.updateOnly = updateOnly;
    }

    public void addColumnValue(String column, Object value) {
        columns.put(column, value);
    }

    String getTable() {
        return table;
    }

    boolean isUpdateOnly() {
        return updateOnly;
    }

    Object getKey() {
        return columns.isEmpty() ? null : columns.values().iterator().next();
    }

    Object getColumnValue(String column) {
        return columns.get(column);
    }

    @Override
    public String toString() {
        return table + " " + columns;
    }
}
