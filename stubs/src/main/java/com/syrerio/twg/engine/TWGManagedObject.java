/*
 * Stand-in for the server engine's managed object: a resource of the resource model with an
 * object id the engine gives it, its attributes and its properties; it keeps what it is given and
 * makes itself known to the manageable element service.
 */
package com.syrerio.twg.engine;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import com.ibm.sysmgmt.resource.collection.Property;
import com.ibm.sysmgmt.resource.collection.ResourceInstance;
import com.ibm.sysmgmt.resource.collection.ResourceReference;
import com.ibm.usmi.kernel.manageableelement.USMSManageableElementService;
import com.ibm.usmi.services.manageableelement.IManageableElement;

public class TWGManagedObject implements IManageableElement {

    private static final AtomicLong nextObjectID = new AtomicLong(1);

    private final long objectID = nextObjectID.getAndIncrement();
    private final ResourceInstance resourceInstance;
    private final Map<String, Object> attributes = new ConcurrentHashMap<String, Object>();

    public TWGManagedObject(ResourceInstance resourceInstance) {
        this.resourceInstance = resourceInstance;
        USMSManageableElementService.getInstance().add(this);
    }

    public long getObjectID() {
        return objectID;
    }

    public long ObjectID() throws InvalidObjectIDException {
        return objectID;
    }

    public String getGUID() {
        return resourceInstance.getResourceId();
    }

    public String getElementType() {
        return IManageableElement.class.getName();
    }

    public String getResourceType() {
        return resourceInstance.getResourceType();
    }

    public String getName() {
        return resourceInstance.getResourceName();
    }

    public ResourceInstance getResourceInstance() {
        return resourceInstance;
    }

    public ResourceReference getResourceReference() {
        return resourceInstance.getResourceReference();
    }

    public Object getAttributeValue(String name, Locale locale) {
        return attributes.get(name);
    }

    /** Sets the attribute, or removes it if the value is null. */
    public void setAttributeValue(String name, Object value) {
        if (value == null) {
            attributes.remove(name);
        } else {
            attributes.put(name, value);
        }
    }

    public Property getProperty(String name, Locale locale) {
        synchronized (resourceInstance) {
            return resourceInstance.getProperty(name);
        }
    }

    public void setProperty(Property property) {
        synchronized (resourceInstance) {
            resourceInstance.setProperty(property);
        }
    }

    @Override
    public String toString() {
        return getClass().getName() + "[" + objectID + "] " + getName();
    }
}
