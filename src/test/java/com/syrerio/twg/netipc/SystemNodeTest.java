/*
 * Drives the static SystemNode table through real UDP on the loopback address. Each test starts a
 * TWGIPCTransport over two UDP protocol sockets and points the agents' port setting at a test
 * socket. It then sends datagrams to the IPV4 socket with toServer and reads what the table sends
 * out with atAgents. Table state is also read back through GetUpdates and the shared resource
 * cache. The node table and the settings are process-wide, so stop removes every node and clears
 * the properties each test may set.
 */
package com.syrerio.twg.netipc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.ibm.sysmgmt.resource.caching.BaseResourceCachingService;
import com.ibm.sysmgmt.resource.collection.ResourceInstance;
import com.ibm.sysmgmt.resource.collection.ResourceListCriteria;
import com.syrerio.twg.libs.Command;

/**
 * The system node table fed over real UDP: a socket on this machine plays the agents (and other
 * managers) at the agents' port, and the transport's protocols are sockets on this machine too.
 */
public class SystemNodeTest {

    private static final String LOCAL = InetAddress.getLoopbackAddress().getHostAddress();

    private DatagramSocket agents;
    private TWGIPCTransportProtocol ipv4;
    private TWGIPCTransportProtocol other;
    private TWGIPCTransport transport;

    @Before
    public void start() throws Exception {
        agents = new DatagramSocket(0, InetAddress.getLoopbackAddress());
        // A receive waits at most five seconds and then throws, so a missing datagram fails the
        // test instead of hanging.
        agents.setSoTimeout(5000);
        // Set before Initialize, so datagrams meant for agents reach this socket.
        System.setProperty("twg.netipc.port", Integer.toString(agents.getLocalPort()));
        ipv4 = new TWGIPCTransportProtocol("IPV4", new DatagramSocket(0, InetAddress.getLoopbackAddress()));
        // A second protocol; here it is UDP on this machine too.
        other = new TWGIPCTransportProtocol("IPX", new DatagramSocket(0, InetAddress.getLoopbackAddress()));
        transport = new TWGIPCTransport(ipv4, other);
        SystemNode.Initialize(transport);
    }

    @After
    public void stop() {
        // Nodes stay in the static table between tests unless they are removed here.
        for (int tag : SystemNode.GetAllTags()) {
            SystemNode.RemoveNodeByTag(tag);
        }
        transport.close();
        agents.close();
        for (String setting : new String[] {"twg.netipc.port", "twg.uid", "twg.feature.flags"}) {
            System.clearProperty(setting);
        }
    }

    @Test
    public void pingAckMarksKnownNodeOnlineAndShutdownPingOffline() throws Exception {
        SystemNode sn = new SystemNode(record("sys1", "IPV4", 0x1001L));
        // A new node starts offline until an agent answers.
        assertFalse(sn.snid.IsOnline());

        toServer(pingAck(0x1001L, 0));
        // The change arrives only some time after the datagram, so the test polls for it.
        await(() -> sn.snid.IsOnline());
        assertTrue(sn.snid.IsKnownState());

        // The same acknowledgement with ping type 4 takes the node offline again.
        toServer(pingAck(0x1001L, 4));
        await(() -> !sn.snid.IsOnline());
    }

    @Test
    public void pingAckFromUnnamedOrUnknownSystemAsksForDiscovery() throws Exception {
        new SystemNode(record(SystemNode.NO_SYS_NAME, "IPV4", 0x1002L));
        toServer(pingAck(0x1002L, 0));
        // The first byte of a datagram sent out is its type.
        assertEquals(TWGDatagram.DISCOVERY_REQUEST, atAgents().getData()[0]);
        // The unnamed node is removed so the next case starts with an empty table.
        SystemNode.RemoveNodeByTag(SystemNode.GetAllTags()[0]);

        // A boot ping from a system not in the table asks for discovery if unknown agents are added.
        System.setProperty("twg.feature.flags", "64");
        toServer(pingAck(0x1003L, 1));
        assertEquals(TWGDatagram.DISCOVERY_REQUEST, atAgents().getData()[0]);
        // The asking system is still not added to the table.
        assertEquals(0, SystemNode.GetAllTags().length);
    }

