/*
 * Checks the CIM access point of the started program at query levels one and two, and through
 * requestAccess and revokeAccess. Level one probes real TCP ports on the loopback address. Level
 * two and the access requests run against in-memory CimServer objects that the client factory
 * hands out for a given access info, so no CIM server is needed. Each test registers its own
 * CimServer under its own access info, and the static instance counter keeps instance keys unique
 * across all tests.
 */
package com.ibm.usmi.systems.accesspoint.cim;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assume.assumeNoException;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;

import javax.cim.CIMClass;
import javax.cim.CIMDataType;
import javax.cim.CIMInstance;
import javax.cim.CIMObjectPath;
import javax.cim.CIMProperty;
import javax.cim.UnsignedInteger16;

import org.junit.Before;
import org.junit.Test;

import com.ibm.sysmgmt.utils.PropertyHintList;
import com.ibm.usmi.client.cim.CimServer;
import com.ibm.usmi.client.cim.IUsmiCimClientFactory;
import com.ibm.usmi.client.cim.UsmiCimClientFactory;
import com.ibm.usmi.client.cim.sblimimpl.helpers.CimCertificatePushClient;
import com.ibm.usmi.client.cim.sblimimpl.helpers.CimSubscriptionClient;
import com.ibm.usmi.server.StartedServer;
import com.ibm.usmi.services.accesspoint.IServiceAccessPoint;

public class CIMServiceAccessPointTest extends StartedServer {

    private static final String IBMSD = "root/ibmsd";
    private static final String CIMV2 = "root/cimv2";

    private UsmiCimClientFactory factory;
    private IServiceAccessPoint accessPoint;

    @Before
    public void start() throws Exception {
        // The cast gives access to putServer, which the tests use to register their in-memory
        // servers.
        factory = (UsmiCimClientFactory) service(IUsmiCimClientFactory.class);
        accessPoint = accessPoint("CIM");
    }

    /**
     * Counts every instance built by instance() in this class; it is never reset, so IDs keep
     * growing across tests.
     */
    private static int instances;

    /**
     * Keys each instance by an InstanceID made of its class name plus the next counter value, e.g.
     * counter 3 with IBMPSG_DirectorAgent yields IBMPSG_DirectorAgent3, so two instances of one
     * class never collide.
     */
    private static CIMInstance instance(String namespace, String className, CIMProperty<?>... properties) {
        return new CIMInstance(new CIMObjectPath(className, namespace, new CIMProperty<?>[] {
            new CIMProperty<String>("InstanceID", CIMDataType.STRING_T, className + ++instances)}), properties);
    }

    private static CIMProperty<Object> property(String name, Object value) {
        // Strings are typed STRING_T and every other value UINT16_T, so only String or
        // UnsignedInteger16 values fit here; that is why the IPAddress array is built by hand.
        return new CIMProperty<Object>(name, value instanceof String ? CIMDataType.STRING_T : CIMDataType.UINT16_T, value);
    }

    /**
     * Asks for each named id with the same hint; with no ids the list asks for nothing, which is
     * enough for level one and for access requests.
     */
    private static PropertyHintList ask(String... ids) {
        PropertyHintList list = new PropertyHintList();
        for (String id : ids) {
            list.addAttribute(id, new PropertyHintList.AttributeHint(1, null, null));
        }
        return list;
    }

    /**
     * Registers a server whose instances span both namespaces, and returns it so tests can add
     * users or inspect subscriptions.
     */
    private CimServer windowsSystem(String accessInfo) {
        CimServer cim = new CimServer();
        cim.putInstance(instance(IBMSD, "IBMPSG_OperatingSystem", property("OSType", new UnsignedInteger16(18)),
            property("Name", "Microsoft Windows Server 2008 Enterprise"), property("Version", "6.0.6001")));
        cim.putInstance(instance(CIMV2, "Win32_NetworkAdapterConfiguration",
            new CIMProperty<String[]>("IPAddress", CIMDataType.STRING_T, new String[] {"192.0.2.5"}),
            property("DNSHostName", "winbox"), property("DNSDomain", "lab.example"), property("MACAddress", "00:1a:2b:3c:4d:5e")));
        cim.putInstance(instance(IBMSD, "IBMPSG_DirectorAgent", property("Architecture", new UnsignedInteger16(6)),
            property("IdentifyingNumber", "200315 601010000")));
        cim.putInstance(instance(IBMSD, "IBMPSG_ComputerSystemDetails", property("SystemUUID", "0a1b2c3d4e5f60718293a4b5c6d7e8f9")));
        factory.putServer(accessInfo, cim);
        return cim;
    }

