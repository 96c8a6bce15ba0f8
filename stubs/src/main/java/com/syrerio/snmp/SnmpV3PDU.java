/*
 * Stand-in for the SNMP stack's v3 PDU: the v2c PDU with the context engine ID of the answer;
 * carried as snmp4j's ScopedPDU.
 */
package com.syrerio.snmp;

import org.snmp4j.PDU;
import org.snmp4j.ScopedPDU;

import com.syrerio.snmp.data.OctetString;

public class SnmpV3PDU extends SnmpV2PDU {

    public OctetString contextEngineID;

    OctetString contextName;

    SnmpPDU newReply() {
        return new SnmpV3PDU();
    }

    PDU newPDU() {
        ScopedPDU pdu = new ScopedPDU();
        if (contextEngineID != null && contextEngineID.value.length > 0) {
            pdu.setContextEngineID(new org.snmp4j.smi.OctetString(contextEngineID.value));
        }
        if (contextName != null) {
            pdu.setContextName(new org.snmp4j.smi.OctetString(contextName.value));
        }
        return pdu;
    }

    SnmpPDU reply(PDU response) {
        SnmpV3PDU reply = (SnmpV3PDU) super.reply(response);
        if (response instanceof ScopedPDU) {
            reply.contextEngineID = new OctetString(((ScopedPDU) response).getContextEngineID().getValue());
        }
        return reply;
    }
}
