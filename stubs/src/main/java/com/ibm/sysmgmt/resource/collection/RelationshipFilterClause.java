/*
 * Stand-in for the resource store's relationship filter clause: relationship filters joined by
 * UNION (any holds) or INTERSECTION (all hold).
 */
package com.ibm.sysmgmt.resource.collection;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RelationshipFilterClause {

    public static final int UNION = 0;
    public static final int INTERSECTION = 1;

    private final int operator;
    private final List<RelationshipFilter> filters = new ArrayList<RelationshipFilter>();

    public RelationshipFilterClause(int operator) {
        this.operator = operator;
    }

    public int getOperator() {
        return operator;
    }

    public void addRelationshipFilter(RelationshipFilter filter) {
        filters.add(filter);
    }

    public void setRelationshipFilters(RelationshipFilter[] filters) {
        this.filters.clear();
        this.filters.addAll(Arrays.asList(filters));
    }

    public List<RelationshipFilter> getRelationshipFilters() {
        return filters;
    }

    @Override
    public String toString() {
        return (operator == UNION ? "any of " : "all of ") + filters;
    }
}
