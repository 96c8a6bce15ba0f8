/*
 * Stand-in for one protocol of the native agents' transport: a name and a UDP socket; it keeps
 * the addresses made on it and hands each datagram it receives to TWGDatagram.
 */
package com.syrerio.twg.netipc;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;

import com.syrerio.twg.log.TWGRas;

public class TWGIPCTransportProtocol {

    private final String name;
    private final DatagramSocket socket;
    private final Hashtable<String, TWGNetAddress> addresses = new Hashtable<String, TWGNetAddress>();

    public TWGIPCTransportProtocol(String name, DatagramSocket socket) {
        this.name = name;
        this.socket = socket;
    }

    public String getName() {
        return name;
    }

    public DatagramSocket getDatagramSocket() {
        return socket;
    }

    /** The addresses made on this protocol. */
    public Enumeration getAddresses() {
        return addresses.elements();
    }

    /** The address of a host at the agents' port, kept as one of this protocol's addresses. */
    TWGNetAddress makeAddress(InetSocketAddress at) {
        TWGNetAddress address = new TWGIPAddress(this, at);
        addresses.put(address.toString(), address);
        return address;
    }

    /** Receives datagrams until the socket is closed. */
    void receive() {
        byte[] buf = new byte[65536];
        while (!socket.isClosed()) {
            DatagramPacket packet = new DatagramPacket(buf, buf.length);
            try {
                socket.receive(packet);
            } catch (IOException e) {
                if (!socket.isClosed()) {
                    TWGRas.error(64L, "Receiving on " + name + " failed", e);
                }
                continue;
            }
            byte[] datagram = Arrays.copyOf(buf, packet.getLength());
            TWGDatagram.process(datagram, datagram.length,
                new TWGIPAddress(this, (InetSocketAddress) packet.getSocketAddress()));
        }
    }
}
