/*
 * Takes the IPC module the discovery service already holds and points the agents' port property at
 * a loopback socket. That socket answers every discovery-request datagram with an acknowledgement
 * carrying agentUid. Discovery is then driven by address range, by profile, and by the factory's
 * TCPIP add. Outcomes are read three ways: completion codes queued by the listener, the count of
 * requests the answering sockets saw, and OperatingSystem resources whose SystemGuid is agentUid
 * in hex. stop closes the agent, clears the port property and removes every SystemNode, so each
 * test starts with none.
 */
package com.syrerio.twg.tier;

import static org.junit.Assert.assertEquals;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.ibm.sysmgmt.resource.caching.BaseResourceCachingService;
import com.ibm.sysmgmt.resource.collection.Property;
import com.ibm.sysmgmt.resource.collection.ResourceInstance;
import com.ibm.sysmgmt.resource.collection.ResourceListCriteria;
import com.ibm.sysmgmt.utils.ManagedThreadPoolExecutor;
import com.ibm.usmi.kernel.discovery.USMSDiscoveryService;
import com.ibm.usmi.server.StartedServer;
import com.ibm.usmi.services.discovery.BasicDiscoveryModuleAttributes;
import com.ibm.usmi.services.discovery.IDiscoveryStatusListener;
import com.syrerio.twg.netipc.SystemNode;
import com.syrerio.twg.netipc.SystemNodeTest;
import com.syrerio.twg.netipc.TWGDatagram;

/**
 * The IPC discovery module of the started program, and adding a system over TCPIP, over real UDP:
 * sockets on this machine play native agents at the agents' port, answering each discovery request
 * with the acknowledgement of the test's agent.
 */
public class IPCDiscoveryModuleTest extends StartedServer {

    /**
     * Drawn from [1, Long.MAX_VALUE), so it is never zero or negative. Each test instance gets its
     * own, so resources left by other tests do not match the query.
     */
    private final long agentUid = ThreadLocalRandom.current().nextLong(1, Long.MAX_VALUE);

    /**
     * Atomic because the answering threads increment it while the test thread reads it.
     */
    private final AtomicInteger requests = new AtomicInteger();
    /**
     * discoveryComplete arrives on another thread; the queue lets the test wait for it with a
     * timeout.
     */
    private final BlockingQueue<Integer> completions = new LinkedBlockingQueue<>();
    private final IDiscoveryStatusListener listener = new IDiscoveryStatusListener() {
        public void discoveryProgressUpdate(String discoveryIdentifier, int percentageComplete) {
        }

        public void discoveryComplete(String discoveryIdentifier, int completionCode) {
            completions.add(completionCode);
        }
    };
    private DatagramSocket agent;
    private IPCDiscoveryModule module;

    @Before
    public void start() throws Exception {
        // A started program's stop shuts the module's pool for good, as the JVM ends then; this one
        // starts it afresh as a new JVM would.
        if (IPCDiscoveryModule.ipcDiscThreadPool.isShutdown()) {
            IPCDiscoveryModule.ipcDiscThreadPool = new ManagedThreadPoolExecutor(IPCDiscoveryModule.MAX_IPCDISC_THREADS);
            IPCDiscoveryModule.is_shutdown = false;
        }
        // get() throws if no IPC module is registered, which fails setup before any test runs.
        module = (IPCDiscoveryModule) USMSDiscoveryService.getInstance().getSystemsDiscoveryModules().stream()
            .filter(m -> m instanceof IPCDiscoveryModule).findFirst().get();

        // Port 0 lets the system pick a free port. Its number is then published as
        // twg.netipc.port, which is the port the module sends to.
        agent = agentAt(InetAddress.getLoopbackAddress(), 0);
        System.setProperty("twg.netipc.port", Integer.toString(agent.getLocalPort()));
    }

    /** A native agent at the address and port (0: any free one), answering each discovery request. */
    private DatagramSocket agentAt(InetAddress address, int port) throws IOException {
        DatagramSocket socket = new DatagramSocket(port, address);
        Thread answering = new Thread(() -> {
            // One 1024-byte buffer is reused for every datagram, and only its first byte is
            // checked as the datagram type.
            DatagramPacket packet = new DatagramPacket(new byte[1024], 1024);
            try {
                while (true) {
                    // Blocks until a datagram arrives. Closing the socket makes it throw, which
                    // ends the loop through the catch below.
                    socket.receive(packet);
                    if (packet.getData()[0] == TWGDatagram.DISCOVERY_REQUEST) {
                        requests.incrementAndGet();
                        ByteBuffer ack = SystemNodeTest.discoveryAck("native-agent", agentUid, new byte[16], true);
                        // ack.position() is the number of bytes written into the buffer, so only
                        // those are sent, back to the address the request came from.
                        socket.send(new DatagramPacket(ack.array(), ack.position(), packet.getSocketAddress()));
                    }
                }
            } catch (Exception closed) {
                // the test is over
            }
        });
        // Daemon, so a thread blocked in receive cannot keep the JVM alive.
        answering.setDaemon(true);
        answering.start();
        return socket;
    }

