/*
 * Sets up, once per test class, an SNMP agent on this machine and the started program wired to it,
 * then hands subclasses the program's SNMP stack. The order of steps matters. The settings file
 * and the stored v3 profile are written before the server starts, so the program finds them when
 * it starts. The ISNMP service is awaited only after the start. Tests build requests with submit,
 * aim them at theAgent, and share the static fields across every test of the class.
 */
package com.ibm.usmi.snmp.client;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.osgi.framework.BundleContext;

import com.ibm.sysmgmt.resource.caching.BaseResourceCachingService;
import com.ibm.sysmgmt.resource.collection.Property;
import com.ibm.sysmgmt.resource.collection.ResourceCollection;
import com.ibm.sysmgmt.resource.collection.ResourceInstance;
import com.ibm.usmi.server.Server;
import com.ibm.usmi.server.StartedServer;
import com.ibm.usmi.snmp.client.services.ISNMP;

/**
 * Starts an SNMP agent on 127.0.0.1 and then the program, with SNMPServer.properties pointing the
 * SNMP ports at unprivileged ones (requests at the agent's port, traps at a free one) and a stored
 * v3 profile "agentV3" for the agent's user; the tests take the SNMP stack the program registers
 * as ISNMP.
 */
public abstract class StartedSNMP {

    protected static Agent agent;
    protected static int trapPort;
    protected static Server server;
    protected static BundleContext context;
    protected static SNMP snmp;

    @BeforeClass
    public static void startAgentAndProgram() throws Exception {
        agent = new Agent("public");
        // Traps go to a port found free now, kept apart from the agent's request port.
        trapPort = Agent.freePort();
        Properties settings = new Properties();
        settings.setProperty("snmp.comm.port", Integer.toString(agent.port));
        settings.setProperty("snmp.trap.port", Integer.toString(trapPort));
        // The file lives under the directory named by the twg.directory.data system property,
        // which must be set before this runs; mkdirs creates the snmp folder when it is absent.
        File file = new File(System.getProperty("twg.directory.data"), "snmp/SNMPServer.properties");
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            settings.store(out, null);
        }
        ResourceInstance profile = new ResourceInstance("agentV3", null, "SNMPv3Credentials");
        profile.setProperty(new Property("ProfileName", "agentV3", 1));
        profile.setProperty(new Property("Version", "3", 1));
        profile.setProperty(new Property("UserPrincipal", Agent.V3_USER, 1));
        profile.setProperty(new Property("AuthenticationPassword", Agent.V3_AUTH, 1));
        profile.setProperty(new Property("AuthenticationProtocol", Integer.valueOf(1), 7));
        profile.setProperty(new Property("PrivacyPassword", Agent.V3_PRIV, 1));
        profile.setProperty(new Property("PrivacyProtocol", Integer.valueOf(1), 7));
        ResourceCollection collection = new ResourceCollection();
        collection.addResourceInstance("SNMPv3Credentials", profile);
        // The profile goes into the shared resource cache before the server is started below.
        BaseResourceCachingService.getInstance().updateResourceCollection(collection);

        server = new Server();
        context = server.start();
        // The cast requires the registered ISNMP to be an SNMP instance; any other implementation
        // throws ClassCastException here.
        snmp = (SNMP) waitForISNMP();
    }

    protected static ISNMP waitForISNMP() throws InterruptedException {
        return StartedServer.waitFor(context, ISNMP.class);
    }

    @AfterClass
    public static void stopProgramAndAgent() throws Exception {
        // The program stops before the agent it talks to.
        server.stop();
        agent.close();
    }

    /** Submits a request for the OIDs from this host and waits until it is answered or times out. */
    protected static SNMPPDU submit(int type, int version, SNMPEntity destination, SNMPContext snmpContext, String... oids)
            throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // The callback runs once the request is answered or timed out, and it releases the latch
        // that the wait below blocks on.
        SNMPPDU pdu = new SNMPPDU(type, (observable, arg) -> done.countDown());
        pdu.setVersion(version);
        for (String oid : oids) {
            pdu.AddVblItem(0, oid);
        }
        snmp.SubmitPDU(new SNMPEntity("127.0.0.1"), destination, snmpContext, pdu);
        // A false result after 30 seconds fails the test rather than letting it hang.
        assertTrue("answered or timed out", done.await(30, TimeUnit.SECONDS));
        return pdu;
    }

    /** The agent's address at its port. */
    protected static SNMPEntity theAgent() {
        SNMPEntity entity = new SNMPEntity("127.0.0.1");
        entity.SetPort(agent.port);
        return entity;
    }
}
