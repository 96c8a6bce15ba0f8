/*
 * Exercises the SSH access point of the started program against a fresh SSH server on the loopback
 * address for each test. The peer replies to commands from the answers map, records what it ran in
 * commands, serves files under root, and is closed after each test. Level-two queries need a login
 * kept in the remote session service, which keepRootLogin or requestAccess provides. Tests that
 * change answers do so before they call the access point.
 */
package com.ibm.usmi.systems.accesspoint.ssh;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeNoException;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.ibm.sysmgmt.utils.ByteBufferUtils;
import com.ibm.sysmgmt.utils.PropertyHintList;
import com.ibm.usmi.client.remotesession.IRemoteSessionService;
import com.ibm.usmi.server.SshPeer;
import com.ibm.usmi.server.StartedServer;

/**
 * The SSH access point of the started program against an SSH server on this machine (SshPeer) that
 * answers the commands of a Linux system.
 */
public class SSHServiceAccessPointTest extends StartedServer {

    /**
     * The user key under which keepRootLogin stores the root login, so that the login applies to
     * any authenticated user.
     */
    private static final String ANY_USER = "any_authenticated_user";

    private SshPeer peer;
    private Map<String, String> answers;
    private List<String> commands;
    private Path root;
    private String accessInfo;
    private SSHServiceAccessPoint accessPoint;

    @Before
    public void start() throws Exception {
        // Port 0 lets the peer take a free port; accessInfo then carries the port it got.
        peer = new SshPeer(InetAddress.getLoopbackAddress().getHostAddress(), 0, null);
        answers = peer.answers;
        commands = peer.commands;
        root = peer.root;
        accessInfo = peer.accessInfo();

        answers.put("uname -a", "Linux testhost 5.15.0-91-generic #101-Ubuntu SMP x86_64 x86_64 x86_64 GNU/Linux\n");
        answers.put("uname -s", "Linux\n");
        answers.put("printenv HOSTNAME", "testhost\n");
        answers.put("hostname", "testhost\n");
        answers.put("ifconfig -a", "eth0      Link encap:Ethernet  HWaddr 00:1A:2B:3C:4D:5E\n"
            + "          inet addr:192.0.2.10  Bcast:192.0.2.255  Mask:255.255.255.0\n\n"
            + "lo        Link encap:Local Loopback\n          inet addr:127.0.0.1  Mask:255.0.0.0\n");
        answers.put("/sbin/shutdown -r now", "");

        // The cast gives access to getDefaultPort.
        accessPoint = (SSHServiceAccessPoint) accessPoint("SSH");
    }

    @After
    public void stop() throws IOException {
        peer.close();
    }

    private static PropertyHintList ask(String... ids) {
        PropertyHintList list = new PropertyHintList();
        for (String id : ids) {
            list.addAttribute(id, new PropertyHintList.AttributeHint(1, null, null));
        }
        return list;
    }

    private IRemoteSessionService sessions() {
        return service(IRemoteSessionService.class);
    }

    /** Keeps root's login for any authenticated user, as a past requestAccess did. */
    private void keepRootLogin() {
        sessions().setCredentials(accessInfo, ANY_USER, "root", "secret".toCharArray());
    }

    /** The access info of a port of this machine where nothing listens. */
    private String closedPort() throws IOException {
        // The socket is bound to a free port and closed before the string is used, so nothing
        // listens there.
        try (ServerSocket gone = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            return "ssh://" + peer.getHost() + ":" + gone.getLocalPort();
        }
    }

    @Test
    public void theContributedAccessPointIsSshWithItsWeights() {
        assertEquals("SSH", accessPoint.getProtocol());
        // The weight is 50 at both levels tried.
        assertEquals(50, accessPoint.getWeighting(10));
        assertEquals(50, accessPoint.getWeighting(30));
    }

    @Test
    public void levelOneFindsTheSshPortAndNotAClosedOne() throws Exception {
        assertEquals(5, accessPoint.query(accessInfo, 1, ask()).getOverallStatus());
        assertEquals(3, accessPoint.query(closedPort(), 1, ask()).getOverallStatus());
    }

    @Test
    public void levelOneWithoutAPortTriesTheDefaultPort() throws Exception {
        ServerSocket defaultPort = null;
        try {
            // Binds the access point's default port on loopback so the portless query finds a
            // listener; if that port is already bound, the test is skipped.
            defaultPort = new ServerSocket(accessPoint.getDefaultPort(), 1, InetAddress.getLoopbackAddress());
        } catch (IOException e) {
            assumeNoException("port 22 is taken", e);
        }
        try {
            assertEquals(5, accessPoint.query("ssh://" + peer.getHost(), 1, ask()).getOverallStatus());
        } finally {
            defaultPort.close();
        }
        // Once the socket is closed, the same portless query gets 3.
        assertEquals(3, accessPoint.query("ssh://" + peer.getHost(), 1, ask()).getOverallStatus());
    }

