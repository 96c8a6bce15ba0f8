/*
 * Stand-in for the management server's manageable end point: a manageable component that the server reaches over the network,
 * which it can query and whose access it can revoke.
 */
package com.ibm.usmi.services.manageableendpoint;

import com.ibm.usmi.services.IActionListener;
import com.ibm.usmi.services.discovery.IExtendedDiscoveryStatusListener;
import com.ibm.usmi.services.manageablecomponent.IManageableComponent;

public interface IManageableEndpoint extends IManageableComponent {

    void query(int level, String requestId, IExtendedDiscoveryStatusListener listener);

    void revokeAccess(String requestId, IActionListener listener);
}
