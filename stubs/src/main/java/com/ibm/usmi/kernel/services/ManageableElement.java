/*
 * Stand-in for the management server's manageable element, end point and component: a view of one
 * resource of the resource store, taken when it was read. Its GUID is the resource id, its object
 * id the resource's OID as the store gave it (else the id as a number, 0 if it is none), its properties the resource's; the locale is not used;
 * its element type is the end point's.
 */
package com.ibm.usmi.kernel.services;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import com.ibm.sysmgmt.resource.collection.Property;
import com.ibm.sysmgmt.resource.collection.ResourceInstance;
import com.ibm.usmi.services.IActionListener;
import com.ibm.usmi.services.discovery.IExtendedDiscoveryStatusListener;
import com.ibm.usmi.services.manageablecomponent.IManageableComponent;
import com.ibm.usmi.services.manageablecomponent.IManageableComponentFactory;
import com.ibm.usmi.services.manageableendpoint.IManageableEndpoint;
import com.ibm.usmi.services.relationship.IRelationship;

public class ManageableElement implements IManageableEndpoint {

    private final ResourceInstance resource;

    public ManageableElement(ResourceInstance resource) {
        this.resource = resource;
    }

    /** A view of each of the resources, in their order. */
    public static List<ManageableElement> of(ResourceInstance[] resources) {
        List<ManageableElement> elements = new ArrayList<ManageableElement>();
        for (ResourceInstance resource : resources) {
            elements.add(new ManageableElement(resource));
        }
        return elements;
    }

    public long getObjectID() {
        Property oid = resource.getProperty("OID");
        if (oid != null && oid.getValueObject() instanceof Long) {
            return (Long) oid.getValueObject();
        }
        try {
            return Long.parseLong(resource.getResourceId());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public String getGUID() {
        return resource.getResourceId();
    }

    public String getResourceType() {
        return resource.getResourceType();
    }

    public Property getProperty(String name, Locale locale) {
        return resource.getProperty(name);
    }

    public String getManageableComponentType() {
        Property type = resource.getProperty(PROPID_MC_TYPE);
        return type == null ? null : type.getValue();
    }

    public List<IRelationship> getAllRelationships() {
        throw new UnsupportedOperationException();
    }

    public List<IRelationship> getRelationships(List<String> relationshipTypes) {
        throw new UnsupportedOperationException();
    }

    public List<IManageableComponent> getRelatedComponents(List<String> relationshipTypes, List<String> componentTypes) {
        throw new UnsupportedOperationException();
    }

    public IManageableComponentFactory getFactory() {
        throw new UnsupportedOperationException();
    }

    public String getElementType() {
        return IManageableEndpoint.class.getName();
    }

    public void query(int level, String requestId, IExtendedDiscoveryStatusListener listener) {
        throw new UnsupportedOperationException();
    }

    public void revokeAccess(String requestId, IActionListener listener) {
        throw new UnsupportedOperationException();
    }

    @Override
    public String toString() {
        return resource.toString();
    }
}
