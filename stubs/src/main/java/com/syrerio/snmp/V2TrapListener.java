/*
 * Stand-in for the SNMP stack's v2c trap listener: takes each received v2c trap or inform its filter
 * lets through.
 */
package com.syrerio.snmp;

public interface V2TrapListener {

    void handle(SnmpV2PDU trap);
}
