/*
 * Stand-in for the management server's resource store service: resources and relationships,
 * read by reference, type, criteria and relationship, and changed by collection updates.
 */
package com.ibm.sysmgmt.resource.caching;

import com.ibm.sysmgmt.resource.collection.RelationshipInstance;
import com.ibm.sysmgmt.resource.collection.ResourceCollection;
import com.ibm.sysmgmt.resource.collection.ResourceInstance;
import com.ibm.sysmgmt.resource.collection.ResourceListCriteria;
import com.ibm.sysmgmt.resource.collection.ResourceReference;

public interface ResourceCachingService {

    ResourceInstance getResource(ResourceReference reference) throws ResourceCachingException;

    ResourceInstance[] getResources(ResourceReference[] references) throws ResourceCachingException;

    ResourceReference getResourceReference(ResourceReference reference) throws ResourceCachingException;

    ResourceInstance[] getResources(String resourceType) throws ResourceCachingException;

    ResourceInstance[] getResources(ResourceListCriteria criteria) throws ResourceCachingException;

    ResourceReference[] getResourceReferences(ResourceListCriteria criteria) throws ResourceCachingException;

    ResourceInstance[] getRelatedResources(ResourceReference reference, String relationshipType, String relatedType)
        throws ResourceCachingException;

    RelationshipInstance[] getRelationships(String relationshipType, String sourceType, String targetType)
        throws ResourceCachingException;

    void updateResourceCollection(ResourceCollection collection) throws ResourceCachingException;

    void changeResource(ResourceInstance resource) throws ResourceCachingException;

    void registerListener(ResourceCachingListener listener, ResourceListCriteria criteria, int kinds)
        throws ResourceCachingException;

    void deregisterListener(ResourceCachingListener listener) throws ResourceCachingException;
}
