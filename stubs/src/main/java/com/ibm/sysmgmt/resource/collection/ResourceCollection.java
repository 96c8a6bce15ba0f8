/*
 * Stand-in for the resource store's change collection: the resources and relationships that one
 * update adds, changes or deletes (those marked as not existing, or removed by id).
 */
package com.ibm.sysmgmt.resource.collection;

import java.util.ArrayList;
import java.util.List;

public class ResourceCollection {

    private final List<ResourceInstance> resources = new ArrayList<ResourceInstance>();
    private final List<RelationshipInstance> relationships = new ArrayList<RelationshipInstance>();
    private final List<String> removedRelationshipIds = new ArrayList<String>();

    public void addResourceInstance(String resourceType, ResourceInstance resource) {
        resources.add(resource);
    }

    public void addRelationshipInstance(String relationshipType, RelationshipInstance relationship) {
        relationships.add(relationship);
    }

    /** Deletes the relationship with this id when the collection is applied. */
    public void removeRelationshipInstance(String relationshipType, String relationshipId) {
        removedRelationshipIds.add(relationshipId);
    }

    public List<ResourceInstance> getResourceInstances() {
        return resources;
    }

    public List<RelationshipInstance> getRelationshipInstances() {
        return relationships;
    }

    public List<String> getRemovedRelationshipIds() {
        return removedRelationshipIds;
    }
}
