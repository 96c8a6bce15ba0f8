/*
 * Stand-in for the resource store's relationship filter: a relationship type and a filter on its
 * other end. With a target filter the selected resource is the relationship's source; with a
 * source filter it is the target.
 */
package com.ibm.sysmgmt.resource.collection;

public class RelationshipFilter {

    private final String relationshipType;
    private ResourceFilter sourceResourceFilter;
    private ResourceFilter targetResourceFilter;

    public RelationshipFilter(String relationshipType) {
        this.relationshipType = relationshipType;
    }

    public String getRelationshipType() {
        return relationshipType;
    }

    public ResourceFilter getSourceResourceFilter() {
        return sourceResourceFilter;
    }

    public void setSourceResourceFilter(ResourceFilter sourceResourceFilter) {
        this.sourceResourceFilter = sourceResourceFilter;
    }

    public ResourceFilter getTargetResourceFilter() {
        return targetResourceFilter;
    }

    public void setTargetResourceFilter(ResourceFilter targetResourceFilter) {
        this.targetResourceFilter = targetResourceFilter;
    }

    @Override
    public String toString() {
        return relationshipType + (sourceResourceFilter != null ? " from " + sourceResourceFilter : "")
            + (targetResourceFilter != null ? " to " + targetResourceFilter : "");
    }
}
