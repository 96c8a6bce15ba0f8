/*
 * Stand-in for the management server's access point status: the status of one access point
 * (by its access information), kept as given.
 */
package com.ibm.usmi.services.accesspoint;

import com.ibm.sysmgmt.resource.collection.ResourceCollectionStatus;

public class ServiceAccessPointStatus {

    private final String accessInfo;
    private final ResourceCollectionStatus status;

    public ServiceAccessPointStatus(String accessInfo, ResourceCollectionStatus status) {
        this.accessInfo = accessInfo;
        this.status = status;
    }
}
