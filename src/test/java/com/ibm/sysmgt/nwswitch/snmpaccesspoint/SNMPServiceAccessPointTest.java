/*
 * Tests the SNMP service access point against the agent that the StartedSNMP base provides, using
 * that base's agent port, credential store and bundle context. One test reads the access point the
 * server contributes; the others make their own with a list of community names and check which
 * credential is held after access is requested, used in a query and revoked.
 */
package com.ibm.sysmgt.nwswitch.snmpaccesspoint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import com.ibm.sysmgmt.resource.caching.ResourceCachingService;
import com.ibm.sysmgmt.resource.collection.Property;
import com.ibm.sysmgmt.resource.collection.ResourceCollection;
import com.ibm.sysmgmt.resource.collection.ResourceInstance;
import com.ibm.sysmgmt.utils.PropertyHintList;
import com.ibm.usmi.server.StartedServer;
import com.ibm.usmi.server.security.cts.impl.credential.snmp.SNMPCredential;
import com.ibm.usmi.server.security.cts.services.ICredential;
import com.ibm.usmi.services.accesspoint.IServiceAccessPoint;
import com.ibm.usmi.snmp.client.StartedSNMP;

/** The SNMP access point of the started program against the SNMP agent on 127.0.0.1. */
public class SNMPServiceAccessPointTest extends StartedSNMP {

    /** Puts an access point with this AccessInfo in the resource store, as discovery does. */
    private static void discovered(String accessInfo) throws Exception {
        ResourceInstance sap = new ResourceInstance("", null, "RemoteServiceAccessPoint");
        sap.setProperty(new Property("AccessInfo", accessInfo, 1));
        ResourceCollection collection = new ResourceCollection();
        collection.addResourceInstance("RemoteServiceAccessPoint", sap);
        context.getService(context.getServiceReference(ResourceCachingService.class)).updateResourceCollection(collection);
    }

    @Test
    public void theContributedAccessPointIsSnmpWithItsWeight() throws Exception {
        // The access point found for protocol SNMP gives weight 40 for argument 0 and the agent's
        // port as its default port.
        IServiceAccessPoint found = StartedServer.accessPoint("SNMP");
        assertEquals("SNMP", found.getProtocol());
        assertEquals(40, found.getWeighting(0));
        assertEquals(agent.port, found.getDefaultPort());
    }

    @Test
    public void requestAccessFindsTheCommunityThatCtsThenHoldsUntilAccessIsRevoked() throws Exception {
        String access = "snmp://127.0.0.1:" + agent.port;
        discovered(access);
        // A mutable list, so the later check shows the access point leaves the names and their
        // order as given.
        List<String> names = new ArrayList<String>(Arrays.asList("private", "public"));
        SNMPServiceAccessPoint accessPoint = new SNMPServiceAccessPoint(names);

        // requestAccess returns 0 and stores exactly one credential, with community public, the
        // name from the list that the agent answers.
        assertEquals(0, accessPoint.requestAccess(access, null, null, null));
        List<ICredential> held = snmp.getCredentials(access);
        assertEquals(1, held.size());
        assertEquals("public", ((SNMPCredential) held.get(0)).getCommunity());

        // A later query finds the stored credential and adds none; its overall status here is 5,
        // against 3 when no community works.
        assertEquals(5, accessPoint.query(access, 1, new PropertyHintList()).getOverallStatus());
        assertEquals("found in CTS, not added again", 1, snmp.getCredentials(access).size());
        assertEquals("the configured names stay as given", Arrays.asList("private", "public"), names);

        // revokeAccess returns 0 and removes the credential, so the store then holds nothing for
        // this URL.
        assertEquals(0, accessPoint.revokeAccess(access));
        assertNull(snmp.getCredentials(access));
    }

    @Test
    public void aDeviceThatAnswersNoneOfTheCommunitiesIsUnreachable() throws Exception {
        String access = "snmp://localhost:" + agent.port;
        // Only the community wrong is tried, so query gives status 3 and no credential is stored
        // for the URL.
        SNMPServiceAccessPoint accessPoint = new SNMPServiceAccessPoint(new ArrayList<String>(Arrays.asList("wrong")));

        assertEquals(3, accessPoint.query(access, 1, new PropertyHintList()).getOverallStatus());
        assertNull(snmp.getCredentials(access));
    }
}
