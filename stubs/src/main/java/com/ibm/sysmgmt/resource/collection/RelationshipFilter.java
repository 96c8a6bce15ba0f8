/*
 * Stand-in for the resource store's relationship filter: a relationship type and a filter on its
 * other end. With a target filter the selected resource is the relationship's source; with a
 * source filter it is the target; a resource filter takes the other end either way.
 */
package com.ibm.sysmgmt.resource.collection;

public class RelationshipFilter {

    private final String relationshipType;
    private ResourceFilter sourceResourceFilter;
    private ResourceFilter targetResourceFilter;
    private ResourceFilter resourceFilter;
    private boolean enforceDirectionality;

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

    /** A filter on the other end, whichever way the relationship runs. */
    public ResourceFilter getResourceFilter() {
        return resourceFilter;
    }

    public void setResourceFilter(ResourceFilter resourceFilter) {
        this.resourceFilter = resourceFilter;
    }

    public void setEnforceDirectionality(boolean enforceDirectionality) {
        this.enforceDirectionality = enforceDirectionality;
    }

    @Override
    public String toString() {
        return relationshipType + (sourceResourceFilter != null ? " from " + sourceResourceFilter : "")
            + (targetResourceFilter != null ? " to " + targetResourceFilter : "")
            + (resourceFilter != null ? " with " + resourceFilter : "");
    }
}
