/*
 * Stand-in for the management server's discovery integrator: it applies each collection of
 * discovered resources and relationships to the resource store (BaseResourceCachingService).
 */
package com.ibm.usmi.kernel.discovery.integrator;

import com.ibm.sysmgmt.resource.caching.BaseResourceCachingService;
import com.ibm.sysmgmt.resource.caching.ResourceCachingException;
import com.ibm.sysmgmt.resource.collection.ResourceCollection;
import com.ibm.usmi.services.discovery.BasicDiscoveryModuleAttributes;
import com.ibm.usmi.services.discovery.integrator.DiscoveryIntegratorException;

public class USMSDiscoveryIntegratorService {

    private static final USMSDiscoveryIntegratorService INSTANCE = new USMSDiscoveryIntegratorService();

    public static USMSDiscoveryIntegratorService getInstance() {
        return INSTANCE;
    }

    /** Adds what the module discovered to the resource store. */
    public void integrateData(BasicDiscoveryModuleAttributes attributes, ResourceCollection collection)
            throws DiscoveryIntegratorException {
        try {
            BaseResourceCachingService.getInstance().updateResourceCollection(collection);
        } catch (ResourceCachingException e) {
            throw new DiscoveryIntegratorException("Cannot integrate what " + attributes + " discovered", e);
        }
    }
}
