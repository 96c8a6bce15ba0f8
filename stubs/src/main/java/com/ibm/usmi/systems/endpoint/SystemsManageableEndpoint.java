/*
 * Stand-in for the server's system end point: an end point over one resource of the resource
 * store, whose changes are written to the store. Its management address is the first of the
 * resource's IPv4Address values; its access points of a type are the RemoteServiceAccessPoint
 * resources it is accessedVia whose AccessType is that type; a changed address replaces the old
 * one among IPv4Address; a query's results are set on it as properties, each attribute's value as
 * given.
 */
package com.ibm.usmi.systems.endpoint;

import java.util.ArrayList;
import java.util.List;

import com.ibm.sysmgmt.resource.caching.BaseResourceCachingService;
import com.ibm.sysmgmt.resource.caching.ResourceCachingException;
import com.ibm.sysmgmt.resource.collection.Property;
import com.ibm.sysmgmt.resource.collection.ResourceCollection;
import com.ibm.sysmgmt.resource.collection.ResourceCollectionException;
import com.ibm.sysmgmt.resource.collection.ResourceInstance;
import com.ibm.sysmgmt.utils.PropertyHintList;
import com.ibm.usmi.kernel.services.ManageableElement;
import com.ibm.usmi.services.accesspoint.ServiceAccessPointStatus;

public class SystemsManageableEndpoint extends ManageableElement {

    private final ResourceInstance resource;

    public SystemsManageableEndpoint(ResourceInstance resource) {
        super(resource);
        this.resource = resource;
    }

    private ResourceInstance current() {
        return BaseResourceCachingService.getInstance().getResource(resource);
    }

    private String[] addresses() {
        Property property = current().getProperty("IPv4Address");
        return property == null || property.getValueObject() == null ? new String[0] : (String[]) property.getValueObject();
    }

    public String getManagementIPAddress() {
        String[] addresses = addresses();
        return addresses.length == 0 ? null : addresses[0];
    }

    public List<ResourceInstance> getServiceAccessPoints(String accessType) {
        List<ResourceInstance> found = new ArrayList<ResourceInstance>();
        try {
            for (ResourceInstance sap : BaseResourceCachingService.getInstance().getRelatedResources(resource, "accessedVia",
                "RemoteServiceAccessPoint")) {
                Property type = sap.getProperty("AccessType");
                if (type != null && accessType.equals(type.getValue())) {
                    found.add(sap);
                }
            }
        } catch (ResourceCachingException e) {
            throw new IllegalStateException(e);
        }
        return found;
    }

    public void changedIPAddress(String oldAddress, String newAddress) {
        String[] addresses = addresses();
        for (int i = 0; i < addresses.length; i++) {
            if (addresses[i].equals(oldAddress)) {
                addresses[i] = newAddress;
            }
        }
        set("IPv4Address", addresses);
    }

    public void updateAfterQuery(List<PropertyHintList> results, List<ServiceAccessPointStatus> statuses, int overallStatus) {
        for (PropertyHintList result : results) {
            for (String id : result.getAttributeIdSet()) {
                set(id, result.getAttributeValue(id));
            }
        }
    }

    private void set(String name, Object value) {
        ResourceInstance changed = new ResourceInstance(resource.getResourceName(), resource.getResourceId(), resource.getResourceType());
        try {
            changed.setProperty(new Property(name, value, 11));
            ResourceCollection collection = new ResourceCollection();
            collection.addResourceInstance(resource.getResourceType(), changed);
            BaseResourceCachingService.getInstance().updateResourceCollection(collection);
        } catch (ResourceCollectionException | ResourceCachingException e) {
            throw new IllegalStateException(e);
        }
    }
}
