/*
 * Stand-in for the engine's managed object of a system with a native agent: each one made is
 * found by its system's unique ID; the query results, access point states and address changes
 * handed to it go nowhere. It asks for no query attributes unless made with some.
 */
package com.syrerio.twg.engine;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

import com.ibm.sysmgmt.utils.PropertyHintList;
import com.ibm.usmi.services.accesspoint.ServiceAccessPointStatus;

public class TWGNativeManagedObject {

    private static final ConcurrentHashMap<Long, TWGNativeManagedObject> objects = new ConcurrentHashMap<Long, TWGNativeManagedObject>();

    private final String[] queryAttributes;

    public TWGNativeManagedObject(long uniqueId, String... queryAttributes) {
        this.queryAttributes = queryAttributes;
        objects.put(uniqueId, this);
    }

    public static TWGNativeManagedObject FindByUniqueID(long uniqueId) {
        return objects.get(uniqueId);
    }

    /** Whether the running query is an update query; this object runs none. */
    public boolean isUpdateQuery() {
        return false;
    }

    /** A list that asks for this object's query attributes, with no values yet. */
    public PropertyHintList getPropertyHintListForQuery() {
        PropertyHintList list = new PropertyHintList();
        for (String name : queryAttributes) {
            list.setAttributeValue(name, null);
        }
        return list;
    }

    public void updateAfterQuery(ArrayList<PropertyHintList> propertyLists,
            ArrayList<ServiceAccessPointStatus> results, int overallStatus) {
    }

    public void updateSAPCommunicationStateAsync(String accessInfo, int state) {
    }

    public void changedIPAddress(String oldAddress, String newAddress) {
    }
}
