/*
 * Stand-in for the SNMP stack's v1 request and response PDU: request correlator, operation (0 get,
 * 1 get-next, 2 response, 3 set, 4 get-bulk, 5 inform, 6 trap), error status and index; error
 * status 100 marks a request that timed out. Converted to and from snmp4j's PDU.
 */
package com.syrerio.snmp;

import org.snmp4j.PDU;

public class SnmpPDU extends SnmpMetaPDU {

    /** The error status the stack gives a request that got no answer. */
    public static final int TIMEOUT = 100;

    private static final int[] TYPES = { PDU.GET, PDU.GETNEXT, PDU.RESPONSE, PDU.SET, PDU.GETBULK, PDU.INFORM, PDU.TRAP };

    public int correlator;
    public int operation;
    public int errorStatus;
    public int errorIndex;

    public String getOperationString() {
        return PDU.getTypeString(TYPES[operation]);
    }

    public String getErrorStatusString() {
        return getErrorStatusString(errorStatus);
    }

    public static String getErrorStatusString(int status) {
        return status == TIMEOUT ? "Timeout" : PDU.toErrorStatusText(status);
    }

    /** An empty PDU of this kind, for the answer to this one. */
    SnmpPDU newReply() {
        return new SnmpPDU();
    }

    /** The snmp4j PDU of this kind; v1 and v2c use the plain PDU. */
    PDU newPDU() {
        return new PDU();
    }

    PDU toPDU() {
        PDU pdu = newPDU();
        pdu.setType(TYPES[operation]);
        pdu.setRequestID(new org.snmp4j.smi.Integer32(correlator));
        copyTo(pdu);
        return pdu;
    }

    /** The answer to this request from an snmp4j response, or a timeout when there is none. */
    SnmpPDU reply(PDU response) {
        SnmpPDU reply = newReply();
        reply.correlator = correlator;
        reply.operation = 2;
        if (response == null) {
            reply.errorStatus = TIMEOUT;
        } else {
            reply.errorStatus = response.getErrorStatus();
            reply.errorIndex = response.getErrorIndex();
            reply.copyFrom(response);
        }
        return reply;
    }

    static int operationOf(int type) {
        for (int i = 0; i < TYPES.length; i++) {
            if (TYPES[i] == type) {
                return i;
            }
        }
        return -1;
    }
}
