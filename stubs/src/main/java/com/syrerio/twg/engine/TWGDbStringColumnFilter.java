/*
 * Stand-in for the engine's database filter on a text column: the column, the comparison and the
 * values compared with, kept as given.
 */
package com.syrerio.twg.engine;

import java.util.ArrayList;
import java.util.List;

public class TWGDbStringColumnFilter {

    private final String column;
    private final String operator;
    private final List<String> values = new ArrayList<String>();

    public TWGDbStringColumnFilter(String column, String operator) {
        this.column = column;
        this.operator = operator;
    }

    public void addColumnValue(String value) {
        values.add(value);
    }

    @Override
    public String toString() {
        return column + " " + operator + " " + values;
    }
}
