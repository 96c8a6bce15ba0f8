/*
 * Stand-in for the SNMP stack's trap receiver callback that takes a received v1 trap.
 */
package com.syrerio.snmp;

public interface TrapListener {

    void handle(SnmpTrap trap);
}
