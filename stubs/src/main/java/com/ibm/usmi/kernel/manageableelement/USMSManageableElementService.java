/*
 * Stand-in for the server kernel's manageable element service: keeps the managed objects the
 * engine makes known, until they are deleted, and finds them by the id (GUID) of their resource or
 * by object id.
 */
package com.ibm.usmi.kernel.manageableelement;

import java.util.ArrayList;
import java.util.List;

import com.ibm.usmi.services.manageableelement.IManageableElement;
import com.syrerio.twg.engine.TWGManagedObject;

public class USMSManageableElementService {

    private static final USMSManageableElementService INSTANCE = new USMSManageableElementService();

    private final List<TWGManagedObject> elements = new ArrayList<TWGManagedObject>();

    public static USMSManageableElementService getInstance() {
        return INSTANCE;
    }

    public synchronized void add(TWGManagedObject element) {
        elements.add(element);
    }

    public synchronized void remove(TWGManagedObject element) {
        elements.remove(element);
    }

    /** The elements of these object ids, in the order of the ids. */
    public synchronized List<IManageableElement> getByID(List<Long> objectIDs) {
        List<IManageableElement> found = new ArrayList<IManageableElement>();
        for (Long objectID : objectIDs) {
            for (TWGManagedObject element : elements) {
                if (objectID != null && element.getObjectID() == objectID) {
                    found.add(element);
                }
            }
        }
        return found;
    }

    public synchronized List<IManageableElement> getByGUID(String guid) {
        List<IManageableElement> found = new ArrayList<IManageableElement>();
        for (TWGManagedObject element : elements) {
            if (guid != null && guid.equals(element.getResourceInstance().getResourceId())) {
                found.add(element);
            }
        }
        return found;
    }
}
