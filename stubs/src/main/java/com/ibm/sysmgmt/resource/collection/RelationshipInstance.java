/*
 * Stand-in for the resource store's relationship instance: a typed link from a source resource to
 * a target resource, with properties; marking it as not existing makes an update delete it.
 */
package com.ibm.sysmgmt.resource.collection;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

public class RelationshipInstance implements Serializable {

    private static final long serialVersionUID = 1L;

    private String relationshipId;
    private final String relationshipType;
    private ResourceReference sourceReference;
    private ResourceReference targetReference;
    private final Map<String, Property> properties = new LinkedHashMap<String, Property>();
    private boolean existence = true;

    public RelationshipInstance(String relationshipId, String relationshipType) {
        this.relationshipId = relationshipId;
        this.relationshipType = relationshipType;
    }

    public String getRelationshipId() {
        return relationshipId;
    }

    /** The store sets the id of a relationship it adds. */
    public void setRelationshipId(String relationshipId) {
        this.relationshipId = relationshipId;
    }

    public String getRelationshipType() {
        return relationshipType;
    }

    public ResourceReference getSourceReference() {
        return sourceReference;
    }

    public void setSourceReference(ResourceReference sourceReference) {
        this.sourceReference = sourceReference;
    }

    public ResourceReference getTargetReference() {
        return targetReference;
    }

    public void setTargetReference(ResourceReference targetReference) {
        this.targetReference = targetReference;
    }

    public Property getProperty(String name) {
        return properties.get(name);
    }

    public void setProperty(Property property) {
        properties.put(property.getName(), property);
    }

    public Property[] getProperties() {
        return properties.values().toArray(new Property[properties.size()]);
    }

    public boolean getExistence() {
        return existence;
    }

    public void setExistence(boolean existence) {
        this.existence = existence;
    }


    @Override
    public String toString() {
        return sourceReference + " " + relationshipType + "[" + relationshipId + "] " + targetReference;
    }
}
