/*
 * These tests check how agent pings, agent events and their wire formats behave through the
 * started program. addSystem puts an OperatingSystem, with its access points and accessedVia
 * links, into the shared resource cache, and a ping naming that system's UniqueID is then sent
 * through the ICasPingClient service. The tests check the cached properties, the events kept by
 * the router, and the log. The cache singleton and the router's event list carry over from test to
 * test, so tests read only the last routed event or compare counts taken before. The last test
 * runs main in a second process with ISO-8859-1 as the platform charset.
 */
package com.ibm.usmi.client.cas;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.cim.CIMDataType;
import javax.cim.CIMInstance;
import javax.cim.CIMObjectPath;
import javax.cim.CIMProperty;
import javax.cim.UnsignedInteger16;

import org.junit.Test;
import org.osgi.framework.BundleContext;

import com.ibm.pvcws.proxy.wsj2me.ClassDescriberMarshalFactory;
import com.ibm.sysmgmt.resource.caching.BaseResourceCachingService;
import com.ibm.sysmgmt.resource.collection.Property;
import com.ibm.sysmgmt.resource.collection.RelationshipInstance;
import com.ibm.sysmgmt.resource.collection.ResourceCollection;
import com.ibm.sysmgmt.resource.collection.ResourceInstance;
import com.ibm.sysmgmt.resource.collection.ResourceReference;
import com.ibm.sysmgmt.utils.PropertyHintList;
import com.ibm.usmi.client.cas.asynch.event.ICasEventClient;
import com.ibm.usmi.client.cas.asynch.ping.ICasPingClient;
import com.ibm.usmi.client.cim.CimServer;
import com.ibm.usmi.client.cim.UsmiCimClientFactory;
import com.ibm.usmi.kernel.events.EventRouterService;
import com.ibm.usmi.kernel.events.USMSEvent;
import com.ibm.usmi.kernel.events.USMSEventDetail;
import com.ibm.usmi.kernel.events.USMSEventType;
import com.ibm.usmi.server.Programs;
import com.ibm.usmi.server.Server;
import com.ibm.usmi.services.events.IEvent;
import com.ibm.usmi.services.events.IEventDetail;
import com.ibm.usmi.services.events.IEventRouterService;

/** Pings and events that agents send, and their wire formats, through the started program. */
public class CasAsyncClientsTest extends CasServer {

    /**
     * Every property these tests make is built with the same third argument, 1.
     */
    private static Property property(String name, Object value) throws Exception {
        return new Property(name, value, 1);
    }

    /** An operating system with the UID and address, accessed through access points at that address (CAS, and the other types at their ports). */
    private static void addSystem(String id, String uid, String address, String... typesAndPorts) throws Exception {
        ResourceInstance os = new ResourceInstance("os" + id, id, "OperatingSystem");
        os.setProperty(property("SystemGuid", uid));
        os.setProperty(property("IPv4Address", new String[] {address}));
        ResourceCollection collection = new ResourceCollection();
        collection.addResourceInstance("OperatingSystem", os);
        List<String> saps = new ArrayList<String>(List.of("CAS", "9510/"));
        saps.addAll(List.of(typesAndPorts));
        for (int i = 0; i < saps.size(); i += 2) {
            // The resource id is id followed by i + 1: for "9007200" that gives "90072001" for CAS
            // and "90072003" for CIM. The name "sap" + id is the same for every access point of
            // the system.
            ResourceInstance sap = new ResourceInstance("sap" + id, id + (i + 1), "RemoteServiceAccessPoint");
            sap.setProperty(property("AccessType", saps.get(i)));
            sap.setProperty(property("AccessInfo", "https://" + address + ":" + saps.get(i + 1)));
            RelationshipInstance accessedVia = new RelationshipInstance(null, "accessedVia");
            accessedVia.setSourceReference(os.getResourceReference());
            accessedVia.setTargetReference(sap.getResourceReference());
            collection.addResourceInstance("RemoteServiceAccessPoint", sap);
            collection.addRelationshipInstance("accessedVia", accessedVia);
        }
        // The system, its access points and the relationships go into the cache as one collection,
        // so the ping that follows finds them all.
        BaseResourceCachingService.getInstance().updateResourceCollection(collection);
    }

    /**
     * The registered router is cast to its concrete class to read the events it has kept, and that
     * list grows over the whole run.
     */
    private List<IEvent> routed() {
        return ((EventRouterService) service(IEventRouterService.class)).getEvents();
    }

