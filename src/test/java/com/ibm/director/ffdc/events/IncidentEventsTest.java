package com.ibm.director.ffdc.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;

import com.ibm.director.ffdc.util.FfdcInternalInfo;
import com.ibm.ffdc.config.IncidentForwarder;
import com.ibm.ffdc.util.provider.Incident;
import com.ibm.sysmgmt.resource.caching.BaseResourceCachingService;
import com.ibm.sysmgmt.resource.collection.Property;
import com.ibm.sysmgmt.resource.collection.RelationshipInstance;
import com.ibm.sysmgmt.resource.collection.ResourceCollection;
import com.ibm.sysmgmt.resource.collection.ResourceInstance;
import com.ibm.usmi.kernel.events.DefaultEvent;
import com.ibm.usmi.kernel.events.EventRouterService;
import com.ibm.usmi.server.Server;
import com.ibm.usmi.services.events.IEvent;
import com.ibm.usmi.services.events.IEventDetail;
import com.ibm.usmi.services.events.IEventRouterService;

/** Incidents handed to the incident forwarder that the started server registers. */
public class IncidentEventsTest {

    /** The management server's operating system in the resource store; it runs on a computer system. */
    private static ResourceInstance os;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Server server;
    private BundleContext context;
    private IncidentForwarder forwarder;
    private EventRouterService router;

    @BeforeClass
    public static void storeTheManagementServer() throws Exception {
        os = new ResourceInstance("os", null, "OperatingSystem");
        os.setProperty(new Property("Name", InetAddress.getLocalHost().getHostName(), 1));
        ResourceInstance computer = new ResourceInstance("computer", null, "ComputerSystem");
        ResourceCollection resources = new ResourceCollection();
        resources.addResourceInstance("OperatingSystem", os);
        resources.addResourceInstance("ComputerSystem", computer);
        BaseResourceCachingService.getInstance().updateResourceCollection(resources);
        RelationshipInstance runsOn = new RelationshipInstance(null, "runsOn");
        runsOn.setSourceReference(os.getResourceReference());
        runsOn.setTargetReference(computer.getResourceReference());
        ResourceCollection relationships = new ResourceCollection();
        relationships.addRelationshipInstance("runsOn", runsOn);
        BaseResourceCachingService.getInstance().updateResourceCollection(relationships);
    }

    @Before
    public void startServer() throws Exception {
        server = new Server();
        context = server.start();
        forwarder = context.getService(context.getServiceReference(IncidentForwarder.class));
        router = (EventRouterService) context.getService(context.getServiceReference(IEventRouterService.class));
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
    }

    @Test
    public void anIncidentBecomesOneEventAboutTheServersOperatingSystem() throws Exception {
        File file = folder.newFile("incident.txt");
        forwarder.process(incident(file, "com.ibm.usmi.example.Widget", "42"), new IOException("disk full"));

        List<IEvent> events = router.getEvents();
        assertEquals(1, events.size());
        DefaultEvent event = (DefaultEvent) events.get(0);
        assertEquals(Long.parseLong(os.getResourceId()), event.getMEID());
        assertEquals("com.ibm.usmi.example.Widget:42", event.getEventID());
        Map<String, Object> details = details(event);
        assertEquals("java.io.IOException", details.get("ExceptionName"));
        assertEquals("42", details.get("ProbleID"));
        assertTrue(details.get("StackTrace").toString().contains("disk full"));
        File renamed = new File(details.get("FfdcIncidentUri").toString());
        assertTrue(renamed + " holds the incident", renamed.isFile());
        assertEquals(file.getParentFile(), renamed.getParentFile());
        assertTrue(renamed.getName(), renamed.getName().matches(".*\\.usmi\\.example_ffdc\\.\\d+\\.txt"));
        assertFalse(file.exists());
    }

    @Test
    public void incidentsWaitForARouterUpToOneHundred() throws Exception {
        ServiceRegistration<IEventRouterService> gone = context.registerService(IEventRouterService.class, new EventRouterService(), null);
        gone.unregister();
        for (int i = 0; i < 101; i++) {
            forwarder.process(incident(folder.newFile(), "com.ibm.usmi.example.Widget", "7"), new IOException("" + i));
        }
        assertEquals(0, router.getEvents().size());

        EventRouterService next = new EventRouterService();
        context.registerService(IEventRouterService.class, next, null);
        List<IEvent> delivered = next.getEvents();
        assertEquals(100, delivered.size());
        assertTrue(details(delivered.get(0)).get("StackTrace").toString().contains("IOException: 0"));
    }

    @Test
    public void onlyIncidentsOfTheProductBecomeEvents() throws Exception {
        forwarder.process(incident(folder.newFile(), "com.ibm.usmi.example.Widget", "NORMAL"), new IOException());
        forwarder.process(incident(folder.newFile(), "com.ibm.usmi.example.Widget", "3"), new FfdcInternalInfo("internal"));
        assertEquals(0, router.getEvents().size());

        forwarder.process(incident(folder.newFile(), "com.ibm.usmi.example.Widget", null), new IOException());
        assertEquals(1, router.getEvents().size());
        assertEquals("com.ibm.usmi.example.Widget", ((DefaultEvent) router.getEvents().get(0)).getEventID());
    }

    private static Map<String, Object> details(IEvent event) {
        Map<String, Object> details = new HashMap<String, Object>();
        for (IEventDetail detail : event.getDetails()) {
            details.put(detail.getID(), detail.getData());
        }
        return details;
    }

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