    @Test
    public void discoveryAckFromNewAddressAddsNodeThatIsFoundAndSentToTheEngine() throws Exception {
        byte[] uuid = uuid(7);
        toServer(discoveryAck("sys2", 0x2002L, uuid, true));
        // Waits for the address with its port suffix; the same node must then be found by the bare
        // address and by its uid.
        await(() -> SystemNode.FindByAddress("IPV4::" + LOCAL + "::14247") != null);
        SystemNode sn = SystemNode.FindByAddress("IPV4::" + LOCAL);
        assertSame(sn, SystemNode.FindByID(0x2002L, null));
        assertEquals("sys2", sn.snid.Name());
        assertTrue(sn.snid.IsOnline());
        // A new node is pinged right away.
        assertEquals(TWGDatagram.PING, atAgents().getData()[0]);

        // The engine's update carries the new node's record.
        Command cmd = updates();
        SystemNodeItemData sent = null;
        for (int i = 0; i < cmd.NumOutputParms(); i++) {
            byte[] rec = cmd.OutputParm(i);
            // Takes the output parm whose leading little-endian int is 4 as the node's record, and
            // parses it from offset 8.
            if (ByteBuffer.wrap(rec).order(ByteOrder.LITTLE_ENDIAN).getInt() == 4) {
                sent = new SystemNodeItemData(rec, 8, true);
            }
        }
        assertNotNull(sent);
        assertEquals("sys2", sent.Name());
        assertEquals(0x2002L, sent.UniqueID());
        assertArrayEquals(uuid, sent.getUUID());
        assertEquals(LOCAL, sent.ProtocolAddress());
    }

    @Test
    public void discoveryAckEndingWithItsUuidIsFoundByUuid() throws Exception {
        byte[] uuid = uuid(9);
        // A uid of 0 and no trailing fields leave the UUID last in the datagram, and the UUID
        // alone then identifies the node.
        toServer(discoveryAck("sys3", 0, uuid, false));
        await(() -> SystemNode.FindByAddress("IPV4::" + LOCAL) != null);
        assertSame(SystemNode.FindByAddress("IPV4::" + LOCAL), SystemNode.FindByID(0, uuid));
    }

    @Test
    public void licenceCheckWithHeldKeyFromOtherManagerIsConflict() throws Exception {
        long key = 0x5eedL;
        // The first licence check below, from uid 0x1111, is taken as coming from this server
        // itself.
        System.setProperty("twg.uid", "1111");
        Command keys = new Command(0);
        keys.AttachInputParm(le(8).putLong(key).array());
        // Handing over the key list makes the table broadcast a licence check once on each of the
        // two protocols, read in the loop below.
        SystemNode.UpdateLicenseKeyList(keys);
        for (int protocol = 0; protocol < 2; protocol++) {
            DatagramPacket broadcast = atAgents();
            assertEquals(TWGDatagram.LICENSE_CHECK, broadcast.getData()[0]);
            assertEquals("a broadcast asks for replies", 1, broadcast.getData()[1]);
        }

        // From this server itself, and without a held key: no conflict, no reply.
        toServer(licenceCheck(0x1111L, key));
        toServer(licenceCheck(0x7777L, 0x0badL));
        // Only this third check, from another manager holding the same key, draws a reply.
        toServer(licenceCheck(0x5555L, key));
        DatagramPacket reply = atAgents();
        assertEquals(TWGDatagram.LICENSE_CHECK, reply.getData()[0]);
        assertEquals("a reply asks for no reply", 0, reply.getData()[1]);
        // The reply leaves from the IPV4 protocol socket, the one the check came in on.
        assertEquals(ipv4.getDatagramSocket().getLocalPort(), reply.getPort());

        Command cmd = updates();
        // The conflict is the last output parm: a leading byte, a count of one, one skipped int,
        // then the other manager's uid and the shared key.
        ByteBuffer conflicts = ByteBuffer.wrap(cmd.OutputParm(cmd.NumOutputParms() - 1)).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals(6, conflicts.get());
        assertEquals(1, conflicts.getInt());
        conflicts.getInt();
        assertEquals(0x5555L, conflicts.getLong());
        assertEquals(key, conflicts.getLong());
    }

    @Test
    public void addNewResourceHandsTheSystemsResourcesToDiscovery() throws Exception {
        SystemNodeItemData snid = record("sys4", "IPV4", 0xabcd4L);
        snid.setMacAddresses(new byte[][] {{0, 0x1a, 0x64, 1, 2, 3}}, 1);
        // Registers the node's operating system, access point, LAN and IP endpoints and capability
        // in the shared resource cache.
        SystemNode.addNewResource(snid, null);

        BaseResourceCachingService store = BaseResourceCachingService.getInstance();
        // The uid 0xabcd4 appears as SystemGuid abcd4, in lower-case hex without a prefix.
        ResourceInstance[] os = store.getResources(new ResourceListCriteria("OperatingSystem", null, "SystemGuid='abcd4'"));
        assertEquals(1, os.length);
        assertEquals("sys4", os[0].getProperty("SystemName").getValueObject());
        ResourceInstance[] saps = store.getRelatedResources(os[0].getResourceReference(), "accessedVia", "RemoteServiceAccessPoint");
        assertEquals(1, saps.length);
        assertEquals("ipc://IPV4::" + LOCAL + "::14247", saps[0].getProperty("AccessInfo").getValueObject());
        ResourceInstance[] lans = store.getRelatedResources(os[0].getResourceReference(), "hosts", "LANEndpoint");
        // The MAC bytes 00 1a 64 01 02 03 come out as 00:1A:64:01:02:03.
        assertEquals("00:1A:64:01:02:03", lans[0].getProperty("MACAddress").getValueObject());
        assertEquals(1, store.getRelatedResources(os[0].getResourceReference(), "hosts", "IPProtocolEndpoint").length);
        assertEquals(1, store.getRelatedResources(os[0].getResourceReference(), "advertises", "Capability").length);
    }