    @Test
    public void pingUpdatesTheSystemAndQueuesAPingEvent() throws Exception {
        // The UniqueID "UID71" sent in the ping below is how the ping finds this system's
        // SystemGuid.
        addSystem("9007100", "UID71", "127.0.0.71");
        PropertyHintList ping = new PropertyHintList();
        ping.addAttribute("UniqueID", new PropertyHintList.AttributeHint(1, "UID71", ""));
        ping.addAttribute("IPv4Address", new PropertyHintList.AttributeHint(20, new String[] {"127.0.0.71"}, ""));
        ping.addAttribute("HostName", new PropertyHintList.AttributeHint(20, "host71", ""));

        // sendAsyncPing returns true only when the ping matched a known system, as
        // pingFromAnUnknownAgentIsRefused shows for the other case.
        assertTrue(waitFor(ICasPingClient.class).sendAsyncPing(ping));

        // The resource is looked up by its id alone, with null for the other two parts of the
        // reference.
        ResourceInstance os = BaseResourceCachingService.getInstance().getResource(new ResourceReference(null, "9007100", null));
        assertEquals("host71", os.getProperty("HostName").getValue());
        // SAPAccessInfo is taken from the CAS access point that addSystem always adds.
        assertEquals("https://127.0.0.71:9510/", os.getProperty("SAPAccessInfo").getValue());
        // The ping's event is expected to be the newest one routed, so it is read from the end of
        // the list.
        USMSEvent event = (USMSEvent) routed().get(routed().size() - 1);
        assertEquals(os.getProperty("OID").getValueObject(), event.getMEID());
        assertEquals("Director", event.getFamily());
        assertArrayEquals(new String[] {"Topology", "Notify"}, event.getQualifiers());
        // The event's only substitution variable is the MEID as text, which is the system's OID.
        assertEquals(List.of(String.valueOf(event.getMEID())), event.getTextSubstitutionVariables());
    }

    @Test
    public void pingAskingForALiteQueryQueriesTheSystemThroughItsAccessPoints() throws Exception {
        // Besides the CAS point, this system gets a CIM access point at port 5989.
        addSystem("9007200", "UID72", "127.0.0.72", "CIM", "5989");
        // A CIM server is registered for exactly the URL of the CIM access point, so the lite
        // query has a server to reach there.
        UsmiCimClientFactory.getInstance().putServer("https://127.0.0.72:5989", new CimServer());
        PropertyHintList ping = new PropertyHintList();
        ping.addAttribute("UniqueID", new PropertyHintList.AttributeHint(1, "UID72", ""));
        ping.addAttribute("AgentQueryChange", new PropertyHintList.AttributeHint(1, "CallLiteQuery", ""));
        List<String> logged = new ArrayList<String>();
        Handler handler = new Handler() {
            public void publish(LogRecord record) {
                logged.add(record.getMessage());
            }

            public void flush() {
            }

            public void close() {
            }
        };
        // The level is raised to FINEST so that fine-grained messages reach the handler. The level
        // is restored, and the handler removed, in finally, so later tests log as before.
        Logger logger = Logger.getLogger("com.ibm.usmi.client.cas");
        Level level = logger.getLevel();
        logger.setLevel(Level.FINEST);
        logger.addHandler(handler);
        try {
            assertTrue(waitFor(ICasPingClient.class).sendAsyncPing(ping));
        } finally {
            logger.removeHandler(handler);
            logger.setLevel(level);
        }
        // The lite query leaves no other trace here, so the test checks the log for a finished
        // message with result 5. The full log is the failure message.
        assertTrue(logged.toString(), logged.stream().anyMatch(message -> message.matches("CasPingClient finished lite query for .* with result 5")));
    }

    @Test
    public void pingFromAnUnknownAgentIsRefused() throws Exception {
        // The count is taken first because refused pings must route no event at all.
        int before = routed().size();
        PropertyHintList ping = new PropertyHintList();
        ping.addAttribute("UniqueID", new PropertyHintList.AttributeHint(1, "NOSUCHUID", ""));
        assertFalse(waitFor(ICasPingClient.class).sendAsyncPing(ping));
        // A ping with no UniqueID at all is refused just like one whose UniqueID is unknown.
        assertFalse(waitFor(ICasPingClient.class).sendAsyncPing(new PropertyHintList()));
        assertEquals(before, routed().size());
    }

    @Test
    public void sentEventReachesTheRouter() throws Exception {
        USMSEvent event = new USMSEvent(new USMSEventType("CAS", new String[] {"Agent"}, Locale.getDefault(), null), (short) 2, 1, 0, 0L,
            42L, "agent event", new ArrayList<String>(), null);
        assertTrue(waitFor(ICasEventClient.class).sendEvent(event));
        // The router keeps the event object as sent, so contains finds it.
        assertTrue(routed().contains(event));
        // A null event is refused with false rather than an exception.
        assertFalse(waitFor(ICasEventClient.class).sendEvent(null));
        // With no twg.uid set, this machine's ID.
        assertTrue(waitFor(ICasEventClient.class).sendEvent2(event).matches("[0-9a-f]+"));
    }

