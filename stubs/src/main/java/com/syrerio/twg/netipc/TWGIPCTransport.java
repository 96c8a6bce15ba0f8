/*
 * Stand-in for the native agents' transport: the protocols it is given, each a UDP socket with a
 * daemon thread that receives datagrams; it makes addresses at the agents' port (the setting
 * twg.netipc.port, 14247 if none) and broadcasts licence checks on every protocol.
 */
package com.syrerio.twg.netipc;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Enumeration;
import java.util.Vector;

public class TWGIPCTransport {

    private final Vector<TWGIPCTransportProtocol> protocols = new Vector<TWGIPCTransportProtocol>();

    public TWGIPCTransport(TWGIPCTransportProtocol... protocols) {
        for (TWGIPCTransportProtocol protocol : protocols) {
            this.protocols.add(protocol);
            Thread receiver = new Thread(protocol::receive, "TWGIPCTransport " + protocol.getName());
            receiver.setDaemon(true);
            receiver.start();
        }
    }

    public Enumeration getProtocols() {
        return protocols.elements();
    }

    /** The address of the host named on the protocol named. */
    public TWGNetAddress GetAddressFromProtocolName(String protocolName, String address) throws TWGNetAddressException {
        for (TWGIPCTransportProtocol protocol : protocols) {
            if (protocol.getName().equals(protocolName)) {
                try {
                    return protocol.makeAddress(new InetSocketAddress(InetAddress.getByName(address), TWGDatagram.agentPort()));
                } catch (IOException e) {
                    throw new TWGNetAddressException("No address " + address + " on " + protocolName + ": " + e);
                }
            }
        }
        throw new TWGNetAddressException("No protocol " + protocolName);
    }

    /** Asks the managers on every protocol whether they hold any of these licence keys. */
    public void BroadcastLicenseCheck(long[] keyHashes) throws TWGIPCTransportException {
        for (TWGIPCTransportProtocol protocol : protocols) {
            try {
                TWGDatagram.broadcast(protocol.getDatagramSocket(), TWGDatagram.licenseCheck(false, keyHashes));
            } catch (IOException e) {
                throw new TWGIPCTransportException("Licence check broadcast on " + protocol.getName() + " failed: " + e);
            }
        }
    }

    /** Closes the protocols' sockets, which ends their receiving. */
    public void close() {
        for (TWGIPCTransportProtocol protocol : protocols) {
            protocol.getDatagramSocket().close();
        }
    }
}
