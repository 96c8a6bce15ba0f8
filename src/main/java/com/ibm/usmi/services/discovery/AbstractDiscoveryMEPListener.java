package com.ibm.usmi.services.discovery;

import com.ibm.usmi.services.manageableendpoint.IManageableEndpoint;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class AbstractDiscoveryMEPListener implements Comparable<AbstractDiscoveryMEPListener> {

    /**
     * Constant for COPYRIGHT
     */
    public static final String COPYRIGHT = "\n\nLicensed Materials - Property of IBM\n\n"
            + "(C) Copyright IBM Corp. 2010, 2010 All Rights Reserved.\n\n"
            + "US Government Users Restricted Rights - Use, duplication or\n"
            + "disclosure restricted by GSA ADP Schedule Contract with\n" + "IBM Corp.\n\n\n";

    private Integer id;
    private boolean deferQuery = false;

    private String resourceType;

    private List<String> profileIDs;

    private Set<String> ipAddresses;

    private List<BasicDiscoveryModuleAttributes> atttributes;

    /**
     * Constructor for AbstractDiscoveryMEPListener
     */
    public AbstractDiscoveryMEPListener() {
        // The id stays null until setId is called, so compareTo cannot be used before then.
        id = null;
        // reset() replaces null collections with empty ones, so the getters never return null
        // after construction.
        this.reset();
    }

    /**
     * Method to reset the listener
     */
    public void reset() {
        // Passing null makes each setter install a new empty collection rather than keep a null
        // field.
        setProfileIDs(null);
        setIpAddresses(null);
        setAtttributes(null);
        // "System" is the resource type a freshly constructed or reset listener reports.
        setResourceType("System");
    }

    /**
     * Method to set the ID
     * 
     * @param id
     */
    public void setId(Integer id) {
        this.id = id;
    }

    /**
     * Method to return the ID
     * 
     * @return id
     */
    public Integer getId() {
        return id;
    }

    /**
     * Method to set the list of profile IDs
     * 
     * @param profileIDs
     *            list of profile IDs
     */
    public void setProfileIDs(List<String> profileIDs) {
        // A caller-supplied list is stored as given, so later changes the caller makes to it show
        // through here.
        this.profileIDs = profileIDs == null ? new ArrayList<String>() : profileIDs;
    }

    /**
     * Method to return list of profile IDs
     * 
     * @return List of Profile IDs
     */
    public List<String> getProfileIDs() {
        return profileIDs;
    }

    /**
     * Method to set the set of IP Addresses
     * 
     * @param ipAddresses
     *            set of IP Addresses
     */
    public void setIpAddresses(Set<String> ipAddresses) {
        // A null argument yields an empty HashSet, so getIpAddresses never returns null.
        this.ipAddresses = ipAddresses == null ? new HashSet<String>() : ipAddresses;
    }

    /**
     * Method to return set of IP Addresses
     * 
     * @return Set of IP Addresses
     */
    public Set<String> getIpAddresses() {
        return ipAddresses;
    }

    /**
     * Method to set the list of attributes
     * 
     * @param atttributes
     *            list of attributes
     */
    public void setAtttributes(List<BasicDiscoveryModuleAttributes> atttributes) {
        // A null argument yields an empty list, so getAtttributes never returns null.
        this.atttributes = atttributes == null ? new ArrayList<BasicDiscoveryModuleAttributes>() : atttributes;
    }

    /**
     * Method to return the list of attributes
     * 
     * @return List of attributes
     */
    public List<BasicDiscoveryModuleAttributes> getAtttributes() {
        return atttributes;
    }

    /**
     * Method to return resource type
     * 
     * @return resource type
     */
    public String getResourceType() {
        return resourceType;
    }

    /**
     * Method to set resource type
     * 
     * @param resourceType
     *            is resource type
     */
    public void setResourceType(String resourceType) {
        this.resourceType = resourceType;
    }

    /**
     * Method to return deferQuery
     * 
     * @return deferQuery
     */
    public boolean getDeferQuery() {
        return deferQuery;
    }

    /**
     * Method to set deferQuery
     * 
     * @param deferQuery
     *            whether the query is deferred
     */
    public void setDeferQuery(boolean deferQuery) {
        this.deferQuery = deferQuery;
    }

    /**
     * This method is used to notify whenever an MEP is created as the result of
     * a different process
     */
    abstract public void notifyMEPCreated(IManageableEndpoint mep, boolean isSingleton);

    /**
     * This method is used to notify when multiple MEPs are created as the
     * result of a different process
     */
    abstract public void notifyMEPsCreated(List<IManageableEndpoint> mep, boolean areSingletons);

    /**
     * This method is used to notify whenever an MEP is changed as the result of
     * the collection process
     */
    abstract public void notifyMEPChanged(IManageableEndpoint oldMep, String[] newMep);

    /**
     * This method is used to notify when a MEP has been removed from the system
     */
    abstract public void notifyMepRemoved(IManageableEndpoint mep);

    /**
     * This abstract method returns a string.
     */
    @Override
    abstract public String toString();

    /**
     * This method is used to compare two AbstractDiscoveryMEPListener based on
     * ids.
     */
    public int compareTo(AbstractDiscoveryMEPListener that) {
        // Ordering is by id only; Integer.valueOf unboxes this id, so a null id on this side
        // throws NullPointerException, and a null id on the other side also throws.
        return (Integer.valueOf(this.getId())).compareTo(that.getId());
    }
}
