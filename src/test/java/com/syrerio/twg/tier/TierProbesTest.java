/*
 * Each test sets up a peer at a loopback address, then drives either the factory's add or a
 * system's access or restart request. The system is then looked up by address, where 0 means none
 * matched. Random 127.x.y.z addresses keep a test from meeting systems that earlier tests added to
 * the same started program. findByAddress, cimSystemAdvertised and await are package-visible and
 * also used by IPCDiscoveryModuleTest. Tests that need port 22 are skipped through assumptions
 * when the port cannot be had.
 */
package com.syrerio.twg.tier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeNoException;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.security.KeyPairGenerator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadLocalRandom;

import org.junit.Test;

import com.ibm.sysmgmt.resource.caching.ResourceCachingService;
import com.ibm.sysmgmt.resource.collection.Property;
import com.ibm.sysmgmt.resource.collection.ResourceInstance;
import com.ibm.tivoli.cas.client.manager.AgentManagerServer;
import com.ibm.tivoli.remoteaccess.OSInfo;
import com.ibm.tivoli.remoteaccess.OSResourceType;
import com.ibm.tivoli.remoteaccess.WindowsProtocol;
import com.ibm.usmi.client.cim.CimServer;
import com.ibm.usmi.client.cim.UsmiCimClientFactory;
import com.ibm.usmi.client.cim.sblimimpl.helpers.CimCertificatePushClient;
import com.ibm.usmi.client.remotesession.IRemoteSessionService;
import com.ibm.usmi.server.SshPeer;
import com.ibm.usmi.server.StartedServer;
import com.syrerio.agentmgr.resources.Agent;
import com.syrerio.twg.engine.AttributeHintList;
import com.syrerio.twg.engine.TWGFilter;
import com.syrerio.twg.engine.TWGManagedObject;
import com.syrerio.twg.engine.TWGManagedObjectFactory;
import com.syrerio.twg.engine.slp.ServiceLocation;
import com.syrerio.twg.libs.TWGString;
import com.syrerio.twg.libs.TWGStringArray;

/**
 * The probes of the started program's tier factories: adding a system by its address, the SSH
 * module's access request, power actions through the system's access point, and the SLP discovery
 * passes. The systems are played on this machine: an SSH server (SshPeer), a Windows system the
 * remote-access stand-in is given, CIM servers of the CIM client stand-in, services registered with
 * the SLP user agent.
 */
public class TierProbesTest extends StartedServer {

    /** A loopback address other than 127.0.0.1, new to this run. */
    private static String otherLoopback() {
        ThreadLocalRandom random = ThreadLocalRandom.current();
        return "127." + random.nextInt(1, 255) + "." + random.nextInt(1, 255) + "." + random.nextInt(1, 255);
    }

    static long findByAddress(String... addresses) {
        // Matches on addresses only; the name and third criteria are left null. The result is 0
        // when no system matches.
        return Tier0ManagedObjectFactory.findByAddressInfo(new TWGStringArray(addresses), null, null);
    }

    /** An SSH server at port 22 of the address, where the SSH module looks; the test is skipped if the port is taken. */
    private static SshPeer sshAtPort22(String address, String version) {
        try {
            return new SshPeer(address, 22, version);
        } catch (IOException e) {
            // Throws an assumption failure, so the test is skipped rather than failed. The return
            // below is never reached but the compiler requires it.
            assumeNoException("port 22 of " + address + " is taken", e);
            return null;
        }
    }

