package com.syrerio.twg.tier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.ibm.sysmgmt.utils.ManagedThreadPoolExecutor;
import com.ibm.usmi.kernel.discovery.USMSDiscoveryService;
import com.ibm.usmi.server.StartedServer;
import com.ibm.usmi.services.discovery.BasicDiscoveryModuleAttributes;
import com.ibm.usmi.services.discovery.IDiscoveryStatusListener;
import com.syrerio.twg.netipc.SystemNode;
import com.syrerio.twg.netipc.SystemNodeTest;
import com.syrerio.twg.netipc.TWGDatagram;

/**
 * The IPC discovery module of the started program over real UDP: a socket on this machine plays a
 * native agent at the agents' port, answering each discovery request with its acknowledgement.
 */
public class IPCDiscoveryModuleTest extends StartedServer {

    private static final long AGENT_UID = 0x1c0ffeeL;

    private final AtomicInteger requests = new AtomicInteger();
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
        module = (IPCDiscoveryModule) USMSDiscoveryService.getInstance().getSystemsDiscoveryModules().stream()
            .filter(m -> m instanceof IPCDiscoveryModule).findFirst().get();

        agent = new DatagramSocket(0, InetAddress.getLoopbackAddress());
        System.setProperty("twg.netipc.port", Integer.toString(agent.getLocalPort()));
        Thread answering = new Thread(() -> {
            DatagramPacket packet = new DatagramPacket(new byte[1024], 1024);
            try {
                while (true) {
                    agent.receive(packet);
                    if (packet.getData()[0] == TWGDatagram.DISCOVERY_REQUEST) {
                        requests.incrementAndGet();
                        ByteBuffer ack = SystemNodeTest.discoveryAck("native-agent", AGENT_UID, new byte[16], true);
                        agent.send(new DatagramPacket(ack.array(), ack.position(), packet.getSocketAddress()));
                    }
                }
            } catch (Exception closed) {
                // the test is over
            }
        });
        answering.setDaemon(true);
        answering.start();
    }

    @After
    public void stop() {
        agent.close();
        System.clearProperty("twg.netipc.port");
        for (int tag : SystemNode.GetAllTags()) {
            SystemNode.RemoveNodeByTag(tag);
        }
    }

    @Test
    public void findsTheAgentInTheRangeAndCompletes() throws Exception {
        module.discover(new String[] {"127.0.0.1-127.0.0.3"}, new BasicDiscoveryModuleAttributes("ipc"), listener);
        assertEquals(Integer.valueOf(0), completions.poll(10, TimeUnit.SECONDS));
        SystemNode found = null;
        for (long end = System.currentTimeMillis() + 5000; found == null && System.currentTimeMillis() < end; Thread.sleep(20)) {
            found = SystemNode.FindByID(AGENT_UID, null);
        }
        assertNotNull("the agent's node", found);
        assertSame(found, SystemNode.FindByAddress("TCPIP::127.0.0.1"));
        assertEquals(1, requests.get());
    }

    @Test
    public void anEmptyRangeCompletesWithNothingFound() throws Exception {
        module.discover(new String[0], new BasicDiscoveryModuleAttributes("ipc"), listener);
        assertEquals(Integer.valueOf(0), completions.poll(10, TimeUnit.SECONDS));
        assertEquals(0, requests.get());
        assertEquals(0, SystemNode.GetAllTags().length);
    }
}
