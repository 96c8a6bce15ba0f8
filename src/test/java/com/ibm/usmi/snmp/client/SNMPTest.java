/*
 * Runs the SNMP client against the in-process Agent through the SNMP service the started server
 * registers. It covers get and get-next by community, v3 with stored profiles, timeouts,
 * new-device and multi-homed checks, credentials and device data kept on discovered access points,
 * and traps and informs delivered to observers. The tests share the inherited server, context,
 * snmp client and agent. One test replaces the server, context and client by restarting the
 * program. Another changes the agent's MIB and puts it back. main lets one test run the program
 * twice as separate processes that share a data directory.
 */
package com.ibm.usmi.snmp.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Observer;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.snmp4j.CommunityTarget;
import org.snmp4j.PDU;
import org.snmp4j.PDUv1;
import org.snmp4j.Snmp;
import org.snmp4j.event.ResponseEvent;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.IpAddress;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.TimeTicks;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

import com.ibm.sysmgmt.resource.caching.ResourceCachingService;
import com.ibm.sysmgmt.resource.collection.Property;
import com.ibm.sysmgmt.resource.collection.ResourceCollection;
import com.ibm.sysmgmt.resource.collection.ResourceInstance;
import com.ibm.usmi.server.Programs;
import com.ibm.usmi.server.Server;
import com.ibm.usmi.server.security.cts.impl.credential.snmp.SNMPCredential;
import com.ibm.usmi.server.security.cts.impl.credential.snmpv3.SNMPV3Credentials;
import com.ibm.usmi.snmp.client.helpers.SNMPResourceHelper;

/** The SNMP client through the stack the started program registers as ISNMP. */
public class SNMPTest extends StartedSNMP {

    /**
     * Gives each test a fresh folder, which holds the data directory that the two-process test
     * passes to both runs.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void aV3ProfileStoredInOneRunIsUsedByARequestInTheNext() throws Exception {
        File data = Programs.dataDirectory(folder.getRoot(), agent.port);
        // The first child process runs main with "store"; its error output serves as the failure
        // message if it does not exit with 0.
        Programs first = Programs.run("", "-Dtwg.directory.data=" + data, SNMPTest.class.getName(), "store");
        assertEquals(first.err, 0, first.exitCode);
        // The second run shares only the data directory, so it can answer only if the profile
        // stored by the first run is read back; it also gets the agent's port, because the agent
        // lives in this process.
        Programs next = Programs.run("", "-Dtwg.directory.data=" + data, SNMPTest.class.getName(), "request", Integer.toString(agent.port));
        // The child prints "answer: " followed by the description; all of its output is shown if
        // the check fails.
        assertTrue(next.out + next.err, next.out.contains("answer: " + Agent.SYS_DESCR));
    }

    /**
     * The program as the two-start test runs it: "store" keeps an SNMPv3 credential of the agent's
     * user as profile "storedV3"; "request" asks the agent at the port given for its description
     * with that profile.
     */
    public static void main(String[] args) throws Exception {
        // In the child process, main fills the inherited static fields itself before using the
        // client.
        server = new Server();
        context = server.start();
        try {
            snmp = (SNMP) waitForISNMP();
            if (args[0].equals("store")) {
                // Stores the agent user's authentication and privacy passwords under the profile
                // name "storedV3", which the "request" run names in its SNMPContext.
                snmp.addCredential("127.0.0.1", Agent.V3_USER,
                    new SNMPV3Credentials(Agent.V3_AUTH, (short) 2, Agent.V3_PRIV, "storedV3", (short) 2, "", "", 3));
            } else {
                SNMPEntity agentEntity = new SNMPEntity("127.0.0.1");
                agentEntity.SetPort(Integer.parseInt(args[1]));
                SNMPPDU pdu = submit(SNMPPDU.SNMP_PDU_GET, 3, agentEntity, new SNMPContext("storedV3"), "1.3.6.1.2.1.1.1.0");
                // Binding positions start at 1.
                System.out.println("answer: " + pdu.GetResponsePDU().GetVblString(1));
            }
        } finally {
            // Stopping in finally lets the child process end even when the request throws.
            server.stop();
        }
    }

