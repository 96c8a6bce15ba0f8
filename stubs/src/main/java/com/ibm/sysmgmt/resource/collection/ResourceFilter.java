/*
 * Stand-in for the resource store's resource filter: a resource type, an optional id or name, an
 * optional filter string such as "Name == 'x' || Port = 5" and clauses on the resource's
 * relationships; the store selects the resources that meet all of them.
 */
package com.ibm.sysmgmt.resource.collection;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ResourceFilter {

    private final String resourceType;
    private String resourceId;
    private String resourceName;
    private String filterString;
    private final List<RelationshipFilterClause> clauses = new ArrayList<RelationshipFilterClause>();

    public ResourceFilter(String resourceType) {
        this.resourceType = resourceType;
    }

    public ResourceFilter(String resourceId, String resourceType) {
        this(resourceType);
        this.resourceId = resourceId;
    }

    public ResourceFilter(String resourceType, String resourceName, String filterString) {
        this(resourceType);
        this.resourceName = resourceName;
        this.filterString = filterString;
    }

    public String getResourceType() {
        return resourceType;
    }

    public String getResourceId() {
        return resourceId;
    }

    public String getResourceName() {
        return resourceName;
    }

    public String getFilterString() {
        return filterString;
    }

    public void setFilterString(String filterString) {
        this.filterString = filterString;
    }

    public void addRelationshipFilterClause(RelationshipFilterClause clause) {
        clauses.add(clause);
    }

    public void setRelationshipFilterClauses(RelationshipFilterClause[] clauses) {
        this.clauses.clear();
        this.clauses.addAll(Arrays.asList(clauses));
    }

    public List<RelationshipFilterClause> getRelationshipFilterClauses() {
        return clauses;
    }

    @Override
    public String toString() {
        return resourceType + (resourceId != null ? "[" + resourceId + "]" : "")
            + (filterString != null ? " where " + filterString : "") + (clauses.isEmpty() ? "" : " " + clauses);
    }
}