    @Test
    public void eventsAndInstancesCrossTheWireAsXml() throws Exception {
        ClassDescriberMarshalFactory marshaller = waitFor(ClassDescriberMarshalFactory.class);
        List<IEventDetail> details = new ArrayList<IEventDetail>();
        details.add(new USMSEventDetail("count", 7));
        details.add(new USMSEventDetail("name", "disk <1>"));
        details.add(new USMSEventDetail("ok", true));
        // a detail with no value crosses as none, and the others with it
        details.add(new USMSEventDetail("none", (String) null));
        USMSEvent event = new USMSEvent(new USMSEventType("Director", new String[] {"Topology", "Notify"}, Locale.getDefault(), null),
            (short) 4, 1, 0, 0L, 77L, "CAS.PING.EVENT.Key", List.of("77"), details);
        event.setSender("ASYNC_SENDER");
        event.setComponentCategory(new String[] {"ManagedElement", "System"});
        event.setTextKeywordAndBundleName("CAS.PING.EVENT.Key", "com.ibm.usmi.systems.SystemsResource");

        // The family is marshalled as an attribute of the event's XML, which the next line checks.
        String xml = marshaller.marshal(event);
        assertTrue(xml, xml.contains("family=\"Director\""));
        USMSEvent back = (USMSEvent) marshaller.unmarshal(IEvent.class, xml);
        assertEquals(77L, back.getMEID());
        assertArrayEquals(event.getQualifiers(), back.getQualifiers());
        assertArrayEquals(event.getComponentCategory(), back.getComponentCategory());
        assertEquals("ASYNC_SENDER", back.getSender());
        assertEquals("com.ibm.usmi.systems.SystemsResource", back.getTextBundleName());
        // Four details went in and three come back.
        assertEquals(3, back.getDetails().size());
        // The values keep their types across the wire: the Integer 7, the string with angle
        // brackets (which XML must escape) and the Boolean true.
        assertEquals(List.of(7, "disk <1>", true), List.of(back.getDetails().get(0).getData(), back.getDetails().get(1).getData(),
            back.getDetails().get(2).getData()));

        // The description holds non-ASCII text, and AlertingManagedElement is made a key property
        // so the test can check that the key flag survives the round trip.
        CIMInstance indication = new CIMInstance(new CIMObjectPath("CIM_AlertIndication", "root/cimv2"), new CIMProperty<?>[] {
            new CIMProperty<String>("Description", CIMDataType.STRING_T, "Lüfter ausgefallen"),
            new CIMProperty<String>("AlertingManagedElement", CIMDataType.STRING_T, "fan1", true, false, "CIM_AlertIndication"),
            new CIMProperty<UnsignedInteger16>("PerceivedSeverity", CIMDataType.UINT16_T, new UnsignedInteger16(6))});
        xml = marshaller.marshal(indication);
        // The non-ASCII description must be carried as TEXTBASE64, so the raw text never appears
        // in the XML.
        assertTrue(xml, xml.contains("TEXTBASE64") && !xml.contains("Lüfter"));
        CIMInstance received = (CIMInstance) marshaller.unmarshal(CIMInstance.class, xml);
        assertEquals("CIM_AlertIndication", received.getClassName());
        assertEquals("Lüfter ausgefallen", received.getPropertyValue("Description"));
        assertEquals(new UnsignedInteger16(6), received.getPropertyValue("PerceivedSeverity"));
        assertTrue(received.getProperty("AlertingManagedElement").isKey());
        // XML whose element is never closed unmarshals to null instead of throwing.
        assertNull(marshaller.unmarshal(CIMInstance.class, "<INSTANCE CLASSNAME=\"x\">"));
    }

    @Test
    public void anIndicationsTextOutsideThePlatformCharsetCrossesTheWireWhole() throws Exception {
        // This runs main in another process with ISO-8859-1 as file.encoding, then looks for its
        // printed line in the combined output, which is also the failure message.
        Programs latin1 = Programs.run("", "-Dfile.encoding=ISO-8859-1", CasAsyncClientsTest.class.getName());
        assertTrue(latin1.out + latin1.err, latin1.out.contains("crossed whole: true"));
    }

    /** As the test above runs it: an indication whose description is not all ISO-8859-1 crosses the program's marshaller. */
    public static void main(String[] args) throws Exception {
        Server server = new Server();
        BundleContext context = server.start();
        try {
            // Every character here except "fan" and the spaces is above 0xFF, so ISO-8859-1 cannot
            // encode them; any loss in the marshaller's byte handling would change the text.
            String text = "\u98a8\u6247 fan \u20ac";
            // main has no test instance, so the marshaller is looked up through the started
            // server's context.
            ClassDescriberMarshalFactory marshaller = waitFor(context, ClassDescriberMarshalFactory.class);
            CIMInstance indication = new CIMInstance(new CIMObjectPath("CIM_AlertIndication", "root/cimv2"), new CIMProperty<?>[] {
                new CIMProperty<String>("Description", CIMDataType.STRING_T, text)});
            CIMInstance received = (CIMInstance) marshaller.unmarshal(CIMInstance.class, marshaller.marshal(indication));
            // The parent test looks for exactly this line with "true".
            System.out.println("crossed whole: " + text.equals(received.getPropertyValue("Description")));
        } finally {
            // The server is stopped even when the round trip throws.
            server.stop();
        }
    }
}
