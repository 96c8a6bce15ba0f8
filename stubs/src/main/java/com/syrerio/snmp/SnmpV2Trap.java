/*
 * Stand-in for the SNMP stack's received v2c trap or inform (operation 6 or 5): the PDU with the
 * sender's address and port.
 */
package com.syrerio.snmp;

import com.syrerio.snmp.data.IPAddress;

public class SnmpV2Trap extends SnmpV2PDU {

    public IPAddress senderAddr;
    public int senderPort;
}
