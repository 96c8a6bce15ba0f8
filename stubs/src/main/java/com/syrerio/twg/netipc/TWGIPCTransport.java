/*
 * Stand-in for the native agents' transport: the protocols it is given, each a UDP socket with a
 * daemon thread that receives datagrams; it makes addresses at the agents' port (the setting
 * twg.netipc.port, 14247 if none), broadcasts licence checks on every protocol and sends discovery
 * requests to the addresses asked for. The transport made last is the engine's shared one.
 */
package com.syrerio.twg.netipc;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Enumeration;
import java.util.Vector;

public class TWGIPCTransport {

    private static volatile TWGIPCTransport shared;

    private final Vector<TWGIPCTransportProtocol> protocols = new Vector<TWGIPCTransportProtocol>();

    public TWGIPCTransport(TWGIPCTransportProtocol... protocols) {
        shared = this;
        for (TWGIPCTransportProtocol protocol : protocols) {
            this.protocols.add(protocol);
            Thread receiver = new Thread(protocol::receive, "TWGIPCTransport " + protocol.getName());
            receiver.setDaemon(true);
            receiver.start();
        }
    }

    /** The engine's transport, or null if none was made. */
    public static TWGIPCTransport getSharedTransport() {
        return shared;
    }

    public Enumeration getProtocols() {
        return protocols.elements();
    }

    public String[] getProtocolNames() {
        String[] names = new String[protocols.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = protocols.get(i).getName();
        }
        return names;
    }

    /** Sends a discovery request to each address on every protocol. */
    public void UnicastDiscovery(String[] addresses) throws TWGIPCTransportException {
        for (TWGIPCTransportProtocol protocol : protocols) {
            for (String address : addresses) {
                try {
                    TWGDatagram.SendDiscoveryRequest(
                        protocol.makeAddress(new InetSocketAddress(InetAddress.getByName(address), TWGDatagram.agentPort())));
                } catch (IOException e) {
                    throw new TWGIPCTransportException("Discovery of " + address + " on " + protocol.getName() + " failed: " + e);
                }
            }
        }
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
