/*
 * Stand-in for the management server's discovery service: it holds the server's agent-manager
 * discovery protocol ("AgentManagerDiscovery") and keeps each discovery it is asked to start
 * (ranges, resource types, protocols), in order; nothing is discovered.
 */
package com.ibm.usmi.kernel.discovery;

import java.util.ArrayList;
import java.util.List;

import com.ibm.usmi.services.discovery.DiscoveryProtocol;
import com.ibm.usmi.services.discovery.IDiscoveryService;
import com.ibm.usmi.services.discovery.IDiscoveryStatusListener;

public class DiscoveryService implements IDiscoveryService {

    /** One discovery asked for. */
    public static class Request {
        public final String[] ranges;
        public final String[] resourceTypes;
        public final DiscoveryProtocol[] protocols;

        Request(String[] ranges, String[] resourceTypes, DiscoveryProtocol[] protocols) {
            this.ranges = ranges;
            this.resourceTypes = resourceTypes;
            this.protocols = protocols;
        }
    }

    private final DiscoveryProtocol[] protocols = {new DiscoveryProtocol("AgentManagerDiscovery")};
    private final List<Request> requests = new ArrayList<Request>();

    public DiscoveryProtocol[] getDiscoveryProtocols() {
        return protocols.clone();
    }

    public synchronized void discover(String[] ranges, String[] resourceTypes, DiscoveryProtocol[] protocols,
        IDiscoveryStatusListener listener) {
        requests.add(new Request(ranges, resourceTypes, protocols));
        notifyAll();
    }

    public synchronized List<Request> getRequests() {
        return new ArrayList<Request>(requests);
    }
}
