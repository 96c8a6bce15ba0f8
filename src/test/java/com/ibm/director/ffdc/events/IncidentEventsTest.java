/*
 * Starts a new server before each test and stops it after, then hands incidents to the incident
 * forwarder that server registers and checks the events that reach the event router. The tests
 * cover the event built from one incident, an incident raised inside a server part, incidents held
 * while no router is registered, and which incidents give no event. The incident helper writes a
 * real file whose path is the label, since the first test expects the forwarder to rename that
 * file.
 */
package com.ibm.director.ffdc.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;

import com.ibm.director.ffdc.util.FfdcInternalInfo;
import com.ibm.ffdc.config.IncidentForwarder;
import com.ibm.ffdc.util.provider.Incident;
import com.ibm.sysmgmt.resource.caching.BaseResourceCachingService;
import com.ibm.sysmgmt.resource.collection.ResourceInstance;
import com.ibm.sysmgmt.resource.collection.ResourceListCriteria;
import com.ibm.usmi.kernel.events.DefaultEvent;
import com.ibm.usmi.kernel.events.EventRouterService;
import com.ibm.usmi.server.Server;
import com.ibm.usmi.services.discovery.DiscoveryModuleUtilities;
import com.ibm.usmi.services.events.IEvent;
import com.ibm.usmi.services.events.IEventDetail;
import com.ibm.usmi.services.events.IEventRouterService;

