/*
 * Stand-in for the server's service access point interface: a protocol's way to query a managed
 * system at a level, sign in to it (request access) and sign out (revoke access), with the
 * protocol's weights, default port and properties.
 */
package com.ibm.usmi.services.accesspoint;

import java.util.List;
import java.util.Locale;

import com.ibm.sysmgmt.resource.collection.Property;
import com.ibm.sysmgmt.resource.collection.ResourceCollectionCriteria;
import com.ibm.sysmgmt.resource.collection.ResourceCollectionStatus;
import com.ibm.sysmgmt.utils.PropertyHintList;
import com.ibm.usmi.services.discovery.IExtendedDiscoveryStatusListener;

public interface IServiceAccessPoint {

    String getProtocol();

    int getWeighting(int weightType);

    ResourceCollectionStatus query(String accessInfo, int level, PropertyHintList propertyList);

    void query(ResourceCollectionCriteria criteria, String reqID, IExtendedDiscoveryStatusListener listener);

    int requestAccess(String accessInfo, String uid, String pwd, PropertyHintList propertyList);

    int revokeAccess(String accessInfo);

    int getDefaultPort();

    List<Property> getProperties(List<String> IDs, Locale locale);

    Property getProperty(String propID, Locale locale);

    List<String> getPropertyIDList();
}
