/*
 * Stand-in for the management server's discovery service: it keeps the protocols it is given and
 * each discovery it is asked to start (ranges, resource types, protocols), in order; nothing is
 * discovered.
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

    private final List<DiscoveryProtocol> protocols = new ArrayList<DiscoveryProtocol>();
    private final List<Request> requests = new ArrayList<Request>();

    public synchronized void addDiscoveryProtocol(DiscoveryProtocol protocol) {
        protocols.add(protocol);
    }

    public synchronized DiscoveryProtocol[] getDiscoveryProtocols() {
        return protocols.toArray(new DiscoveryProtocol[protocols.size()]);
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
