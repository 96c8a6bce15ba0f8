/*
 * Stand-in for the engine's filter constraint: a node of the filter's tree by its dotted id, either
 * a group with its operator or a column filter of an inventory component, kept as given.
 */
package com.syrerio.twg.engine;

public class TWGFilterConstraint {

    private final String id;
    private final int operator;
    private final String component;
    private final TWGDbStringColumnFilter columnFilter;

    public TWGFilterConstraint(String id, int operator) {
        this.id = id;
        this.operator = operator;
        this.component = null;
        this.columnFilter = null;
    }

    public TWGFilterConstraint(String id, String component, TWGDbStringColumnFilter columnFilter) {
        this.id = id;
        this.operator = 0;
        this.component = component;
        this.columnFilter = columnFilter;
    }

    @Override
    public String toString() {
        return id + (columnFilter == null ? " group " + operator : " " + component + " " + columnFilter);
    }
}
