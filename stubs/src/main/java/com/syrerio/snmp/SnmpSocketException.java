/*
 * Stand-in for the SNMP stack's exception for a socket that cannot be opened.
 */
package com.syrerio.snmp;

public class SnmpSocketException extends java.net.SocketException {

    public SnmpSocketException(String message) {
        super(message);
    }
}