    @Test
    public void aGetAndAGetNextComeBackWithTheAgentsValues() throws Exception {
        // Asks for the OID under which the agent holds SYS_NAME.
        SNMPPDU get = submit(SNMPPDU.SNMP_PDU_GET, 1, theAgent(), new SNMPContext("public"), "1.3.6.1.2.1.1.5.0");
        SNMPPDU response = get.GetResponsePDU();
        assertEquals(0, response.GetError());
        assertEquals("1.3.6.1.2.1.1.5.0", response.GetVblItemName(1));
        assertEquals(Agent.SYS_NAME, response.GetVblString(1));

        // get-next from 1.3.6.1.2.1.1.2.0 returns the agent's next key, 1.3.6.1.2.1.1.3.0, which
        // holds TimeTicks 4242 and is read back as a 64-bit integer.
        SNMPPDU next = submit(SNMPPDU.SNMP_PDU_GETNEXT, 2, theAgent(), new SNMPContext("public"), "1.3.6.1.2.1.1.2.0");
        response = next.GetResponsePDU();
        assertEquals("1.3.6.1.2.1.1.3.0", response.GetVblItemName(1));
        assertEquals(SNMPPDU.SNMP_SYNTAX_TIMETICKS, response.GetVblItemType(1));
        assertEquals(4242, response.GetVblInt64(1));
    }

    @Test
    public void theProgramStartedAgainRegistersAStackThatAnswers() throws Exception {
        // Replaces the shared server, context and client, so this request goes through the stack
        // registered by the second start.
        server.stop();
        server = new Server();
        context = server.start();
        snmp = (SNMP) waitForISNMP();
        SNMPPDU get = submit(SNMPPDU.SNMP_PDU_GET, 2, theAgent(), new SNMPContext("public"), "1.3.6.1.2.1.1.5.0");
        assertEquals(Agent.SYS_NAME, get.GetResponsePDU().GetVblString(1));
    }

    @Test
    public void aRequestToAPortWhereNothingAnswersTimesOut() throws Exception {
        SNMPEntity nobody = new SNMPEntity("127.0.0.1");
        nobody.SetPort(Agent.freePort());
        // With no retries and a timeout of 300, the request makes one short attempt before giving
        // up.
        nobody.SetPolicyRetry(0);
        nobody.SetPolicyTimeout(300);
        SNMPPDU pdu = submit(SNMPPDU.SNMP_PDU_GET, 2, nobody, new SNMPContext("public"), "1.3.6.1.2.1.1.5.0");
        assertTrue(pdu.IsTimedOut());
        // A timed-out request reports error code 100 and has no response PDU.
        assertEquals(100, pdu.GetError());
        assertNull(pdu.GetResponsePDU());
    }

    @Test
    public void aV3RequestWithAStoredProfileIsAnsweredWithAuthenticationAndPrivacy() throws Exception {
        // The profile is read by name through a static method; its SHA and AES protocols match the
        // agent's v3 user.
        SNMPv3Profile profile = SNMP.getProfileData("agentV3");
        assertEquals(SNMPv3Profile.SHA_AUTH_PROTOCOL, profile.getAuthProtocol());
        assertEquals(SNMPv3Profile.AES_PRIV_PROTOCOL, profile.getPrivProtocol());

        SNMPPDU pdu = submit(SNMPPDU.SNMP_PDU_GET, 3, theAgent(), new SNMPContext("agentV3"), "1.3.6.1.2.1.1.1.0");
        SNMPPDU response = pdu.GetResponsePDU();
        assertEquals(0, response.GetError());
        assertEquals(Agent.SYS_DESCR, response.GetVblString(1));
        // The response carries the agent's engine ID.
        assertNotNull("the agent's engine ID", response.getEngineID());
        assertTrue(snmp.isProfileInUse("agentV3"));
    }

    @Test
    public void newDeviceCheckReportsTheAgentAsSnmpWithItsSystemGroup() {
        TWGSNMPNewDeviceCheck check = new TWGSNMPNewDeviceCheck(new TWGSNMPNewDevice("127.0.0.1", 1, "public", false, 0, agent.port));
        assertTrue(check.isSNMP());
        assertEquals(Agent.SYS_DESCR, check.getSysDescr());
        assertEquals(Agent.SYS_NAME, check.getSysName());
        assertEquals("1.3.6.1.4.1.9999.1", check.getSysObjectID());
        // The system group values come from the agent's entries, such as TimeTicks 4242 for
        // sysUpTime.
        assertEquals(4242, check.getSysUpTime());
    }

    @Test
    public void aDeviceThatDoesNotAnswerTheCommunityIsNoSnmpDevice() {
        // The agent drops requests with any other community, so the check hears nothing and does
        // not report the device as SNMP.
        TWGSNMPNewDevice device = new TWGSNMPNewDevice("127.0.0.1", 2, "wrong", false, 0, agent.port);
        assertFalse(new TWGSNMPNewDeviceCheck(device).isSNMP());
    }

