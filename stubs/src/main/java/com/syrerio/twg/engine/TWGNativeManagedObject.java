/*
 * Stand-in for the engine's managed object of a system with a native agent: each one made is
 * found by its system's unique ID; it keeps the query results, access point states and address
 * changes handed to it. It asks for no query attributes unless made with some.
 */
package com.syrerio.twg.engine;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import com.ibm.sysmgmt.utils.PropertyHintList;
import com.ibm.usmi.services.accesspoint.ServiceAccessPointStatus;

public class TWGNativeManagedObject {

    private static final ConcurrentHashMap<Long, TWGNativeManagedObject> objects = new ConcurrentHashMap<Long, TWGNativeManagedObject>();

    private final String[] queryAttributes;
    private final List<Object> updates = new ArrayList<Object>();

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

    public synchronized void updateAfterQuery(ArrayList<PropertyHintList> propertyLists,
            ArrayList<ServiceAccessPointStatus> results, int overallStatus) {
        updates.add(new Object[] {propertyLists, results, overallStatus});
    }

    public synchronized void updateSAPCommunicationStateAsync(String accessInfo, int state) {
        updates.add(new Object[] {accessInfo, state});
    }

    public synchronized void changedIPAddress(String oldAddress, String newAddress) {
        updates.add(new Object[] {oldAddress, newAddress});
    }

    /** What was handed to this object, oldest first. */
    public synchronized List<Object> getUpdates() {
        return new ArrayList<Object>(updates);
    }
}
