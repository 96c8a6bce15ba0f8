/*
 * Stand-in for the SNMP stack's exception for an error encoding a PDU.
 */
package com.syrerio.snmp;

public class SnmpEncodeException extends Exception {

    public SnmpEncodeException(String message) {
        super(message);
    }
}
