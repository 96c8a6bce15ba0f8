/*
 * Stand-in for the SNMP stack's IP address value: the address as dotted text.
 */
package com.syrerio.snmp.data;

public class IPAddress {

    private final String address;

    public IPAddress(String address) {
        this.address = address;
    }

    public String getIpAddress() {
        return address;
    }

    public String toString() {
        return address;
    }
}
