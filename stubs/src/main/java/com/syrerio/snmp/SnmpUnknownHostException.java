/*
 * Stand-in for the SNMP stack's exception for a host name that does not resolve: carries the name.
 */
package com.syrerio.snmp;

public class SnmpUnknownHostException extends Exception {

    public SnmpUnknownHostException(String message) {
        super(message);
    }
}
