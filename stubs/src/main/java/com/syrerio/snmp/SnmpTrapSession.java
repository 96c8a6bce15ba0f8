/*
 * Stand-in for the SNMP stack's notification session to one receiver: sends v1 traps, v2c traps,
 * informs (waiting for their acknowledgement) and responses through snmp4j over UDP, each with the
 * PDU's community.
 */
package com.syrerio.snmp;

import java.io.IOException;
import java.net.InetAddress;

import org.snmp4j.CommunityTarget;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.UdpAddress;

public class SnmpTrapSession {

    private final Snmp snmp;
    private final UdpAddress address;

    private SnmpTrapSession(InetAddress host, int port) throws SnmpSocketException {
        snmp = SnmpSession.open(null);
        address = new UdpAddress(host, port);
    }

    public static SnmpTrapSession open(String host, int port) throws SnmpUnknownHostException, SnmpSocketException {
        return new SnmpTrapSession(SnmpSession.resolve(host), port);
    }

    public void send(SnmpTrap trap) throws SnmpEncodeException, IOException {
        send(trap.toPDU(), trap, SnmpConstants.version1);
    }

    public void sendTrapOrInform(SnmpTrap trap) throws SnmpEncodeException, IOException {
        send(trap);
    }

    public void sendTrapOrInform(SnmpV2PDU pdu) throws SnmpEncodeException, IOException {
        send(pdu.toPDU(), pdu, SnmpConstants.version2c);
    }

    private void send(PDU pdu, SnmpMetaPDU from, int version) throws SnmpEncodeException, IOException {
        if (from.communityString == null) {
            throw new SnmpEncodeException("no community");
        }
        CommunityTarget<UdpAddress> target = new CommunityTarget<UdpAddress>(address, new org.snmp4j.smi.OctetString(from.communityString.value));
        target.setVersion(version);
        snmp.send(pdu, target);
    }

    public void close() throws IOException {
        snmp.close();
    }
}
