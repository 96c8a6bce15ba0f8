/*
 * Stand-in for the engine's database: an in-memory store of tables of rows (column values by
 * name), in use when the setting twg.database.enabled is true. A row stored replaces the row of
 * its table with the same first column value, or is added unless it is to update only.
 */
package com.syrerio.twg.engine;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

public class TWGDatabase {

    /** The service node that takes the commands that update the tables. */
    static final String UPDATE_NODE = "TWGDbUpdate";

    private static final Map<String, List<TWGDbStoreRow>> tables = new ConcurrentHashMap<String, List<TWGDbStoreRow>>();

    public static boolean isEnabled() {
        return Boolean.getBoolean("twg.database.enabled");
    }

    public static boolean isActive() {
        return isEnabled();
    }

    static void store(TWGDbStoreRow row) {
        List<TWGDbStoreRow> rows = tables.computeIfAbsent(row.getTable(), table -> new ArrayList<TWGDbStoreRow>());
        synchronized (rows) {
            for (int i = 0; i < rows.size(); i++) {
                if (Objects.equals(rows.get(i).getKey(), row.getKey())) {
                    rows.set(i, row);
                    return;
                }
            }
            if (!row.isUpdateOnly()) {
                rows.add(row);
            }
        }
    }

    /** The values of the column in the rows of the table. */
    static List<Object> getColumnValues(String table, String column) {
        List<Object> values = new ArrayList<Object>();
        List<TWGDbStoreRow> rows = tables.getOrDefault(table, new ArrayList<TWGDbStoreRow>());
        synchronized (rows) {
            for (TWGDbStoreRow row : rows) {
                if (row.getColumnValue(column) != null) {
                    values.add(row.getColumnValue(column));
                }
            }
        }
        return values;
    }
}