    @Test
    public void anSshSystemIsAddedWithTheOsHostNameAndAddressFromTheProbe() throws Exception {
        // Closed once the add returns; the assertions after it read the system the factory kept,
        // not the peer.
        try (SshPeer peer = sshAtPort22("127.0.0.1", "Sun_SSH_1.1")) {
            // No name or protocol is given, so the factory must probe the address.
            assertEquals(0, Tier0ManagedObjectFactory.getFactory().addNewObject(null, null, "127.0.0.1"));
        }
        long moid = findByAddress("127.0.0.1");
        assertNotEquals(0L, moid);
        TieredManagedObject system = (TieredManagedObject) TWGManagedObject.FindObject(moid);
        // The expected name is whatever the local resolver gives for 127.0.0.1.
        String hostname = InetAddress.getByName("127.0.0.1").getHostName();
        assertEquals(hostname, system.getName());
        // Looks up by host name alone, in the second criterion.
        assertEquals(moid, Tier0ManagedObjectFactory.findByAddressInfo(null, new TWGStringArray(new String[] {hostname}), null));
        // Solaris, as the server's identification names Sun_SSH.
        assertTrue(system.toString(), system.toString().contains("OS type 15"));
    }

    /** A loopback address new to this run where nothing listens at the SSH port; the test is skipped if something does. */
    private static String addressWithoutSsh() throws IOException {
        String address = otherLoopback();
        // Binding port 22 there succeeds only if nothing holds it. The socket closes straight
        // away, leaving the port free and unanswered.
        try (ServerSocket free = new ServerSocket(22, 1, InetAddress.getByName(address))) {
            // nothing listens at the SSH port there
        } catch (IOException e) {
            assumeNoException("port 22 of " + address + " is taken", e);
        }
        return address;
    }

    @Test
    public void anAddressWhereNothingAnswersGivesNoSystem() throws IOException {
        String address = addressWithoutSsh();
        // The factory returns 3 when nothing at the address answers, and no system is recorded.
        assertEquals(3, Tier0ManagedObjectFactory.getFactory().addNewObject(null, null, address));
        assertEquals(0, findByAddress(address));
    }

    @Test
    public void aSystemWhoseCommonAgentAnAgentManagerHoldsIsAddedOverCas() throws IOException {
        String address = addressWithoutSsh();
        // The agent manager at port 9513 holds an agent at this address on port 9510. Nothing
        // listens for SSH there, so the agent manager is the only route for the add.
        AgentManagerServer.start(address, 9513, "AM at " + address).addAgent(new Agent("agent at " + address, address, 9510, "OS", "/opt/agent"));
        assertEquals(0, Tier0ManagedObjectFactory.getFactory().addNewObject(null, null, address));
        assertNotEquals(0L, findByAddress(address));
    }

    @Test
    public void aWindowsSystemIsProbedAndAdded() {
        String address = otherLoopback();
        // Registers the address with the remote-access library. The finally block unregisters it
        // by putting null, so later tests do not find it.
        WindowsProtocol.putSystem(address, new Windows("6.1", "Windows Server 2008 R2"));
        try {
            assertEquals(0, Tier0ManagedObjectFactory.getFactory().addNewObject("win-system", null, address));
        } finally {
            WindowsProtocol.putSystem(address, null);
        }
        TieredManagedObject system = (TieredManagedObject) TWGManagedObject.FindObject(findByAddress(address));
        assertEquals("win-system", system.getName());
        assertTrue(system.toString(), system.toString().contains("OS type 4"));
    }

    @Test
    public void aKnownSystemIsNotAddedAgainAndANameThatDoesNotResolveGivesOne() {
        Tier0ManagedObjectFactory factory = Tier0ManagedObjectFactory.getFactory();
        String address = otherLoopback();
        WindowsProtocol.putSystem(address, new Windows("6.1", "Windows 7"));
        try {
            assertEquals(0, factory.addNewObject(null, null, address));
            long moid = findByAddress(address);
            // A second add of the same address returns 2 and leaves the existing system in place.
            assertEquals(2, factory.addNewObject(null, null, address));
            assertEquals(moid, findByAddress(address));
        } finally {
            WindowsProtocol.putSystem(address, null);
        }
        // The .invalid top-level domain is reserved and never resolves; the factory returns 1.
        assertEquals(1, factory.addNewObject(null, null, "no-such-host.invalid"));
    }

