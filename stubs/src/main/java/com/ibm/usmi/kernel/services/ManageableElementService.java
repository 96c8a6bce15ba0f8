/*
 * Stand-in for the management server's manageable element service: it answers criteria queries
 * with the resource store's resources that any list of the criteria selects, each once, in the
 * store's order, and gives the system end point over the resource a GUID names. What no part here
 * calls is not supported.
 */
package com.ibm.usmi.kernel.services;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.ibm.sysmgmt.resource.caching.BaseResourceCachingService;
import com.ibm.sysmgmt.resource.caching.ResourceCachingException;
import com.ibm.sysmgmt.resource.collection.Property;
import com.ibm.sysmgmt.resource.collection.RelationshipListCriteria;
import com.ibm.sysmgmt.resource.collection.ResourceCollectionCriteria;
import com.ibm.sysmgmt.resource.collection.ResourceInstance;
import com.ibm.sysmgmt.resource.collection.ResourceListCriteria;
import com.ibm.sysmgmt.resource.collection.ResourceReference;
import com.ibm.sysmgmt.utils.MessageException;
import com.ibm.usmi.services.manageableelement.IManageableElement;
import com.ibm.usmi.services.manageableelement.IManageableElementListener;
import com.ibm.usmi.services.manageableelement.IManageableElementService;
import com.ibm.usmi.services.manageableelement.ManageableElementReference;
import com.ibm.usmi.systems.endpoint.SystemsManageableEndpoint;
import com.syrerio.twg.engine.TWGManagedObject;

/**
 * Only getByCriteria with a ResourceCollectionCriteria and getByGUID give answers; every other
 * method throws UnsupportedOperationException. getByCriteria runs each list criteria against the
 * store and keys the results by resource id in a LinkedHashMap. A resource matched by two lists
 * therefore appears once, at the place of its first match. A store failure surfaces as a
 * MessageException. getByGUID returns at most one element. Engine managed objects are searched
 * before the store, so a managed object with that GUID is preferred over the stored resource. A
 * null GUID fails with NullPointerException at the equals call.
 */
public class ManageableElementService implements IManageableElementService {

    public List<IManageableElement> getByCriteria(ResourceCollectionCriteria collectionCriteria) throws MessageException {
        Map<String, ResourceInstance> found = new LinkedHashMap<String, ResourceInstance>();
        try {
            for (ResourceListCriteria list : collectionCriteria.getResourceListCriteria()) {
                for (ResourceInstance resource : BaseResourceCachingService.getInstance().getResources(list)) {
                    found.putIfAbsent(resource.getResourceId(), resource);
                }
            }
        } catch (ResourceCachingException e) {
            throw new MessageException(e);
        }
        return new ArrayList<IManageableElement>(ManageableElement.of(found.values().toArray(new ResourceInstance[0])));
    }

    public List<IManageableElement> getByType(String resourceType) { throw new UnsupportedOperationException(); }
    public boolean isOfType(long objectID, String resourceType) { throw new UnsupportedOperationException(); }
    public List<IManageableElement> getByID(List<Long> objectIDs) { throw new UnsupportedOperationException(); }
    public IManageableElement getByID(long objectID) { throw new UnsupportedOperationException(); }
    /**
     * The managed object whose resource id is the GUID, else a system end point over the store's
     * resource of that id; none if the store holds no such resource.
     */
    public List<IManageableElement> getByGUID(String guid) {
        List<IManageableElement> found = new ArrayList<IManageableElement>();
        for (TWGManagedObject object : TWGManagedObject.getAllManagedObjects()) {
            if (guid.equals(object.getGUID())) {
                found.add(object);
                return found;
            }
        }
        ResourceInstance resource = BaseResourceCachingService.getInstance().getResource(new ResourceReference(null, guid, null));
        if (resource != null) {
            found.add(new SystemsManageableEndpoint(resource));
        }
        return found;
    }

    public List<IManageableElement> getByResourceType(String resourceType, boolean includeDisabled) { throw new UnsupportedOperationException(); }
    public List<Long> mapGUIDtoOIDs(String guid) { throw new UnsupportedOperationException(); }
    public List<Long> hasRegisteredMEs(List<Long> objectIds) { throw new UnsupportedOperationException(); }
    public List<IManageableElement> getByProperty(Property property) { throw new UnsupportedOperationException(); }
    public List<IManageableElement> getByCriteria(String criteria) { throw new UnsupportedOperationException(); }
    public List<ManageableElementReference> getManageableElementReferences(ResourceCollectionCriteria criteria, Integer maxDepth) { throw new UnsupportedOperationException(); }
    public List<ManageableElementReference> getManageableElementReferences(String criteria, Integer maxDepth) { throw new UnsupportedOperationException(); }
    public void registerNotificationListener(IManageableElementListener listener, ResourceCollectionCriteria criteria) { throw new UnsupportedOperationException(); }
    public void registerNotificationListener(IManageableElementListener listener, String criteria) { throw new UnsupportedOperationException(); }
    public void unregisterNotificationListener(IManageableElementListener listener) { throw new UnsupportedOperationException(); }
    public void notifyPropertiesChanged(IManageableElement me, String[] properties) { throw new UnsupportedOperationException(); }
    public boolean satisfiesCriteria(IManageableElement me, ResourceListCriteria criteria) { throw new UnsupportedOperationException(); }
    public List<IManageableElement> satisfiesCriteria(List<IManageableElement> mes, ResourceListCriteria criteria) { throw new UnsupportedOperationException(); }
    public boolean satisfiesCriteria(IManageableElement me, RelationshipListCriteria criteria) { throw new UnsupportedOperationException(); }
    public boolean satisfiesCriteria(IManageableElement me, ResourceCollectionCriteria criteria) { throw new UnsupportedOperationException(); }
    public boolean couldSatisfy(IManageableElement me, ResourceListCriteria criteria) { throw new UnsupportedOperationException(); }
    public boolean couldSatisfy(IManageableElement me, RelationshipListCriteria criteria) { throw new UnsupportedOperationException(); }
    public boolean couldSatisfy(IManageableElement me, ResourceCollectionCriteria criteria) { throw new UnsupportedOperationException(); }
    public boolean isReferenceMep(long objectID) { throw new UnsupportedOperationException(); }
    public boolean isDomainMep(IManageableElement mep) { throw new UnsupportedOperationException(); }
    public List<IManageableElement> getDomainServers() { throw new UnsupportedOperationException(); }
}
