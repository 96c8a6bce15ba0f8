/*
 * Stand-in for the SNMP stack's v1 trap: agent address, time stamp, enterprise, generic and
 * specific trap numbers, community and bindings; carried as snmp4j's PDUv1.
 */
package com.syrerio.snmp;

import org.snmp4j.PDUv1;
import org.snmp4j.smi.IpAddress;

import com.syrerio.snmp.data.IPAddress;
import com.syrerio.snmp.data.OID;
import com.syrerio.snmp.data.TimeTicks;

public class SnmpTrap extends SnmpMetaPDU {

    public IPAddress agentAddr;
    public TimeTicks timeStamp;
    public OID enterprise;
    public int genericTrap;
    public int specificTrap;

    PDUv1 toPDU() {
        PDUv1 pdu = new PDUv1();
        pdu.setType(PDUv1.V1TRAP);
        pdu.setAgentAddress(new IpAddress(agentAddr.getIpAddress()));
        pdu.setTimestamp(timeStamp.value);
        pdu.setEnterprise(new org.snmp4j.smi.OID(enterprise.toString()));
        pdu.setGenericTrap(genericTrap);
        pdu.setSpecificTrap(specificTrap);
        copyTo(pdu);
        return pdu;
    }

    static SnmpTrap of(PDUv1 pdu, byte[] community) {
        SnmpTrap trap = new SnmpTrap();
        trap.agentAddr = new IPAddress(pdu.getAgentAddress().getInetAddress().getHostAddress());
        trap.timeStamp = new TimeTicks(pdu.getTimestamp());
        trap.enterprise = new OID(pdu.getEnterprise().toDottedString());
        trap.genericTrap = pdu.getGenericTrap();
        trap.specificTrap = pdu.getSpecificTrap();
        trap.communityString = new com.syrerio.snmp.data.OctetString(community);
        trap.copyFrom(pdu);
        return trap;
    }
}
