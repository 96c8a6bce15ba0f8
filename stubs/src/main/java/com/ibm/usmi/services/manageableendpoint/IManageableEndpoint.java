/*
 * Stand-in for the management server's manageable end point: a manageable element that the server reaches over the network.
 */
package com.ibm.usmi.services.manageableendpoint;

import com.ibm.usmi.services.manageableelement.IManageableElement;

public interface IManageableEndpoint extends IManageableElement {
}
