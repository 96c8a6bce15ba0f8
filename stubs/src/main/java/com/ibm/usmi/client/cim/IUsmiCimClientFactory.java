/*
 * Stand-in for the server's CIM client factory: opens a CIM client to a managed system named by
 * its access point URL or its endpoint's object id; UsmiCimClientFactory is the one Server
 * registers.
 */
package com.ibm.usmi.client.cim;

public interface IUsmiCimClientFactory {

    IUsmiCimClient getClientByAccessPoint(String accessInfo) throws Exception;

    IUsmiCimClient getClientByEndpoint(String endpointId) throws Exception;
}
