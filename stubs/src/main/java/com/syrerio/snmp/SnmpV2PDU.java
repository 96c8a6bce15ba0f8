/*
 * Stand-in for the SNMP stack's v2c PDU: the v1 PDU with the get-bulk counts.
 */
package com.syrerio.snmp;

import org.snmp4j.PDU;

public class SnmpV2PDU extends SnmpPDU {

    public int maxRepetitions;
    public int nonRepeaters;

    SnmpPDU newReply() {
        return new SnmpV2PDU();
    }

    PDU toPDU() {
        PDU pdu = super.toPDU();
        if (pdu.getType() == PDU.GETBULK) {
            pdu.setMaxRepetitions(maxRepetitions);
            pdu.setNonRepeaters(nonRepeaters);
        }
        return pdu;
    }
}
