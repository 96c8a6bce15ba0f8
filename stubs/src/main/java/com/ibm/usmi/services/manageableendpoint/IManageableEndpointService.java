/*
 * Stand-in for the management server's manageable end point service: the end points it knows.
 */
package com.ibm.usmi.services.manageableendpoint;

import java.util.List;

public interface IManageableEndpointService {

    List<IManageableEndpoint> getAll();
}
