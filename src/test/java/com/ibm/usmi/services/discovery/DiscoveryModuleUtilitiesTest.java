/*
 * Tests the DiscoveryModuleUtilities helpers that fill a ResourceInstance's properties for an
 * operating system, a DNS endpoint, a remote service access point and IP endpoints. It also tests
 * deepCopy on a discovery protocol and on basic and extended module attributes. Each test builds
 * fresh instances and calls a helper on them. It then reads the results back by property name
 * through getProperty(...).getValueObject(), which needs no running server.
 */
package com.ibm.usmi.services.discovery;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.net.InetAddress;

import org.junit.Test;

import com.ibm.sysmgmt.resource.collection.Property;
import com.ibm.sysmgmt.resource.collection.ResourceInstance;

public class DiscoveryModuleUtilitiesTest {

    @Test
    public void fillsTheOperatingSystemDnsEndpointAndAccessPointOfThisMachine() throws Exception {
        // The expected name comes from the same reverse lookup of the loopback address, so the
        // test holds whatever this machine's resolver returns.
        String hostname = InetAddress.getByName("127.0.0.1").getCanonicalHostName();
        BasicDiscoveryModuleAttributes attributes = new BasicDiscoveryModuleAttributes("module");
        // This instance id later comes back as the single entry of SourceTokens.
        attributes.setDiscoveryInstanceId("discovery-1");

        ResourceInstance os = new ResourceInstance("", null, "OperatingSystem");
        DiscoveryModuleUtilities.configureOperatingSystemProperties("127.0.0.1", attributes, os, true);
        assertEquals(hostname, os.getProperty("Name").getValueObject());
        assertEquals("127.0.0.1", os.getProperty("PrimaryHostname").getValueObject());
        assertArrayEquals(new String[] {"discovery-1"}, (String[]) os.getProperty("SourceTokens").getValueObject());
        assertArrayEquals(new String[] {"127.0.0.1"}, (String[]) os.getProperty("Permanent_IPAddresses").getValueObject());

        ResourceInstance dns = DiscoveryModuleUtilities.configureDNSProtocolEndpointProperties("127.0.0.1");
        assertEquals(hostname, dns.getProperty("Hostname").getValueObject());

        ResourceInstance sap = new ResourceInstance("", null, "RemoteServiceAccessPoint");
        DiscoveryModuleUtilities.configureRSAPProperties("https", "::1", 5989, sap);
        assertEquals("https://[0:0:0:0:0:0:0:1]:5989/", sap.getProperty("AccessInfo").getValueObject());
        assertEquals("::1", sap.getProperty("IPAddress").getValueObject());
    }

    @Test
    public void ipEndpointsGetTheirAddressPrefixAndManagementFlag() throws Exception {
        ResourceInstance v4 = new ResourceInstance("", null, "IPProtocolEndpoint");
        assertEquals("127.0.0.1", DiscoveryModuleUtilities.configureIPPrototcolEndpointAddressProperties("127.0.0.1", "127.0.0.1", v4));
        assertEquals("127.0.0.1", v4.getProperty("IPv4Address").getValueObject());
        assertEquals(Boolean.TRUE, v4.getProperty("IsManagement").getValueObject());

        ResourceInstance v6 = new ResourceInstance("", null, "IPProtocolEndpoint");
        assertEquals("fe80::1", DiscoveryModuleUtilities.configureIPPrototcolEndpointAddressProperties("127.0.0.1", "fe80::1/64", v6));
        assertEquals("fe80::1/64", v6.getProperty("Name").getValueObject());
        assertEquals((short) 64, v6.getProperty("PrefixLength").getValueObject());
        assertEquals(Boolean.FALSE, v6.getProperty("IsManagement").getValueObject());

        assertNull(DiscoveryModuleUtilities.configureIPPrototcolEndpointAddressProperties("0.0.0.0", new ResourceInstance("", null, "IPProtocolEndpoint")));
    }

    @Test
    public void copiesAreIndependentOfTheirOriginals() throws Exception {
        DiscoveryProtocol protocol = new DiscoveryProtocol("SSH");
        protocol.addProperty(new Property("Port", 22, 7));
        DiscoveryProtocol protocolCopy = protocol.deepCopy();
        // Adding a Port to the copy replaces the copy's value only: the original still reads 22
        // and has no User, so the copy owns its own property set.
        protocolCopy.addProperty(new Property("Port", 2222, 7));
        protocolCopy.addProperty(new Property("User", "root", 1));
        assertEquals(22, protocol.getProperty("Port").getValueObject());
        assertNull(protocol.getProperty("User"));

        BasicDiscoveryModuleAttributes basic = new BasicDiscoveryModuleAttributes("basic");
        basic.addProperty(new Property("Range", "10.0.0.0", 1));
        basic.addSelectedProtocol(protocol);
        // The copy gets its own properties and its own list of selected protocols, so adding to it
        // leaves basic with one protocol and its first Range.
        BasicDiscoveryModuleAttributes basicCopy = basic.deepCopy();
        basicCopy.addProperty(new Property("Range", "10.0.0.1", 1));
        basicCopy.addSelectedProtocol(new DiscoveryProtocol("CIM"));
        assertEquals("10.0.0.0", basic.getProperty("Range").getValueObject());
        assertEquals(1, basic.getSelectedProtocols().length);

        ExtendedDiscoveryModuleAttributes extended = new ExtendedDiscoveryModuleAttributes("extended");
        extended.addConfiguration(new ExtendedDiscoveryModuleConfiguration("first"));
        // Configurations are copied into a separate list: the copy grows to two while the original
        // stays at one.
        ExtendedDiscoveryModuleAttributes extendedCopy = extended.deepCopy();
        extendedCopy.addConfiguration(new ExtendedDiscoveryModuleConfiguration("second"));
        assertEquals(1, extended.getConfigurations().length);
        assertEquals(2, extendedCopy.getConfigurations().length);
    }
}
