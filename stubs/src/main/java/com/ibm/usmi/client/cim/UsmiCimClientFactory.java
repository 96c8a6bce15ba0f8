/*
 * Stand-in for the server's CIM client factory: hands out clients to the in-memory CIM servers
 * that a caller made known under an access point URL or an endpoint's object id (null for one it
 * does not know); each client presents this management server's certificate. Server registers
 * the one instance as IUsmiCimClientFactory.
 */
package com.ibm.usmi.client.cim;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class UsmiCimClientFactory implements IUsmiCimClientFactory {

    /** The certificate that this management server presents to the CIM servers. */
    public static final String CERTIFICATE = "management server certificate";

    private static final UsmiCimClientFactory INSTANCE = new UsmiCimClientFactory();

    private final Map<String, CimServer> servers = new ConcurrentHashMap<String, CimServer>();

    public static UsmiCimClientFactory getInstance() {
        return INSTANCE;
    }

    /** Makes the CIM server reachable under an access point URL or an endpoint's object id. */
    public void putServer(String accessInfoOrEndpointId, CimServer server) {
        servers.put(accessInfoOrEndpointId, server);
    }

    public CimServer getServer(String accessInfoOrEndpointId) {
        return accessInfoOrEndpointId == null ? null : servers.get(accessInfoOrEndpointId);
    }

    public IUsmiCimClient getClientByAccessPoint(String accessInfo) {
        CimServer server = getServer(accessInfo);
        return server == null ? null : new UsmiCimClient(server, CERTIFICATE);
    }

    public IUsmiCimClient getClientByEndpoint(String endpointId) {
        return getClientByAccessPoint(endpointId);
    }
}
