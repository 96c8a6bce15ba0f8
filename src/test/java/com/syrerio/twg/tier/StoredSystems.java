package com.syrerio.twg.tier;

import static org.junit.Assert.assertNotNull;

import java.util.List;

import com.ibm.sysmgmt.resource.caching.ResourceCachingService;
import com.ibm.sysmgmt.resource.collection.Property;
import com.ibm.sysmgmt.resource.collection.RelationshipInstance;
import com.ibm.sysmgmt.resource.collection.ResourceCollection;
import com.ibm.sysmgmt.resource.collection.ResourceInstance;
import com.ibm.usmi.kernel.manageableelement.USMSManageableElementService;
import com.ibm.usmi.services.manageableelement.IManageableElement;

/** Systems and access points put in the started program's resource store, as discovery puts them. */
final class StoredSystems {

    /**
     * Only static helpers; never instantiated.
     */
    private StoredSystems() {
    }

    /** Puts an OperatingSystem resource in the store and waits (10 seconds at most) for the system the factory makes of it. */
    static TieredManagedObject add(ResourceCachingService store, ResourceInstance os) throws Exception {
        // The resource goes in as an OperatingSystem collection, as discovery stores it.
        ResourceCollection collection = new ResourceCollection();
        collection.addResourceInstance("OperatingSystem", os);
        store.updateResourceCollection(collection);
        TieredManagedObject system = null;
        // Polls every 20 ms and ends at the first system found, or after 10 seconds.
        for (long end = System.currentTimeMillis() + 10000; system == null && System.currentTimeMillis() < end; Thread.sleep(20)) {
            // The system is found by the resource's ID used as its GUID; the first one is taken.
            List<IManageableElement> found = USMSManageableElementService.getInstance().getByGUID(os.getResourceId());
            system = found.isEmpty() ? null : (TieredManagedObject) found.get(0);
        }
        // Fails the calling test when no system appeared in time.
        assertNotNull("the factory made a system of the resource", system);
        return system;
    }

    /** Puts an unlocked access point with these properties in the store, the system accessed via it. */
    static void addAccessPoint(ResourceCachingService store, TieredManagedObject system, Property... properties) throws Exception {
        ResourceInstance sap = new ResourceInstance("", null, "RemoteServiceAccessPoint");
        for (Property property : properties) {
            sap.setProperty(property);
        }
        // Set after the caller's properties.
        sap.setProperty(new Property("AccessState", "Unlocked", 1));
        ResourceCollection collection = new ResourceCollection();
        collection.addResourceInstance("RemoteServiceAccessPoint", sap);
        // The relationship runs from the system to the access point.
        RelationshipInstance accessedVia = new RelationshipInstance(null, "accessedVia");
        accessedVia.setSourceReference(system.getResourceReference());
        accessedVia.setTargetReference(sap);
        collection.addRelationshipInstance("accessedVia", accessedVia);
        // Access point and relationship go in one update.
        store.updateResourceCollection(collection);
    }
}
