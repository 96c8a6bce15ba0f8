/*
 * Stand-in for the management server's manageable end point service: every resource of the
 * resource store is an end point.
 */
package com.ibm.usmi.kernel.services;

import java.util.ArrayList;
import java.util.List;

import com.ibm.sysmgmt.resource.caching.BaseResourceCachingService;
import com.ibm.sysmgmt.resource.caching.ResourceCachingException;
import com.ibm.sysmgmt.resource.collection.ResourceListCriteria;
import com.ibm.usmi.services.manageableendpoint.IManageableEndpoint;
import com.ibm.usmi.services.manageableendpoint.IManageableEndpointService;

public class ManageableEndpointService implements IManageableEndpointService {

    public List<IManageableEndpoint> getAll() {
        try {
            return new ArrayList<IManageableEndpoint>(
                ManageableElement.of(BaseResourceCachingService.getInstance().getResources(new ResourceListCriteria(null))));
        } catch (ResourceCachingException e) {
            throw new IllegalStateException(e);
        }
    }
}
