/*
 * Stand-in for the SNMP stack's trap receiver callback that decides whether a received v2c trap or inform is handed to its listener.
 */
package com.syrerio.snmp;

public interface V2TrapFilter {

    boolean filter(SnmpV2PDU trap);
}