    /**
     * The timeout fails the test if the table walks never finish.
     */
    @Test(timeout = 20000)
    public void multiHomedCheckBuildsTheAddressBlocksFromTheIpAddrTable() {
        TWGSNMPNewDeviceCheck check = new TWGSNMPNewDeviceCheck(new TWGSNMPNewDevice("127.0.0.1", 1, "public", false, 0, agent.port));
        SNMPDeviceData device = new SNMPDeviceData("127.0.0.1", 1, "public", 0, check.getSystemSubTree(), 0, agent.port);
        List<SNMPAddressBlock[]> found = new ArrayList<SNMPAddressBlock[]>();
        // found is read right after the constructor returns, so the test expects the callback to
        // have run by then.
        new SNMPMultiHomedcheck(new SNMPEntity("127.0.0.1"), device, true, (blocks, data) -> found.add(blocks));

        assertEquals(1, found.size());
        SNMPAddressBlock[] blocks = found.get(0);
        assertEquals(3, blocks.length);
        assertEquals("127.0.0.1", blocks[0].GetIPAddress());
        assertEquals("10.1.2.3", blocks[1].GetIPAddress());
        assertEquals("255.255.255.0", blocks[1].GetNetmask());
        assertEquals(2, blocks[1].GetOffset());
        assertEquals(SNMPAddressBlock.TYPE_ETHERNETCSMACD, blocks[1].GetType());
        // The last byte, 2, is the ifIndex the agent puts into interface 2's address.
        assertArrayEquals(new byte[] { 0, 0x1a, 0x2b, 0x3c, 0x4d, 2 }, blocks[1].GetPhyAddress());
        assertEquals("192.0.2.7", blocks[2].GetIPAddress());
        assertEquals("255.255.0.0", blocks[2].GetNetmask());
        assertEquals(3, blocks[2].GetOffset());
        assertEquals(16, device.getMask());

        // an interface row without its type ends the interface walk, and the check with it
        OID lastType = new OID("1.3.6.1.2.1.2.2.1.3.3");
        // mib is package-visible, so the test can take interface 3's type out of the running
        // agent.
        Variable type = agent.mib.remove(lastType);
        try {
            new SNMPMultiHomedcheck(new SNMPEntity("127.0.0.1"), device, true, (more, data) -> found.add(more));
            // found grows from one to two, so the second run hands the callback one more set of
            // blocks.
            assertEquals(2, found.size());
        } finally {
            // The agent is shared, so its MIB is restored even if the assertion fails.
            agent.mib.put(lastType, type);
        }
    }

    /** Puts an access point with this AccessInfo in the store, as discovery does. */
    private static String discovered(String access) throws Exception {
        // Builds an access point with only AccessInfo set, passes it to the caching service found
        // through the context, and returns the AccessInfo for callers to use as the key.
        ResourceInstance sap = new ResourceInstance("", null, "RemoteServiceAccessPoint");
        sap.setProperty(new Property("AccessInfo", access, 1));
        ResourceCollection collection = new ResourceCollection();
        collection.addResourceInstance("RemoteServiceAccessPoint", sap);
        context.getService(context.getServiceReference(ResourceCachingService.class)).updateResourceCollection(collection);
        return access;
    }

    @Test
    public void deleteCredentialsRemovesTheCredentialsOfBothKinds() throws Exception {
        // The access point goes into the store before both kinds of credential are attached under
        // its AccessInfo.
        String access = discovered("snmp://192.0.2.51:161");
        snmp.addCredential(access, new SNMPCredential("commC"));
        snmp.addCredential(access, "userC", new SNMPV3Credentials("authpw", (short) 1, "privpw", "profileC", (short) 1, "engine", "context", 3));
        assertNotNull(snmp.getCredentials(access));
        // One delete call removes both the community credential and the v3 credential, so
        // getCredentials then returns null.
        snmp.deleteCredentials(access);
        assertNull(snmp.getCredentials(access));
    }

