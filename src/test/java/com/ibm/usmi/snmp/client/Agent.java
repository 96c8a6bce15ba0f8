/*
 * Holds a sorted OID-to-value map that the constructor fills with system, interface and address
 * rows before binding to a free loopback UDP port. processPdu serves get and get-next from that
 * map, and close stops the listener. Tests in this package read and change the package-visible mib
 * directly, for example by removing a row and putting it back. Any change then shows in the next
 * answer.
 */
package com.ibm.usmi.snmp.client;

import java.io.Closeable;
import java.io.IOException;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Map;
import java.util.TreeMap;

import org.snmp4j.CommandResponder;
import org.snmp4j.CommandResponderEvent;
import org.snmp4j.MessageDispatcherImpl;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.mp.MPv1;
import org.snmp4j.mp.MPv2c;
import org.snmp4j.mp.MPv3;
import org.snmp4j.mp.StatusInformation;
import org.snmp4j.security.AuthSHA;
import org.snmp4j.security.PrivAES128;
import org.snmp4j.security.SecurityProtocols;
import org.snmp4j.security.USM;
import org.snmp4j.security.UsmUser;
import org.snmp4j.smi.Address;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.IpAddress;
import org.snmp4j.smi.Null;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.TimeTicks;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

/**
 * A small SNMP agent on 127.0.0.1 for the tests, built with snmp4j: it answers get and get-next
 * from its MIB (the system group, two interfaces and their addresses) for one community (v1, v2c)
 * and one v3 user with SHA authentication and AES privacy; requests with another community get no
 * answer.
 */
public class Agent implements CommandResponder, Closeable {

    public static final String SYS_DESCR = "Test switch, snmp4j agent";
    public static final String SYS_NAME = "switch-one";
    public static final String V3_USER = "tester";
    public static final String V3_AUTH = "authpass123";
    public static final String V3_PRIV = "privpass123";

    public final int port;
    private final String community;
    private final Snmp snmp;
    /**
     * The TreeMap keeps OIDs in snmp4j's OID order, which get-next relies on through higherEntry.
     */
    final TreeMap<OID, Variable> mib = new TreeMap<OID, Variable>();

    public Agent(String community) throws IOException {
        this.community = community;
        mib.put(new OID("1.3.6.1.2.1.1.1.0"), new OctetString(SYS_DESCR));
        mib.put(new OID("1.3.6.1.2.1.1.2.0"), new OID("1.3.6.1.4.1.9999.1"));
        mib.put(new OID("1.3.6.1.2.1.1.3.0"), new TimeTicks(4242));
        mib.put(new OID("1.3.6.1.2.1.1.4.0"), new OctetString("netops"));
        mib.put(new OID("1.3.6.1.2.1.1.5.0"), new OctetString(SYS_NAME));
        mib.put(new OID("1.3.6.1.2.1.1.6.0"), new OctetString("rack 7"));
        // Holds the type value of each interface, indexed by ifIndex - 1.
        int[] types = { 24, 6, 6 };
        // Each of the three interfaces gets columns 3, 6 and 7 under 1.3.6.1.2.1.2.2.1, indexed by
        // ifIndex.
        for (int ifIndex = 1; ifIndex <= 3; ifIndex++) {
            mib.put(new OID("1.3.6.1.2.1.2.2.1.3." + ifIndex), new Integer32(types[ifIndex - 1]));
            // The six bytes differ only in the last one, which is the ifIndex, so interface 2 ends
            // in 2.
            mib.put(new OID("1.3.6.1.2.1.2.2.1.6." + ifIndex), new OctetString(new byte[] { 0, 0x1a, 0x2b, 0x3c, 0x4d, (byte) ifIndex }));
            mib.put(new OID("1.3.6.1.2.1.2.2.1.7." + ifIndex), new Integer32(1));
        }
        address("127.0.0.1", 1, "255.0.0.0");
        address("10.1.2.3", 2, "255.255.255.0");
        address("192.0.2.7", 3, "255.255.0.0");

        port = freePort();
        // The USM gets a freshly created local engine ID. The v3 user registered next has SHA
        // authentication, AES-128 privacy and the passwords from V3_AUTH and V3_PRIV.
        USM usm = new USM(SecurityProtocols.getInstance(), new OctetString(MPv3.createLocalEngineID()), 0);
        usm.addUser(new OctetString(V3_USER), new UsmUser(new OctetString(V3_USER), AuthSHA.ID, new OctetString(V3_AUTH),
            PrivAES128.ID, new OctetString(V3_PRIV)));
        // Registering the v1, v2c and v3 models lets the one UDP port answer all three versions.
        MessageDispatcherImpl dispatcher = new MessageDispatcherImpl();
        dispatcher.addMessageProcessingModel(new MPv1());
        dispatcher.addMessageProcessingModel(new MPv2c());
        dispatcher.addMessageProcessingModel(new MPv3(usm));
        snmp = new Snmp(dispatcher, new DefaultUdpTransportMapping(new UdpAddress(InetAddress.getLoopbackAddress(), port)));
        snmp.addCommandResponder(this);
        // Once listen has started, which happens before the constructor returns, the agent answers
        // requests.
        snmp.listen();
    }