    /** The SSH module's access request to the peer, with a new key pair. */
    private static int requestAccess(SshPeer peer, String user, String password, AttributeHintList attributes) throws Exception {
        // A fresh 2048-bit RSA key pair on every call.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        // Expects the SSH module at index 1; the cast fails if another module is there.
        TierModuleSSH ssh = (TierModuleSSH) Tier0ManagedObjectFactory.getFactory().getModules()[1];
        return ssh.requestAccess(new InetSocketAddress(peer.getHost(), peer.getPort()), user, password.toCharArray(),
            generator.generateKeyPair(), attributes);
    }

    private static SshPeer linuxPeer() throws IOException {
        // Port 0 takes any free port, and no version string is given.
        SshPeer peer = new SshPeer(InetAddress.getLoopbackAddress().getHostAddress(), 0, null);
        // A canned uname answer, which the probe reads as a Linux system.
        peer.answers.put("uname -a", "Linux testhost 5.15.0-91-generic #101-Ubuntu SMP x86_64 GNU/Linux\n");
        return peer;
    }

    @Test
    public void requestAccessInstallsThePublicKeyAndSignsInWithIt() throws Exception {
        try (SshPeer peer = linuxPeer()) {
            // requestAccess fills these attributes, and they are checked after the call.
            AttributeHintList attributes = Tier0ManagedObjectFactory.getAttributesForDiscovery();
            assertEquals(0, requestAccess(peer, "root", "secret", attributes));
            // Exactly one key line after one granted request.
            assertEquals(1, Files.readAllLines(peer.root.resolve(".ssh/authorized_keys")).size());
            // A key login after installation shows the module signed in with the installed key.
            assertTrue(peer.keyLogins.get() > 0);
            assertEquals("LINUX", ((TWGString) attributes.getAttributeValue("MO.OpSys")).getValue());
        }
    }

    @Test
    public void aWrongPasswordOrALinuxUserOutsideTheRootGroupIsRefused() throws Exception {
        try (SshPeer peer = linuxPeer()) {
            // A wrong password returns 4, and no key file is written.
            assertEquals(4, requestAccess(peer, "root", "wrong", Tier0ManagedObjectFactory.getAttributesForDiscovery()));
            assertFalse(Files.exists(peer.root.resolve(".ssh/authorized_keys")));
            // Group 1000 is outside the root group, so the request is refused with 4; group 0
            // below is accepted.
            peer.answers.put("id -g 'admin'", "1000\n");
            assertEquals(4, requestAccess(peer, "admin", "secret", Tier0ManagedObjectFactory.getAttributesForDiscovery()));
            peer.answers.put("id -g 'admin'", "0\n");
            assertEquals(0, requestAccess(peer, "admin", "secret", Tier0ManagedObjectFactory.getAttributesForDiscovery()));
        }
    }

    @Test
    public void restartOnAnSshSystemRunsTheRestartCommandThere() throws Exception {
        ResourceCachingService store = service(ResourceCachingService.class);
        // A stored system, an SSH access point to the peer, and credentials for that access info
        // together give the restart a way in.
        TieredManagedObject system = StoredSystems.add(store, new ResourceInstance("tier-ssh-system", null, "OperatingSystem"));
        try (SshPeer peer = new SshPeer(InetAddress.getLoopbackAddress().getHostAddress(), 0, null)) {
            peer.answers.put("shutdown -r now", "");
            StoredSystems.addAccessPoint(store, system, new Property("AccessInfo", peer.accessInfo(), 1), new Property("AccessType", "SSH", 1),
                new Property("AccessClass", "com.ibm.usmi.systems.accesspoint.ssh.sshsap", 1));
            service(IRemoteSessionService.class).setCredentials(peer.accessInfo(), "any_authenticated_user", "root",
                "secret".toCharArray());

            // The one-element array lets the callback write the code. It stays -1 if the callback
            // has not run by the time requestRestart returns.
            int[] result = {-1};
            system.requestRestart("restart", (object, requestId, code) -> result[0] = code);
            assertEquals(0, result[0]);
            // Equality with a one-element list means the restart command was the only command run.
            assertEquals(List.of("shutdown -r now"), peer.commands);
        }
    }

