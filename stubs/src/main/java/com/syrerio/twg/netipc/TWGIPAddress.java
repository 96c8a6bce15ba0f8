/*
 * Stand-in for the native agents' IP address: an IP address and UDP port on one protocol of the
 * transport.
 */
package com.syrerio.twg.netipc;

import java.net.InetSocketAddress;
import java.net.SocketAddress;

public class TWGIPAddress extends TWGNetAddress {

    private final InetSocketAddress address;

    TWGIPAddress(TWGIPCTransportProtocol protocol, InetSocketAddress address) {
        super(protocol);
        this.address = address;
    }

    public String getAddressName() {
        return address.getAddress().getHostAddress();
    }

    public int getPort() {
        return address.getPort();
    }

    SocketAddress getSocketAddress() {
        return address;
    }
}
