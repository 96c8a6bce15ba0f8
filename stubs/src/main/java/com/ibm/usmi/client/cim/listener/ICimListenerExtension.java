/*
 * Stand-in for the server's CIM listener extension interface: an extension of the listener host
 * that may ignore an indication, type it, and name the object id of the endpoint it came from.
 */
package com.ibm.usmi.client.cim.listener;

import javax.cim.CIMInstance;

public interface ICimListenerExtension {

    boolean isIgnored(CIMInstance indication, String url);

    String getTypeString(CIMInstance indication, String url);

    long getOid(CIMInstance indication, String url, String uid);
}
