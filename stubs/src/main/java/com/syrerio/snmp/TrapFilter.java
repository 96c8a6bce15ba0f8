/*
 * Stand-in for the SNMP stack's v1 trap filter: says whether a received v1 trap goes to its listener.
 */
package com.syrerio.snmp;

public interface TrapFilter {

    boolean filter(SnmpTrap trap);
}