    /**
     * Writes the three columns of one address row, each indexed by the dotted IP: the address
     * itself, its ifIndex and its mask.
     */
    private void address(String ip, int ifIndex, String mask) {
        mib.put(new OID("1.3.6.1.2.1.4.20.1.1." + ip), new IpAddress(ip));
        mib.put(new OID("1.3.6.1.2.1.4.20.1.2." + ip), new Integer32(ifIndex));
        mib.put(new OID("1.3.6.1.2.1.4.20.1.3." + ip), new IpAddress(mask));
    }

    /** A UDP port on which nothing listens now. */
    public static int freePort() throws IOException {
        // Port 0 lets the system choose an unused port; the socket is closed on return, so the
        // port is free again when the caller binds it.
        try (DatagramSocket socket = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            return socket.getLocalPort();
        }
    }

    public <A extends Address> void processPdu(CommandResponderEvent<A> event) {
        PDU request = event.getPDU();
        boolean v1 = event.getMessageProcessingModel() == MPv1.ID;
        // Anything other than GET or GETNEXT is dropped. So is a v1 or v2c request whose security
        // name, which carries the community, is not this agent's community; the sender gets no
        // reply and times out. v3 requests skip the community check.
        if ((request.getType() != PDU.GET && request.getType() != PDU.GETNEXT)
            || (event.getMessageProcessingModel() != MPv3.ID && !community.equals(new String(event.getSecurityName())))) {
            return;
        }
        // Cloning, then clearing, keeps the request's PDU class and fields but drops its bindings;
        // the request ID and RESPONSE type are then set for the reply.
        PDU response = (PDU) request.clone();
        response.clear();
        response.setRequestID(request.getRequestID());
        response.setType(PDU.RESPONSE);
        int index = 0;
        for (VariableBinding binding : request.getVariableBindings()) {
            index++;
            OID oid = binding.getOid();
            // GET looks up the exact OID; GETNEXT takes the first key strictly greater. For
            // example, get-next on 1.3.6.1.2.1.1.2.0 yields 1.3.6.1.2.1.1.3.0 with TimeTicks 4242.
            Map.Entry<OID, Variable> found = request.getType() == PDU.GET ? entry(oid, mib.get(oid)) : mib.higherEntry(oid);
            // v1 has no per-binding exceptions, so a miss sets noSuchName with the 1-based
            // position and echoes the binding; with several misses, the last one's position is
            // kept.
            if (found == null && v1) {
                response.setErrorStatus(PDU.noSuchName);
                response.setErrorIndex(index);
                response.add(binding);
            } else if (found == null) {
                // For v2c and v3, a miss becomes an exception value in the binding: noSuchObject
                // for GET, or endOfMibView past the last key for GETNEXT.
                response.add(new VariableBinding(oid, request.getType() == PDU.GET ? Null.noSuchObject : Null.endOfMibView));
            } else {
                response.add(new VariableBinding(found.getKey(), found.getValue()));
            }
        }
        try {
            // The reply reuses the request's processing model, security data and state reference,
            // so the dispatcher can match it to that request.
            event.getMessageDispatcher().returnResponsePdu(event.getMessageProcessingModel(), event.getSecurityModel(),
                event.getSecurityName(), event.getSecurityLevel(), response, event.getMaxSizeResponsePDU(),
                event.getStateReference(), new StatusInformation());
        } catch (Exception e) {
            // processPdu declares no checked exceptions, so a send failure is rethrown unchecked.
            throw new IllegalStateException(e);
        }
        event.setProcessed(true);
    }

    /**
     * Gives a plain lookup the same Map.Entry shape as higherEntry. A missing OID gives null
     * rather than an entry, because Map.entry rejects null values.
     */
    private static Map.Entry<OID, Variable> entry(OID oid, Variable value) {
        return value == null ? null : Map.entry(oid, value);
    }

    public void close() throws IOException {
        snmp.close();
    }
}
