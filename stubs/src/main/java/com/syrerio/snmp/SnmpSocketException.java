/*
 * Stand-in for the SNMP stack's exception for a UDP socket that cannot be opened: carries a message.
 */
package com.syrerio.snmp;

public class SnmpSocketException extends java.net.SocketException {

    public SnmpSocketException(String message) {
        super(message);
    }
}