    /** Puts a CIM server at the address and registers a service of the type there with the SLP user agent. */
    static String cimSystemAdvertised(String serviceType) throws Exception {
        String address = otherLoopback();
        UsmiCimClientFactory.getInstance().putServer("https://" + address + ":5989", new CimServer());
        // Initialized before the user agent is fetched and a service is registered with it.
        ServiceLocation.initialize();
        ServiceLocation.getUserAgent().register(serviceType + "://" + address, "(ip-address=" + address + ")");
        return address;
    }

    /** Waits (10 seconds at most) until the condition holds. */
    static void await(Callable<Boolean> condition) throws Exception {
        // Checks every 20 ms until the condition holds or 10 seconds pass. The final assertion
        // checks once more, failing the test if it still does not hold.
        for (long end = System.currentTimeMillis() + 10000; !condition.call() && System.currentTimeMillis() < end; Thread.sleep(20)) {
            // waiting
        }
        assertTrue(condition.call());
    }

    @Test
    public void tier1DiscoveryAddsTheSystemsTheSlpUserAgentHoldsAndMakesTheCoreServicesFilter() throws Exception {
        String address = cimSystemAdvertised("service:management-software.IBM:director-agent");
        // Runs the pending discovery passes now rather than waiting for their schedule.
        TWGManagedObjectFactory.ProcessAllImmedDiscovery();
        await(() -> findByAddress(address) != 0 && TWGFilter.findByIDString("com.syrerio.twg.tier.CoreServices") != null);
        // The filter must be hidden from the console as well as exist.
        assertTrue("no licence hides it", TWGFilter.findByIDString("com.syrerio.twg.tier.CoreServices").isConsoleHidden());
    }

    @Test
    public void accessToACimSystemIsTheCimAccessPointsAnswer() throws Exception {
        String address = otherLoopback();
        String accessInfo = "https://" + address + ":5989";
        CimServer cim = new CimServer();
        // The server accepts only admin with this password. A wrong password must return 5 and
        // store no credentials; the right one returns 0 and stores them.
        cim.addUser("admin", "secret");
        UsmiCimClientFactory.getInstance().putServer(accessInfo, cim);
        assertEquals(0, Tier0ManagedObjectFactory.getFactory().addNewObject(null, null, address));
        TieredManagedObject system = (TieredManagedObject) TWGManagedObject.FindObject(findByAddress(address));
        // A CIM access point linked to the system, so access requests go through the CIM server at
        // accessInfo.
        StoredSystems.addAccessPoint(service(ResourceCachingService.class), system, new Property("AccessType", "CIM", 1),
            new Property("AccessInfo", accessInfo, 1));

        int[] result = {-1};
        system.requestAccess("admin", "wrong", "access", (object, requestId, code) -> result[0] = code);
        assertEquals(5, result[0]);
        assertNull(CimCertificatePushClient.getCredentials(accessInfo));
        system.requestAccess("admin", "secret", "access", (object, requestId, code) -> result[0] = code);
        assertEquals(0, result[0]);
        assertNotNull(CimCertificatePushClient.getCredentials(accessInfo));
    }

    /** A Windows system as the remote-access library describes it. */
    private static final class Windows implements OSInfo {

        private final String version;
        private final String name;

        Windows(String version, String name) {
            this.version = version;
            this.name = name;
        }

        public boolean isWindows() {
            return true;
        }

        public boolean isAS400() {
            return false;
        }

        public boolean isLinux() {
            return false;
        }

        public boolean is64Bit() {
            return true;
        }

        public OSResourceType getOSResourceType() {
            return null;
        }

        public String getVersionString() {
            return version;
        }

        public String getFreeformOSName() {
            return name;
        }

        public int getVerVersion() {
            // The part before the first dot, e.g. 6 for "6.1"; the release below is the part after
            // it, 1.
            return Integer.parseInt(version.split("\\.")[0]);
        }

        public int getVerRelease() {
            return Integer.parseInt(version.split("\\.")[1]);
        }
    }
}
