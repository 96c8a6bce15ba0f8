/*
 * Stand-in for the SNMP stack's trap receiver callback that decides whether a received v1 trap is handed to its listener.
 */
package com.syrerio.snmp;

public interface TrapFilter {

    boolean filter(SnmpTrap trap);
}
