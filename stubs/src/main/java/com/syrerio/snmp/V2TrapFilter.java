/*
 * Stand-in for the SNMP stack's v2c trap filter: says whether a received v2c trap or inform goes to its
 * listener.
 */
package com.syrerio.snmp;

public interface V2TrapFilter {

    boolean filter(SnmpV2PDU trap);
}
