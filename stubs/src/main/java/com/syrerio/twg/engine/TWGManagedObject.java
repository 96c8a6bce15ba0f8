/*
 * Stand-in for the server engine's managed object: a resource of the resource model with an
 * object id (the resource's OID when it has one, else one the engine gives it), its name, its
 * attributes, its client services and its properties; it keeps what it is given and makes itself
 * known to the manageable element service. The engine finds managed objects by object id and by
 * attribute value, and the object ids in its database tables.
 */
package com.syrerio.twg.engine;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.ibm.sysmgmt.resource.collection.Property;
import com.ibm.sysmgmt.resource.collection.ResourceInstance;
import com.ibm.sysmgmt.resource.collection.ResourceReference;
import com.ibm.usmi.kernel.manageableelement.USMSManageableElementService;
import com.ibm.usmi.services.manageableelement.IManageableElement;
import com.syrerio.twg.libs.DataValue;
import com.syrerio.twg.libs.IntValueSet;
import com.syrerio.twg.libs.StringValueSet;
import com.syrerio.twg.libs.TWGLongArray;

public class TWGManagedObject extends TWGPersistentObject implements IManageableElement {

    private static final Map<Long, TWGManagedObject> objects = new ConcurrentHashMap<Long, TWGManagedObject>();

    private volatile ResourceInstance resourceInstance;
    private final Map<String, DataValue> attributes = new ConcurrentHashMap<String, DataValue>();
    private volatile String[] clientServices = new String[0];
    private volatile String name;
    private volatile boolean valid;

    public TWGManagedObject(ResourceInstance resourceInstance) {
        this(resourceInstance, true);
    }

    /** A managed object of the resource, made known at once or, if not, when it is saved. */
    protected TWGManagedObject(ResourceInstance resourceInstance, boolean known) {
        this.resourceInstance = resourceInstance;
        if (known) {
            Property oid = resourceInstance.getProperty("OID");
            setObjectID(oid != null && oid.getValueObject() instanceof Long ? (Long) oid.getValueObject() : newObjectID());
            makeKnown();
        }
    }

    /** Takes the resource as the store holds it and makes this object known by its object id. */
    protected void makeKnown(ResourceInstance stored, long objectID) {
        resourceInstance = stored;
        setObjectID(objectID);
        makeKnown();
    }

    private void makeKnown() {
        valid = true;
        objects.put(objectID(), this);
        USMSManageableElementService.getInstance().add(this);
    }

    public static Object FindObject(Long objectID) {
        return objectID == null ? null : objects.get(objectID);
    }

    public static TWGManagedObject getManagedObjectByID(int persistID) {
        return objects.get((long) persistID);
    }

    public static TWGManagedObject[] getAllManagedObjects() {
        return objects.values().toArray(new TWGManagedObject[0]);
    }

    /** The managed objects of the class that have the attribute with this value. */
    public static List<TWGManagedObject> FindByAttributeValue(String className, String attribute, DataValue value) {
        List<TWGManagedObject> found = new ArrayList<TWGManagedObject>();
        for (TWGManagedObject object : objects.values()) {
            DataValue held = object.attributes.get(attribute);
            if (object.getClass().getName().equals(className) && held != null && held.equals(value)) {
                found.add(object);
            }
        }
        return found;
    }

    /** The object ids in the MANAGED_OBJ_ID column of the database table, or null with no database. */
    public static IntValueSet getDbMoids(String table) throws TWGDbException {
        if (!TWGDatabase.isActive()) {
            return null;
        }
        IntValueSet moids = new IntValueSet();
        for (Object moid : TWGDatabase.getColumnValues(table, "MANAGED_OBJ_ID")) {
            moids.InsertValue(((Number) moid).intValue());
        }
        return moids;
    }

    public long getObjectID() {
        return objectID();
    }

    /** Whether the object is known to the engine (saved and not deleted). */
    public boolean isValid() {
        return valid;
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
        return name != null ? name : resourceInstance.getResourceName();
    }

    public void setName(String name) {
        this.name = name;
    }

    public ResourceInstance getResourceInstance() {
        return resourceInstance;
    }

    public ResourceReference getResourceReference() {
        return resourceInstance.getResourceReference();
    }

    public DataValue getAttributeValue(String name, Locale locale) {
        return attributes.get(name);
    }

    /** Sets the attribute, or removes it if the value is null. */
    public boolean setAttributeValue(String name, DataValue value) {
        if (value == null) {
            attributes.remove(name);
        } else {
            attributes.put(name, value);
        }
        return true;
    }

    /** The ids of the attributes the object holds. */
    public String[] getAttributeIDList() {
        return attributes.keySet().toArray(new String[0]);
    }

    /** The data type of the attribute the object holds, or -1. */
    public int getAttributeType(String id) {
        DataValue value = attributes.get(id);
        return value == null ? -1 : value.getDataValueType();
    }

    /** The engine has no descriptions of the attributes it holds. */
    public String getAttributeDescription(String id, Locale locale) {
        return null;
    }

    public String getAttributeValueString(String id, Locale locale) {
        DataValue value = attributes.get(id);
        return value == null ? null : value.toString();
    }

    public String[] GetClientServices() {
        return clientServices.clone();
    }

    public void ReplaceClientServiceList(StringValueSet services) {
        String[] list = new String[services.Length()];
        for (int i = 0; i < list.length; i++) {
            list[i] = services.GetValue(i);
        }
        clientServices = list;
    }

    /** The object ids of the objects that contain this one; the engine keeps no containment here. */
    public TWGLongArray getParents() {
        return new TWGLongArray(new long[0]);
    }

    /** The engine would tell its consoles of the change; there are none here. */
    public void ObjectChangedNotify(int change) {
    }

    /** Asks the object's system whether it is there; this engine pings nothing. */
    public boolean startPing() {
        return false;
    }

    /** Copies the attributes this object holds to the other object. */
    protected void copyTo(TWGManagedObject managedObject) {
        managedObject.attributes.putAll(attributes);
    }

    /** Deletes the object here: the engine no longer knows it. */
    public void Delete() {
        valid = false;
        objects.remove(objectID(), this);
        USMSManageableElementService.getInstance().remove(this);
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
        return getClass().getName() + "[" + objectID() + "] " + getName();
    }
}