    @Test
    public void levelOneFindsTheCimServerPortOrElseTheDefaultPort() throws Exception {
        // Port 0 binds any free loopback port; while the socket is open, the query with that port
        // in the URL gets 5.
        try (ServerSocket cimom = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            assertEquals(5, accessPoint.query("https://127.0.0.1:" + cimom.getLocalPort() + "/root/ibmsd", 1, ask()).getOverallStatus());
        }
        int closedPort;
        // Binding and closing at once leaves a port where nothing listens, which the query reports
        // as 3.
        try (ServerSocket gone = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closedPort = gone.getLocalPort();
        }
        assertEquals(3, accessPoint.query("https://127.0.0.1:" + closedPort, 1, ask()).getOverallStatus());
        ServerSocket defaultPort = null;
        try {
            defaultPort = new ServerSocket(CIMServiceAccessPoint.DEFAULT_PORT, 1, InetAddress.getLoopbackAddress());
        } catch (IOException e) {
            // When the default port is already bound, the test is skipped rather than failed.
            assumeNoException("port " + CIMServiceAccessPoint.DEFAULT_PORT + " is taken", e);
        }
        try {
            // The URL has no port, so the access point must fall back to DEFAULT_PORT to get 5.
            assertEquals(5, accessPoint.query("https://127.0.0.1" + "/root/ibmsd", 1, ask()).getOverallStatus());
        } finally {
            defaultPort.close();
        }
    }

    @Test
    public void levelTwoReadsAWindowsSystemsInventory() {
        String accessInfo = "https://windows.test:5989";
        windowsSystem(accessInfo);
        PropertyHintList list = ask("OSType", "OSVersion", "IPv4Address", "HostName", "MACAddress", "Architecture",
            "SystemBoardUUID", "LiteAgentMgmtSoftwareVersion", "AgentDate");
        assertEquals(5, accessPoint.query(accessInfo, 2, list).getOverallStatus());
        // OSType 18 as stored comes back as 76, so the access point maps the value rather than
        // copying it.
        assertEquals(76, list.getAttributeValue("OSType"));
        assertEquals("6.0.6001", list.getAttributeValue("OSVersion"));
        assertArrayEquals(new String[] {"192.0.2.5"}, (String[]) list.getAttributeValue("IPv4Address"));
        // HostName joins DNSHostName and DNSDomain with a dot: winbox and lab.example give
        // winbox.lab.example.
        assertArrayEquals(new String[] {"winbox.lab.example"}, (String[]) list.getAttributeValue("HostName"));
        // The MAC address loses its colons and is upper-cased, so 00:1a:2b:3c:4d:5e becomes
        // 001A2B3C4D5E; SystemUUID is upper-cased the same way.
        assertArrayEquals(new String[] {"001A2B3C4D5E"}, (String[]) list.getAttributeValue("MACAddress"));
        assertEquals("x86_64", list.getAttributeValue("Architecture"));
        assertEquals("0A1B2C3D4E5F60718293A4B5C6D7E8F9", list.getAttributeValue("SystemBoardUUID"));
        assertEquals("6.1.1", list.getAttributeValue("LiteAgentMgmtSoftwareVersion"));
        // Only presence is checked, since the instances do not fix this value.
        assertNotNull(list.getAttributeValue("AgentDate"));
    }

