package com.ibm.usmi.services.discovery;

import com.ibm.sysmgmt.resource.collection.ResourceCollectionStatus;

/**
 * Is told how an extended discovery progresses.
 */
public interface IExtendedDiscoveryStatusListener
{
    /** The discovery ended with this status. */
    public void discoveryComplete(String discoveryIdentifier, ResourceCollectionStatus status);
}