    @Test
    public void pingByUidOnEachProtocolCarriesOnlyThatProtocolsNodes() throws Exception {
        new SystemNode(record("sys5", "IPV4", 0x5005L));
        new SystemNode(record("sys6", "IPX", 0x6006L));
        // Pings every node now; each protocol must get one PING_BY_UID datagram that carries only
        // its own node.
        SystemNode.ProcessDynamicPings(System.currentTimeMillis());

        Map<Integer, Long> uidByPort = new HashMap<Integer, Long>();
        for (int i = 0; i < 2; i++) {
            DatagramPacket ping = atAgents();
            ByteBuffer buf = ByteBuffer.wrap(ping.getData(), 0, ping.getLength()).order(ByteOrder.LITTLE_ENDIAN);
            assertEquals(TWGDatagram.PING_BY_UID, buf.get());
            assertEquals(1, buf.getShort());
            // Keyed by source port, since each protocol sends from its own socket.
            uidByPort.put(ping.getPort(), buf.getLong());
        }
        assertEquals(Long.valueOf(0x5005L), uidByPort.get(ipv4.getDatagramSocket().getLocalPort()));
        assertEquals(Long.valueOf(0x6006L), uidByPort.get(other.getDatagramSocket().getLocalPort()));
    }

    /** The engine's request for all updates, with text as Unicode, answered. */
    private static Command updates() {
        Command cmd = new Command(0);
        cmd.AttachInputParm(le(8).putInt(0).putInt(1).array());
        assertTrue(SystemNode.GetUpdates(cmd));
        return cmd;
    }

    /**
     * Builds a node record at the loopback address with the given name, protocol and uid.
     */
    private static SystemNodeItemData record(String name, String protocol, long uid) {
        SystemNodeItemData snid = new SystemNodeItemData();
        snid.SetName(name);
        snid.SetProtocolName(protocol);
        snid.SetProtocolAddress(LOCAL);
        snid.SetUniqueID(uid);
        return snid;
    }

    /**
     * Every datagram and parm built in this class is little-endian.
     */
    private static ByteBuffer le(int size) {
        return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
    }

    private static byte[] uuid(int seed) {
        byte[] uuid = new byte[16];
        for (int i = 0; i < 16; i++) {
            // Fills 16 distinct bytes from the seed, e.g. seed 7 gives 112 through 127, so each
            // seed gives a different UUID.
            uuid[i] = (byte) (seed * 16 + i);
        }
        return uuid;
    }

    /** A ping acknowledgement as an agent sends it, with every optional field. */
    private static ByteBuffer pingAck(long uid, int pingType) {
        // The buffer is larger than the packet; toServer sends only the bytes put so far.
        ByteBuffer b = le(128).put(TWGDatagram.PING_ACK).putShort((short) 1).put(new byte[9]).putInt(0)
            .put(new byte[] {0, 0x1a, 0x64, 9, 9, 9}).putLong(uid).put((byte) 4).putInt(1000);
        return b.put(new byte[16]).put((byte) 2).put((byte) 0).putInt(pingType).put((byte) 1).put((byte) 0).putShort((short) 1);
    }

    /** A discovery acknowledgement; unless full, it ends with the UUID. */
    public static ByteBuffer discoveryAck(String name, long uid, byte[] uuid, boolean full) {
        ByteBuffer b = le(256).put(TWGDatagram.DISCOVERY_ACK).putInt(0).put(new byte[9])
            .put(name.getBytes(StandardCharsets.US_ASCII)).put((byte) 0).putInt(0).put((byte) 0)
            .putLong(uid).put((byte) 4).put(uuid);
        return full ? b.put((byte) 2).put((byte) 0).put((byte) 1).putInt(1000).put(new byte[6]).put((byte) 0).putShort((short) 1) : b;
    }

    /** A licence check from a manager that wants a reply; its system name is empty. */
    private static ByteBuffer licenceCheck(long uid, long key) {
        return le(32).put(TWGDatagram.LICENSE_CHECK).put((byte) 1).putLong(uid).put((byte) 1).put((byte) 0).putLong(key);
    }

    private void toServer(ByteBuffer datagram) throws Exception {
        // Sends only up to the buffer's position, the bytes actually written, not the whole
        // allocated buffer.
        agents.send(new DatagramPacket(datagram.array(), datagram.position(), ipv4.getDatagramSocket().getLocalSocketAddress()));
    }

    private DatagramPacket atAgents() throws Exception {
        // Datagrams longer than 1024 bytes would be cut to that size.
        DatagramPacket packet = new DatagramPacket(new byte[1024], 1024);
        agents.receive(packet);
        return packet;
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 100 times at 50 ms, about five seconds, then checks once more, so a
        // condition that never holds fails the test.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }
}
