/*
 * Stand-in for the SNMP stack's v1 trap listener: takes each received v1 trap its filter lets through.
 */
package com.syrerio.snmp;

public interface TrapListener {

    void handle(SnmpTrap trap);
}
