/*
 * Checks how the CIM indication listener maps the UUID or UID in an indication's URL to the OID of
 * a cached resource. known puts a resource with one identifying property and an OID into the
 * resource cache. deliver sends an indication from a URL and reads back the OID the listener
 * recorded for it. An unmatched identifier gives -1. A hardware log event indication gives null.
 */
package com.ibm.usmi.client.cim.listener.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import javax.cim.CIMInstance;
import javax.cim.CIMObjectPath;
import javax.cim.CIMProperty;
import javax.wbem.listener.IndicationListener;

import org.junit.Before;
import org.junit.Test;

import com.ibm.sysmgmt.resource.caching.ResourceCachingService;
import com.ibm.sysmgmt.resource.collection.Property;
import com.ibm.sysmgmt.resource.collection.ResourceCollection;
import com.ibm.sysmgmt.resource.collection.ResourceInstance;
import com.ibm.usmi.client.cim.listener.CimListenerPlugin;
import com.ibm.usmi.server.StartedServer;

public class CimListenerSystemExtensionTest extends StartedServer {

    private CimListenerPlugin listener;

    @Before
    public void start() {
        listener = (CimListenerPlugin) service(IndicationListener.class);
    }

    private void known(String type, String name, String property, String value, long oid) throws Exception {
        // The resource has no second name argument; it is found by its identifying property and
        // carries its OID.
        ResourceInstance resource = new ResourceInstance(name, null, type);
        resource.setProperty(new Property(property, value, 1));
        resource.setProperty(new Property("OID", Long.valueOf(oid), 4));
        ResourceCollection collection = new ResourceCollection();
        collection.addResourceInstance(type, resource);
        service(ResourceCachingService.class).updateResourceCollection(collection);
    }

    private Long deliver(String url, String className) {
        // The indication has no properties; only the URL and the class name vary.
        CIMInstance indication = new CIMInstance(new CIMObjectPath(className, "root/ibmsd"), new CIMProperty<?>[0]);
        listener.indicationOccured(url, indication);
        // The OID is read for the same indication object that was just delivered.
        return listener.getOid(indication);
    }

    @Test
    public void anIndicationFromAKnownSystemsUuidGivesItsEndpointAndAHardwareLogEventIsIgnored() throws Exception {
        known("Server", "listener-board", "SystemBoardUUID", "0123456789ABCDEF0123456789ABCDEF", 7001);
        // The URL gives the UUID in lowercase with dashes. The cached SystemBoardUUID is uppercase
        // without dashes, and the two must still match.
        String url = "https://127.0.0.1:6989/UUID=01234567-89ab-cdef-0123-456789abcdef";
        assertEquals(Long.valueOf(7001), deliver(url, "IBM_AlertIndication"));
        // For this event class the listener records no OID at all, not -1.
        assertNull(deliver(url, "IBM_MgmtHwLogEntryEvent"));
        assertEquals(Long.valueOf(-1), deliver("https://127.0.0.1:6989/UUID=ffffffff-0000-0000-0000-000000000000", "IBM_AlertIndication"));
    }

    @Test
    public void aUidIsFoundWithOrWithoutItsLeadingZeros() throws Exception {
        known("OperatingSystem", "listener-os", "SystemGuid", "abc123", 7002);
        // The UID is matched without regard to case: ABC123 finds the stored abc123.
        assertEquals(Long.valueOf(7002), deliver("https://127.0.0.1:6989/UID=ABC123", "IBM_AlertIndication"));
        // Leading zeros are dropped before matching, so 000abc123 finds the same resource.
        assertEquals(Long.valueOf(7002), deliver("https://127.0.0.1:6989/UID=000abc123", "IBM_AlertIndication"));
        // A UID of only zeros matches no resource and gives -1.
        assertEquals(Long.valueOf(-1), deliver("https://127.0.0.1:6989/UID=0", "IBM_AlertIndication"));
    }
}
