/*
 * Stand-in for the management server's manageable end point: a manageable component that the server reaches over the network.
 */
package com.ibm.usmi.services.manageableendpoint;

import com.ibm.usmi.services.manageablecomponent.IManageableComponent;

public interface IManageableEndpoint extends IManageableComponent {
}
