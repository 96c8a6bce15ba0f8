/*
 * Stand-in for the server's end point helper: of the access points given, those whose AccessInfo
 * names the address as its host (or whose IPAddress is the address); the flag is not used here.
 */
package com.ibm.usmi.kernel.manageableendpoint;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import com.ibm.sysmgmt.resource.collection.Property;
import com.ibm.sysmgmt.resource.collection.ResourceInstance;

public class DefaultSAPManageableEndpoint {

    public static Collection<ResourceInstance> getServiceAccessPointsForIP(String address, List<ResourceInstance> saps,
        boolean flag) {
        List<ResourceInstance> found = new ArrayList<ResourceInstance>();
        for (ResourceInstance sap : saps) {
            Property accessInfo = sap.getProperty("AccessInfo");
            Property ip = sap.getProperty("IPAddress");
            String host = null;
            try {
                host = accessInfo == null ? null : new URI(accessInfo.getValue()).getHost();
            } catch (Exception e) {
                // not a URI: no host
            }
            if (address != null && (address.equals(host) || (ip != null && address.equals(ip.getValue())))) {
                found.add(sap);
            }
        }
        return found;
    }
}
