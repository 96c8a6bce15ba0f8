/*
 * Stand-in for the resource store's change collection: the resources and relationships that one
 * update adds, changes or deletes (those marked as not existing, or removed by id); relationships
 * are kept in one list for each type.
 */
package com.ibm.sysmgmt.resource.collection;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class ResourceCollection {

    private final List<ResourceInstance> resources = new ArrayList<ResourceInstance>();
    private final Map<String, RelationshipList> relationships = new LinkedHashMap<String, RelationshipList>();
    private final List<String> removedRelationshipIds = new ArrayList<String>();

    public void addResourceInstance(String resourceType, ResourceInstance resource) {
        resources.add(resource);
    }

    /** The resource of this type and id in the collection, or null. */
    public ResourceInstance getResourceInstance(String resourceType, String resourceId) {
        for (ResourceInstance resource : resources) {
            if (resource.getResourceType().equalsIgnoreCase(resourceType) && Objects.equals(resourceId, resource.getResourceId())) {
                return resource;
            }
        }
        return null;
    }

    public void addRelationshipInstance(String relationshipType, RelationshipInstance relationship) {
        relationships.computeIfAbsent(relationshipType, RelationshipList::new).getRelationshipInstances().add(relationship);
    }

    public RelationshipList[] getRelationshipLists() {
        return relationships.values().toArray(new RelationshipList[relationships.size()]);
    }

    /** Deletes the relationship with this id when the collection is applied. */
    public void removeRelationshipInstance(String relationshipType, String relationshipId) {
        removedRelationshipIds.add(relationshipId);
    }

    /** Deletes the relationship with this id, between resources of these types, when the collection is applied. */
    public void removeRelationshipInstance(String relationshipType, String sourceType, String targetType, String relationshipId) {
        removedRelationshipIds.add(relationshipId);
    }

    public List<ResourceInstance> getResourceInstances() {
        return resources;
    }

    public List<RelationshipInstance> getRelationshipInstances() {
        List<RelationshipInstance> all = new ArrayList<RelationshipInstance>();
        for (RelationshipList list : relationships.values()) {
            all.addAll(list.getRelationshipInstances());
        }
        return all;
    }

    public List<String> getRemovedRelationshipIds() {
        return removedRelationshipIds;
    }
}
