/*
 * Stand-in for the native agents' network address: an address on one protocol of the transport,
 * written "<protocol>::<address>".
 */
package com.syrerio.twg.netipc;

import java.net.SocketAddress;

public abstract class TWGNetAddress {

    private final TWGIPCTransportProtocol protocol;

    protected TWGNetAddress(TWGIPCTransportProtocol protocol) {
        this.protocol = protocol;
    }

    public String getProtocolName() {
        return protocol.getName();
    }

    public abstract String getAddressName();

    /** Where datagrams to this address go. */
    abstract SocketAddress getSocketAddress();

    TWGIPCTransportProtocol getProtocol() {
        return protocol;
    }

    public String toString() {
        return getProtocolName() + "::" + getAddressName();
    }
}
