/*
 * Stand-in for the agent-manager client library's HTTP client: instead of the network it asks the
 * agent manager stand-in at the URL's host and port. /AgentMgr/IPAddress answers the agent
 * manager's addresses, comma-separated; /AgentMgr/InstanceID its instance id. No agent manager
 * there gives CommunicationException, another path ServiceNotSupportedException.
 */
package com.ibm.tivoli.cas.client.proxy.internal;

import java.net.URL;
import java.util.Map;

import com.ibm.tivoli.cas.client.CommunicationException;
import com.ibm.tivoli.cas.client.ServiceNotSupportedException;
import com.ibm.tivoli.cas.client.manager.AgentManagerServer;

public class HTTPClientImpl {

    public String invoke(URL url, Map<String, String> headers, String body, int timeout)
        throws ServiceNotSupportedException, CommunicationException {
        AgentManagerServer server = AgentManagerServer.find(url.getHost(), url.getPort());
        if (server == null) {
            throw new CommunicationException("No agent manager at " + url);
        }
        if ("/AgentMgr/IPAddress".equals(url.getPath())) {
            return String.join(",", server.getAddresses());
        }
        if ("/AgentMgr/InstanceID".equals(url.getPath())) {
            return server.getInstanceId();
        }
        throw new ServiceNotSupportedException(url.getPath());
    }
}
