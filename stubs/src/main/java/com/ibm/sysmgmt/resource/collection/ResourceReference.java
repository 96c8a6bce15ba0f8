/*
 * Stand-in for the resource store's resource reference: the name, id and type of a resource.
 */
package com.ibm.sysmgmt.resource.collection;

import java.io.Serializable;

public class ResourceReference implements Serializable {

    private static final long serialVersionUID = 1L;

    private String resourceName;
    private String resourceId;
    private String resourceType;

    public ResourceReference(String resourceName, String resourceId, String resourceType) {
        this.resourceName = resourceName;
        this.resourceId = resourceId;
        this.resourceType = resourceType;
    }

    public String getResourceName() {
        return resourceName;
    }

    public String getResourceId() {
        return resourceId;
    }

    /** The store sets the id of a resource it adds. */
    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    public String getResourceType() {
        return resourceType;
    }

    public ResourceReference getResourceReference() {
        return new ResourceReference(resourceName, resourceId, resourceType);
    }

    @Override
    public String toString() {
        return resourceType + "[" + resourceId + "] " + resourceName;
    }
}