    @After
    public void stop() {
        agent.close();
        System.clearProperty("twg.netipc.port");
        // Removes every node the module made, so node counts start at zero in the next test.
        for (int tag : SystemNode.GetAllTags()) {
            SystemNode.RemoveNodeByTag(tag);
        }
    }

    @Test
    public void findsTheAgentInTheRangeAndCompletes() throws Exception {
        // Only the agent's loopback address has a socket at the port, so exactly one request and
        // one system are expected from the three addresses.
        module.discover(new String[] {"127.0.0.1-127.0.0.3"}, new BasicDiscoveryModuleAttributes("ipc"), listener);
        // poll returns null after 10 seconds, which then fails against the expected completion
        // code 0.
        assertEquals(Integer.valueOf(0), completions.poll(10, TimeUnit.SECONDS));
        assertEquals(1, agentSystems().length);
        assertEquals(1, requests.get());
    }

    @Test(timeout = 30000)
    public void addingAnAddressOverTcpipMakesTheSystemOfTheAgentThere() throws Exception {
        ThreadLocalRandom random = ThreadLocalRandom.current();
        String address = "127." + random.nextInt(1, 255) + "." + random.nextInt(1, 255) + "." + random.nextInt(1, 255);
        // Bound to the same port as the first agent, because the module sends to the single port
        // in the property. The socket closes once the add returns.
        try (DatagramSocket there = agentAt(InetAddress.getByName(address), agent.getLocalPort())) {
            assertEquals(0, Tier0ManagedObjectFactory.getFactory().addNewObject("agent", "TCPIP", address));
        }
        // Still checked after the socket is closed, because agentSystems reads the resource store,
        // not the agent.
        assertEquals(1, agentSystems().length);
    }

    @Test(timeout = 30000)
    public void addingAnAddressOverTcpipWhereNoAgentAnswersFailsInTime() throws Exception {
        // With the only agent closed, nothing answers. The add must return 3 within the 30-second
        // timeout.
        agent.close();
        assertEquals(3, Tier0ManagedObjectFactory.getFactory().addNewObject("none", "TCPIP", "127.0.0.1"));
    }

    /** The OperatingSystem resources of the agent's unique ID, once there is one (5 seconds at most). */
    private ResourceInstance[] agentSystems() throws Exception {
        // Matches on the hex form of the unique ID; for example, a uid of 255 is queried as
        // SystemGuid='ff'.
        ResourceListCriteria criteria = new ResourceListCriteria("OperatingSystem", null, "SystemGuid='" + Long.toHexString(agentUid) + "'");
        ResourceInstance[] found = new ResourceInstance[0];
        // Polls every 20 ms until something is found or 5 seconds pass. If the deadline passes
        // first, the empty array is returned.
        for (long end = System.currentTimeMillis() + 5000; found.length == 0 && System.currentTimeMillis() < end; Thread.sleep(20)) {
            found = BaseResourceCachingService.getInstance().getResources(criteria);
        }
        return found;
    }

    @Test
    public void aProfilesIpcConfigurationHasItsUnicastAddressSearchedAndTheTierPassesRun() throws Exception {
        // Two CIM systems are advertised over SLP before the IPC discovery. Both must be findable
        // by address afterwards, showing the tier passes ran as well.
        String tier1 = TierProbesTest.cimSystemAdvertised("service:management-software.IBM:director-agent");
        String tier2 = TierProbesTest.cimSystemAdvertised("service:management-software.IBM:usma");
        BasicDiscoveryModuleAttributes profile = new BasicDiscoveryModuleAttributes("ipc");
        profile.addProperty(new Property("IPCConfiguration",
            "<IPCConfiguration><UnicastAddress>127.0.0.1</UnicastAddress></IPCConfiguration>", 1));
        module.discover(null, profile, listener);
        assertEquals(Integer.valueOf(0), completions.poll(10, TimeUnit.SECONDS));
        assertEquals(1, agentSystems().length);
        TierProbesTest.await(() -> TierProbesTest.findByAddress(tier1) != 0 && TierProbesTest.findByAddress(tier2) != 0);
    }

    @Test
    public void anEmptyRangeCompletesWithNothingFound() throws Exception {
        module.discover(new String[0], new BasicDiscoveryModuleAttributes("ipc"), listener);
        assertEquals(Integer.valueOf(0), completions.poll(10, TimeUnit.SECONDS));
        // so does a profile whose IPC configuration does not parse
        BasicDiscoveryModuleAttributes unparsable = new BasicDiscoveryModuleAttributes("ipc");
        // An opening element with no closing one, so the configuration cannot be parsed.
        unparsable.addProperty(new Property("IPCConfiguration", "<IPCConfiguration>", 1));
        module.discover(null, unparsable, listener);
        assertEquals(Integer.valueOf(0), completions.poll(10, TimeUnit.SECONDS));
        // Neither discovery sent a request or made a node.
        assertEquals(0, requests.get());
        assertEquals(0, SystemNode.GetAllTags().length);
    }
}
