/*
 * Stand-in for the SNMP stack's trap receiver callback that takes a received v2c trap or inform.
 */
package com.syrerio.snmp;

public interface V2TrapListener {

    void handle(SnmpV2PDU trap);
}
