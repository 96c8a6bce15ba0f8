/*
 * Stand-in for the management server's resource metadata service: the resource store knows no
 * type hierarchy, so a type is of another type when the two are the same, ignoring case, as the
 * store compares types.
 */
package com.ibm.sysmgmt.resource.metadata;

public class ResourceMetaDataService {

    public boolean isResourceType(String resourceType, String ofType) {
        return resourceType != null && resourceType.equalsIgnoreCase(ofType);
    }
}
