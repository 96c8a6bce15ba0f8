package com.ibm.usmi.client.cas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

import com.ibm.tivoli.cas.client.manager.AgentManagerServer;
import com.ibm.usmi.client.cas.usmiimpl.CasClient;
import com.ibm.usmi.client.cas.usmiimpl.CasClientPlugin;

/** What the CAS client was given comes back from persistence when its plug-in restarts in the same run. */
public class CasPersistenceTest extends CasServer {

    @Test
    public void managersAndAgentsComeBackAfterARestart() throws Exception {
        AgentManagerServer.start("127.0.0.91", 9513, "AM91");
        assertEquals(0, casClient.addAgentManager("127.0.0.91", "admin91", "secret91", "reg91", "9513", false));
        assertTrue(casClient.addAgent("127.0.0.92", 9510, "AM91"));
        assertTrue(casClient.addAgent("https://127.0.0.93:9510/", "unmanaged"));

        server.restart(CasClientPlugin.class);
        // Waits up to 600 × 50 ms = 30 s for the restarted plug-in to register its client again.
        for (int i = 0; i < 600 && context.getServiceReference(ICasClient.class) == null; i++) {
            Thread.sleep(50);
        }

        CasClient restarted = (CasClient) service(ICasClient.class);
        // A new client instance, so everything checked below came from persistence, not memory.
        assertNotSame(casClient, restarted);
        try {
            assertEquals(List.of("https://127.0.0.93:9510/"), restarted.getUnmanagedAgents());
            assertEquals(List.of("https://127.0.0.92:9510/"), restarted.getAgents("AM91"));
            ICasAgentManagerData am91 = null;
            for (ICasAgentManagerData data : restarted.getAgentManagersWithData()) {
                am91 = data.getName().equals("AM91") ? data : am91;
            }
            assertEquals("admin91", am91.getAgentManagerUserName());
            assertEquals("secret91", am91.getAgentManagerPassword());
            assertEquals("reg91", am91.getAgentManagerRegistrationPassword());
        } finally {
            // Removed through the restarted client, which is the one now registered.
            restarted.removeAgentManager("AM91");
        }
    }
}