    @Test
    public void levelTwoReadsAnAixSystemFromItsOwnClasses() {
        String accessInfo = "https://aix.test:5989";
        CimServer cim = new CimServer();
        // Declares AIX_OperatingSystem as a subclass of CIM_OperatingSystem; the operating system
        // instance is stored only under the subclass.
        cim.addClass(CIMV2, new CIMClass("CIM_OperatingSystem", null, null));
        cim.addClass(CIMV2, new CIMClass("AIX_OperatingSystem", "CIM_OperatingSystem", null));
        cim.putInstance(instance(CIMV2, "AIX_OperatingSystem", property("OSType", new UnsignedInteger16(9)),
            property("Version", "7.1")));
        cim.putInstance(instance(CIMV2, "AIX_IPProtocolEndPoint", property("IPv4Address", "192.0.2.9"), property("SystemName", "aixbox")));
        cim.putInstance(instance(CIMV2, "AIX_IPProtocolEndPoint", property("IPv4Address", "127.0.0.1"), property("SystemName", "loopback")));
        cim.putInstance(instance(CIMV2, "AIX_EthernetLANEndpoint", property("MACAddress", "0a:0b:0c:0d:0e:0f")));
        factory.putServer(accessInfo, cim);
        PropertyHintList list = ask("OSType", "OSVersion", "IPv4Address", "HostName", "MACAddress");
        assertEquals(5, accessPoint.query(accessInfo, 2, list).getOverallStatus());
        // Here OSType 9 passes through unchanged, unlike 18 in the test above.
        assertEquals(9, list.getAttributeValue("OSType"));
        assertEquals("7.1", list.getAttributeValue("OSVersion"));
        assertArrayEquals(new String[] {"192.0.2.9"}, (String[]) list.getAttributeValue("IPv4Address"));
        assertArrayEquals(new String[] {"aixbox"}, (String[]) list.getAttributeValue("HostName"));
        assertArrayEquals(new String[] {"0A0B0C0D0E0F"}, (String[]) list.getAttributeValue("MACAddress"));
    }

    @Test
    public void requestAccessPushesTheCertificateAndSubscribesAndRevokeAccessUndoesBoth() {
        String accessInfo = "https://secured.test:5989";
        CimServer cim = windowsSystem(accessInfo);
        cim.addUser("admin", "secret");
        CIMObjectPath subscription = CimSubscriptionClient.subscriptionPath(IBMSD);

        // A wrong password returns 5 and creates no subscription; with no access granted, a
        // level-two query returns 7.
        assertEquals(5, accessPoint.requestAccess(accessInfo, "admin", "wrong", ask()));
        assertNull(cim.getInstance(subscription));
        assertEquals(7, accessPoint.query(accessInfo, 2, ask("OSType")).getOverallStatus());

        // The right password returns 0 and leaves a subscription in each of the two namespaces.
        assertEquals(0, accessPoint.requestAccess(accessInfo, "admin", "secret", ask()));
        assertNotNull(cim.getInstance(subscription));
        assertNotNull(cim.getInstance(CimSubscriptionClient.subscriptionPath(CIMV2)));
        PropertyHintList list = ask("OSType");
        assertEquals(5, accessPoint.query(accessInfo, 2, list).getOverallStatus());
        assertEquals(76, list.getAttributeValue("OSType"));

        // Revoking returns 0, removes the subscription, makes queries return 7 again and drops the
        // pushed credentials.
        assertEquals(0, accessPoint.revokeAccess(accessInfo));
        assertNull(cim.getInstance(subscription));
        assertEquals(7, accessPoint.query(accessInfo, 2, ask("OSType")).getOverallStatus());
        assertNull(CimCertificatePushClient.getCredentials(accessInfo));
    }

    @Test
    public void requestAccessWithoutSubscriptionsOnlyPushesTheCertificate() {
        String accessInfo = "https://nosubs.test:5989";
        CimServer cim = windowsSystem(accessInfo);
        cim.addUser("admin", "secret");
        PropertyHintList list = ask();
        // The flag is read from the hint list when access is requested, and the outcome is written
        // back into the same list as CREATED_CIM_SUBSCRIPTIONS.
        list.setAttributeValue("CREATE_CIM_SUBSCRIPTIONS", Boolean.FALSE);
        assertEquals(0, accessPoint.requestAccess(accessInfo, "admin", "secret", list));
        assertEquals(Boolean.FALSE, list.getAttributeValue("CREATED_CIM_SUBSCRIPTIONS"));
        assertNull(cim.getInstance(CimSubscriptionClient.subscriptionPath(IBMSD)));
        // Querying still succeeds, so the certificate push alone grants access.
        assertEquals(5, accessPoint.query(accessInfo, 2, ask("OSType")).getOverallStatus());
    }
}
