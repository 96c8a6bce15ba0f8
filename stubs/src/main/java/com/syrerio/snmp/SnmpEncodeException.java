/*
 * Stand-in for the SNMP stack's exception for a PDU that cannot be sent: carries a message.
 */
package com.syrerio.snmp;

public class SnmpEncodeException extends Exception {

    public SnmpEncodeException(String message) {
        super(message);
    }
}
