/*
 * Stand-in for the resource store's collection status: the outcome of a collection update or query.
 */
package com.ibm.sysmgmt.resource.collection;

public class ResourceCollectionStatus {

    private int overallStatus;

    public int getOverallStatus() {
        return overallStatus;
    }

    public void setOverallStatus(int overallStatus) {
        this.overallStatus = overallStatus;
    }
}
