/*
 * Stand-in for the resource store's relationship list: the relationships of one type in a change
 * collection, with the resource types at their source and target ends.
 */
package com.ibm.sysmgmt.resource.collection;

import java.util.ArrayList;
import java.util.List;

public class RelationshipList {

    private final String relationshipType;
    private String sourceType;
    private String targetType;
    private final List<RelationshipInstance> relationships = new ArrayList<RelationshipInstance>();

    public RelationshipList(String relationshipType) {
        this.relationshipType = relationshipType;
    }

    public String getRelationshipType() {
        return relationshipType;
    }

    public void setSourceType(String sourceType) {
        this.sourceType = sourceType;
    }

    public void setTargetType(String targetType) {
        this.targetType = targetType;
    }

    public List<RelationshipInstance> getRelationshipInstances() {
        return relationships;
    }
}
