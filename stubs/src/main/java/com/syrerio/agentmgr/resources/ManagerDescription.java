/*
 * Stand-in for the agent manager's description of a resource manager: its id, product and feature
 * names, kept as given.
 */
package com.syrerio.agentmgr.resources;

public class ManagerDescription {

    private String id;
    private String productName;
    private String featureName;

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

    @Override
    public String toString() {
        return id + " (" + productName + ", " + featureName + ")";
    }
}