    @Test
    public void deviceDataStoredOnTheAccessPointReadsBackWithItsEngineId() throws Exception {
        String access = discovered("snmp://192.0.2.50:161");
        // The system subtree is read from the live agent, so its sysName and sysUpTime are known
        // values.
        SystemSubTree system = new TWGSNMPNewDeviceCheck(new TWGSNMPNewDevice("127.0.0.1", 1, "public", false, 0, agent.port))
            .getSystemSubTree();
        // The second argument, 3, is what getVersion returns after the round trip.
        SNMPDeviceData device = new SNMPDeviceData("192.0.2.50", 3, "public", 24, system, 0, 161);
        byte[] engineId = { (byte) 0x80, 0, 0x1f, (byte) 0x88, 0x04, (byte) 0xab, (byte) 0xcd };
        device.setEngineID(engineId);

        // The data is written onto the access point and then parsed back from it; the engine ID
        // must come back byte for byte.
        SNMPResourceHelper.storeDeviceData(access, device);
        SNMPDeviceData read = SNMPResourceHelper.parseDeviceData(access);
        assertEquals(3, read.getVersion());
        assertEquals(Agent.SYS_NAME, read.getSystemSubTree().getSysName());
        assertEquals(4242, read.getSystemSubTree().getSysUpTime());
        assertArrayEquals(engineId, read.getEngineID());
    }

    @Test
    public void aV1TrapAndAnInformReachTheObserverAndTheInformIsAnswered() throws Exception {
        BlockingQueue<SNMPPDU> received = new LinkedBlockingQueue<SNMPPDU>();
        // Each PDU goes into a blocking queue, so the test thread can wait for it with a timeout.
        Observer observer = (observable, pdu) -> received.add((SNMPPDU) pdu);
        snmp.addObserver(observer);
        // The sender uses any free local port; listen is needed so that it can receive the reply
        // to the inform.
        Snmp sender = new Snmp(new DefaultUdpTransportMapping());
        sender.listen();
        try {
            PDUv1 trap = new PDUv1();
            trap.setType(PDU.V1TRAP);
            trap.setEnterprise(new OID("1.3.6.1.4.1.9999.2"));
            trap.setGenericTrap(PDUv1.ENTERPRISE_SPECIFIC);
            trap.setSpecificTrap(7);
            trap.setAgentAddress(new IpAddress("10.1.2.3"));
            trap.setTimestamp(500);
            trap.add(new VariableBinding(new OID("1.3.6.1.4.1.9999.2.1.0"), new OctetString("fan failed")));
            sender.send(trap, target(SnmpConstants.version1));

            SNMPPDU v1 = received.poll(10, TimeUnit.SECONDS);
            assertEquals(SNMPPDU.SNMP_PDU_V1TRAP, v1.GetType());
            assertEquals("10.1.2.3", v1.GetResponseSrc().GetAddress());
            assertEquals("public", v1.GetResponseContext().getContext());
            // The client lays out the v1 trap as timestamp, trap OID, the trap's own bindings,
            // then enterprise. The trap OID is the enterprise plus ".0." plus the specific trap,
            // which here gives 1.3.6.1.4.1.9999.2.0.7.
            assertEquals(500, v1.GetVblInt64(1));
            assertEquals("1.3.6.1.4.1.9999.2.0.7", v1.GetVblOID(2));
            assertEquals("fan failed", v1.GetVblString(3));
            assertEquals("1.3.6.1.4.1.9999.2", v1.GetVblOID(4));

            PDU inform = new PDU();
            inform.setType(PDU.INFORM);
            inform.add(new VariableBinding(SnmpConstants.sysUpTime, new TimeTicks(600)));
            inform.add(new VariableBinding(SnmpConstants.snmpTrapOID, new OID("1.3.6.1.4.1.9999.3")));
            CommunityTarget<UdpAddress> target = target(SnmpConstants.version2c);
            target.setTimeout(5000);
            // send waits for the reply up to the target's 5000 ms timeout, so getResponse is
            // non-null only if the client answered the inform.
            ResponseEvent<UdpAddress> answer = sender.send(inform, target);
            assertNotNull("the inform is answered", answer.getResponse());
            assertEquals(PDU.RESPONSE, answer.getResponse().getType());

            SNMPPDU v2 = received.poll(10, TimeUnit.SECONDS);
            assertEquals(SNMPPDU.SNMP_PDU_INFORM, v2.GetType());
            // Binding 2 is the inform's snmpTrapOID, read here as a string.
            assertEquals("1.3.6.1.4.1.9999.3", v2.GetVblString(2));
        } finally {
            sender.close();
            // Removing the observer in finally stops it from collecting PDUs in later tests.
            snmp.deleteObserver(observer);
        }
    }

    /**
     * Builds a community "public" target for the client's trap port on loopback, using the given
     * version and no retries.
     */
    private static CommunityTarget<UdpAddress> target(int version) {
        CommunityTarget<UdpAddress> target = new CommunityTarget<UdpAddress>(new UdpAddress("127.0.0.1/" + trapPort), new OctetString("public"));
        target.setVersion(version);
        target.setRetries(0);
        return target;
    }
}