    @Test
    public void levelTwoFillsTheOsAndHostPropertiesAndWritesTheAgentUid() throws Exception {
        keepRootLogin();
        PropertyHintList list = ask("SSHVersion", "ComputerName", "OSType", "Architecture", "IPv4Address", "UniqueID",
            "ClientServices");
        assertEquals(5, accessPoint.query(accessInfo, 2, list).getOverallStatus());
        // The version text doubles as the failure message, so a mismatch shows what the server
        // sent.
        assertTrue((String) list.getAttributeValue("SSHVersion"), ((String) list.getAttributeValue("SSHVersion")).startsWith("SSH-2.0"));
        assertEquals("testhost", list.getAttributeValue("ComputerName"));
        assertEquals(36, list.getAttributeValue("OSType"));
        assertEquals("x86_64", list.getAttributeValue("Architecture"));
        assertArrayEquals(new String[] {"192.0.2.10"}, (String[]) list.getAttributeValue("IPv4Address"));
        // MACAddress was not asked for, yet the query fills it from the ifconfig answer, turning
        // 00:1A:2B:3C:4D:5E into 001A2B3C4D5E.
        assertArrayEquals(new String[] {"001A2B3C4D5E"}, (String[]) list.getAttributeValue("MACAddress"));
        // The query writes an 8-byte UID file into the peer's file tree, and UniqueID is that
        // file's bytes rendered as text by ByteBufferUtils.BytesToString.
        byte[] uid = Files.readAllBytes(root.resolve("etc/ibm/director/twgagent/twgagent.uid"));
        assertEquals(8, uid.length);
        assertEquals(ByteBufferUtils.BytesToString(uid), list.getAttributeValue("UniqueID"));
        assertArrayEquals(new String[] {"MO.RCSHD"}, (String[]) list.getAttributeValue("ClientServices"));
    }

    @Test
    public void timeZoneIsLocalTimeLessUtcAfter2021() {
        ZonedDateTime now = ZonedDateTime.now(ZoneOffset.UTC);
        DateTimeFormatter date = DateTimeFormatter.ofPattern("yyMMddHHmm");
        // Local time is answered two hours ahead of UTC for the same instant; formatted to the
        // minute, local less UTC is 120 minutes, the value expected below.
        answers.put("date +%y%m%d%H%M", now.withZoneSameInstant(ZoneOffset.ofHours(2)).format(date) + "\n");
        answers.put("date -u +%y%m%d%H%M", now.format(date) + "\n");
        keepRootLogin();
        PropertyHintList list = ask("OSType", "CurrentTimeZone");
        assertEquals(5, accessPoint.query(accessInfo, 2, list).getOverallStatus());
        assertEquals(120, list.getAttributeValue("CurrentTimeZone"));
    }

    @Test
    public void aixVersionFallsBackToUnameWhenTheSystemDoesNotGiveIt() {
        // The third and fourth fields of this uname line, 1 and 7, give OSVersion 7.1, with the
        // fourth field first.
        answers.put("uname -a", "AIX aixhost 1 7 00C8A1B24C00\n");
        keepRootLogin();
        PropertyHintList list = ask("OSType", "OSVersion");
        assertEquals(5, accessPoint.query(accessInfo, 2, list).getOverallStatus());
        assertEquals(9, list.getAttributeValue("OSType"));
        assertEquals("7.1", list.getAttributeValue("OSVersion"));
    }

    @Test
    public void requestAccessKeepsTheCredentialsAndRevokeAccessDropsThem() {
        assertEquals(0, accessPoint.requestAccess(accessInfo, "root", "secret", ask("OSType")));
        assertEquals("root", sessions().getUsername(accessInfo));
        assertArrayEquals("secret".toCharArray(), sessions().getPassword(accessInfo));
        assertEquals(0, accessPoint.revokeAccess(accessInfo));
        assertNull(sessions().getUsername(accessInfo));
    }

    @Test
    public void requestAccessKeepsAnRsaCredentialThatALaterQuerySignsInWith() {
        assertEquals(0, accessPoint.requestAccess(accessInfo, "root", "secret", ask("OSType")));
        assertEquals("root", sessions().getUsernameForRSA(accessInfo));
        // With the peer's password changed, the next query can sign in only with the key kept by
        // requestAccess; keyLogins counts such logins.
        peer.password = "changed";
        PropertyHintList list = ask("OSType");
        assertEquals(5, accessPoint.query(accessInfo, 2, list).getOverallStatus());
        assertEquals(36, list.getAttributeValue("OSType"));
        assertTrue(peer.keyLogins.get() > 0);
    }

    @Test
    public void aWrongPasswordGivesTheAuthFailureAndNoServerTheConnectionFailure() throws IOException {
        // A wrong password gives 4 and keeps nothing; a port where nothing listens gives 3.
        assertEquals(4, accessPoint.requestAccess(accessInfo, "root", "wrong", ask("OSType")));
        assertNull(sessions().getUsername(accessInfo));
        assertEquals(3, accessPoint.requestAccess(closedPort(), "root", "secret", ask("OSType")));
    }

    @Test
    public void aUserOutsideTheRootGroupIsNotPrivilegedOnLinuxAndKeepsNothing() {
        // The groups 1000 and 27 lack group 0, so admin is refused with 5 and no login is kept;
        // the next answer adds group 0, and access is then granted and kept.
        answers.put("id -G 'admin'", "1000 27\n");
        assertEquals(5, accessPoint.requestAccess(accessInfo, "admin", "secret", ask("OSType")));
        assertNull(sessions().getUsername(accessInfo));
        answers.put("id -G 'admin'", "1000 0\n");
        assertEquals(0, accessPoint.requestAccess(accessInfo, "admin", "secret", ask("OSType")));
        assertEquals("admin", sessions().getUsername(accessInfo));
    }

    @Test
    public void restartRunsTheLinuxRestartCommand() {
        keepRootLogin();
        // Power action 2 for OSType 36 returns 1, and the peer's record must hold the shutdown
        // command alone.
        assertEquals(1, accessPoint.requestPowerAction(accessInfo, 2, 36));
        assertEquals(List.of("/sbin/shutdown -r now"), commands);
    }

}
