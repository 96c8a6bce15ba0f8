/*
 * Stand-in for the agent manager's description of a resource manager: its id, product and feature
 * names and owner, kept as given.
 */
package com.syrerio.agentmgr.resources;

public class ManagerDescription {

    private String id;
    private String productName;
    private String featureName;
    private String ownerName;

    public String getID() {
        return id;
    }

    public void setID(String id) {
        this.id = id;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setFeatureName(String featureName) {
        this.featureName = featureName;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    @Override
    public String toString() {
        return id + " (" + productName + ", " + featureName + ", " + ownerName + ")";
    }
}
