/*
 * Drives one polling pass of the CAS agent managers and checks that it starts discovery only for
 * agents registered after the stored last-query date. The pass started with the program is stopped
 * first. The date is then written to persistent storage, and two agents are registered on either
 * side of it. Announcing the active server state starts a new pass, and the test polls the
 * discovery service's requests.
 */
package com.ibm.usmi.client.cas;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Test;

import com.ibm.usmi.client.cas.usmiimpl.poll.CasAgentManagerPollingThread;
import com.ibm.usmi.kernel.discovery.DiscoveryService;
import com.ibm.usmi.kernel.services.LocalSystemService;
import com.ibm.usmi.services.discovery.IDiscoveryService;
import com.ibm.usmi.services.localsystem.ILocalSystemService;
import com.ibm.usmi.services.localsystem.ServerState;
import com.ibm.usmi.services.persistence.IPersistenceService;
import com.ibm.usmi.services.persistence.IPersistentStorage;
import com.syrerio.agentmgr.resources.Agent;

/** The agent managers' polling pass, through the started program. */
public class CasPollingTest extends CasServer {

    @Test
    public void pollFindsAnAgentRegisteredSinceTheLastPollAndStartsItsDiscovery() throws Exception {
        // End the pass that the start began, so this one is the next.
        CasAgentManagerPollingThread running = CasAgentManagerPollingThread.getInstance(casClient);
        // Interrupting and joining lets the startup pass finish, so the pass started below is the
        // one that reads the date written here.
        running.interrupt();
        running.join(30000);

        DiscoveryService discovery = (DiscoveryService) service(IDiscoveryService.class);
        long now = System.currentTimeMillis();
        // The key is the default agent manager followed by "Date". The value is a time one minute
        // ago, formatted in the same pattern as Date.toString().
        IPersistentStorage dates = service(IPersistenceService.class).getPersistentStorage("CasQueryDate");
        dates.open();
        dates.writeData(casClient.getDefaultAgentManager() + "Date",
            new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy").format(new Date(now - 60000)).getBytes(StandardCharsets.UTF_8));
        dates.close();
        // agent81's registration date is set to two minutes ago, before the stored date, so the
        // pass must not treat it as new. The date is set after addAgent.
        Agent before = new Agent("agent81", "127.0.0.81", 9510, "OS81", "/opt/agent81");
        defaultAgentManager().addAgent(before);
        before.setRegistrationDate(new Date(now - 120000));
        // agent82 keeps the registration date the agent manager gives it, which the test expects
        // to be after the stored date.
        defaultAgentManager().addAgent(new Agent("agent82", "127.0.0.82", 9510, "OS82", "/opt/agent82"));

        ((LocalSystemService) service(ILocalSystemService.class)).notifyStartupListener(ServerState.STATE_ACTIVE);

        List<String> discovered = new ArrayList<String>();
        for (int i = 0; i < 200 && !discovered.contains("127.0.0.82"); i++) {
            Thread.sleep(50);
            discovered.clear();
            for (DiscoveryService.Request request : discovery.getRequests()) {
                discovered.add(request.ranges[0]);
                assertArrayEquals(new String[] {"OperatingSystem"}, request.resourceTypes);
                assertEquals("AgentManagerDiscovery", request.protocols[0].getProtocolName());
            }
        }
        // Only agent82's address may be requested; a request for agent81 would also appear here.
        assertEquals(List.of("127.0.0.82"), discovered);
        // The new pass's thread must still be alive after it has started discovery.
        assertTrue(CasAgentManagerPollingThread.getInstance(casClient).isAlive());
    }
}