/** Incidents handed to the incident forwarder that the started server registers. */
public class IncidentEventsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Server server;
    private BundleContext context;
    private IncidentForwarder forwarder;
    private EventRouterService router;

    @Before
    public void startServer() throws Exception {
        // A new server for each test gives each test a router with no events from earlier tests,
        // so the event counts below start at zero.
        server = new Server();
        context = server.start();
        forwarder = context.getService(context.getServiceReference(IncidentForwarder.class));
        // Cast to EventRouterService so the tests can read the events it received through
        // getEvents.
        router = (EventRouterService) context.getService(context.getServiceReference(IEventRouterService.class));
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
    }

    @Test
    public void anIncidentBecomesOneEventAboutTheServersOperatingSystem() throws Exception {
        File file = folder.newFile("incident.txt");
        // The throwable given with the incident supplies the ExceptionName and StackTrace details,
        // so the disk full message must appear in the stack trace.
        forwarder.process(incident(file, "com.ibm.usmi.example.Widget", "42"), new IOException("disk full"));

        List<IEvent> events = router.getEvents();
        assertEquals(1, events.size());
        DefaultEvent event = (DefaultEvent) events.get(0);
        // The server's own operating system, which the start stores.
        ResourceInstance[] os = BaseResourceCachingService.getInstance().getResources(
            new ResourceListCriteria("OperatingSystem", null, "Name = '" + InetAddress.getLocalHost().getHostName() + "'"));
        assertEquals(1, os.length);
        // The event is attached to the operating system resource whose Name is the local host
        // name; its resource id, parsed as a long, is the event's element id.
        assertEquals(Long.parseLong(os[0].getResourceId()), event.getMEID());
        // The event id joins source id and probe id with a colon: Widget's source id and probe 42
        // give "com.ibm.usmi.example.Widget:42".
        assertEquals("com.ibm.usmi.example.Widget:42", event.getEventID());
        Map<String, Object> details = details(event);
        assertEquals("java.io.IOException", details.get("ExceptionName"));
        assertEquals("42", details.get("ProbleID"));
        assertTrue(details.get("StackTrace").toString().contains("disk full"));
        // The incident file is moved, not copied: FfdcIncidentUri names a file in the same folder
        // whose name ends in .usmi.example_ffdc, digits and .txt, and the file at the label is
        // gone.
        File renamed = new File(details.get("FfdcIncidentUri").toString());
        assertTrue(renamed + " holds the incident", renamed.isFile());
        assertEquals(file.getParentFile(), renamed.getParentFile());
        assertTrue(renamed.getName(), renamed.getName().matches(".*\\.usmi\\.example_ffdc\\.\\d+\\.txt"));
        assertFalse(file.exists());
    }

    @Test
    public void anIncidentRaisedByAPartReachesTheRouter() throws Exception {
        // A null address fails inside the discovery utilities, which raise an incident.
        assertNull(DiscoveryModuleUtilities.configureIPPrototcolEndpointAddressProperties(null, new ResourceInstance("", null, "IPProtocolEndpoint")));
        List<IEvent> events = router.getEvents();
        assertEquals(1, events.size());
        // Raised inside the server, the incident's event id is the utilities' class name, a colon
        // and the probe id that class gives, and its exception name is NullPointerException.
        assertEquals(DiscoveryModuleUtilities.class.getName() + ":159", ((DefaultEvent) events.get(0)).getEventID());
        assertEquals("java.lang.NullPointerException", details(events.get(0)).get("ExceptionName"));
    }

    @Test
    public void incidentsWaitForARouterUpToOneHundred() throws Exception {
        // Registering and then unregistering a router leaves the forwarder without one; the check
        // below shows none of the 101 incidents reach the started server's router.
        ServiceRegistration<IEventRouterService> gone = context.registerService(IEventRouterService.class, new EventRouterService(), null);
        gone.unregister();
        for (int i = 0; i < 101; i++) {
            forwarder.process(incident(folder.newFile(), "com.ibm.usmi.example.Widget", "7"), new IOException("" + i));
        }
        assertEquals(0, router.getEvents().size());

        EventRouterService next = new EventRouterService();
        context.registerService(IEventRouterService.class, next, null);
        List<IEvent> delivered = next.getEvents();
        // Once a router registers again it receives 100 of the 101 incidents, and the one with
        // message 0 comes first, so the held incidents keep their order from the first.
        assertEquals(100, delivered.size());
        assertTrue(details(delivered.get(0)).get("StackTrace").toString().contains("IOException: 0"));
    }

    @Test
    public void onlyIncidentsOfTheProductBecomeEvents() throws Exception {
        // Neither a probe id of NORMAL nor a throwable that is an FfdcInternalInfo gives an event,
        // so the count stays 0 after both.
        forwarder.process(incident(folder.newFile(), "com.ibm.usmi.example.Widget", "NORMAL"), new IOException());
        forwarder.process(incident(folder.newFile(), "com.ibm.usmi.example.Widget", "3"), new FfdcInternalInfo("internal"));
        assertEquals(0, router.getEvents().size());

        // A null probe id still gives an event, and its id is then the source id alone, with no
        // colon.
        forwarder.process(incident(folder.newFile(), "com.ibm.usmi.example.Widget", null), new IOException());
        assertEquals(1, router.getEvents().size());
        assertEquals("com.ibm.usmi.example.Widget", ((DefaultEvent) router.getEvents().get(0)).getEventID());
    }

    /**
     * Maps each detail id to its data; if two details share an id, the later one wins.
     */
    private static Map<String, Object> details(IEvent event) {
        Map<String, Object> details = new HashMap<String, Object>();
        for (IEventDetail detail : event.getDetails()) {
            details.put(detail.getID(), detail.getData());
        }
        return details;
    }

    /**
     * Builds an incident that happened once, at the moment of the call, whose label is the path of
     * the file just written with a line naming the source.
     */
    private static Incident incident(File file, String sourceId, String probeId) throws IOException {
        Files.writeString(file.toPath(), "incident of " + sourceId);
        Date first = new Date();
        return new Incident() {
            public int getCount() { return 1; }
            public Date getDateOfFirstOccurrence() { return first; }
            public String getExceptionName() { return "java.io.IOException"; }
            public String getLabel() { return file.getPath(); }
            public String getProbeId() { return probeId; }
            public String getSourceId() { return sourceId; }
            public long getTimeStamp() { return first.getTime(); }
        };
    }
}
