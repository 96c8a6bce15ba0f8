/*
 * These tests check what the CAS client keeps across a restart of its plug-in within the same run.
 * Each test gives the client managers or agents, restarts CasClientPlugin through
 * restartCasClient, and then checks the newly registered CasClient: that it restored managers,
 * credentials and agents, or that restoring logged no failure warning.
 */
package com.ibm.usmi.client.cas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.Test;

import com.ibm.tivoli.cas.client.manager.AgentManagerServer;
import com.ibm.usmi.client.cas.usmiimpl.CasClient;
import com.ibm.usmi.client.cas.usmiimpl.CasClientPlugin;

/** What the CAS client was given comes back from persistence when its plug-in restarts in the same run. */
public class CasPersistenceTest extends CasServer {

    @Test
    public void managersAndAgentsComeBackAfterARestart() throws Exception {
        AgentManagerServer.start("127.0.0.91", 9513, "AM91");
        // The username, password and registration password all differ, so the test can tell them
        // apart after the restart.
        assertEquals(0, casClient.addAgentManager("127.0.0.91", "admin91", "secret91", "reg91", "9513", false));
        // One agent is given as an address and port under AM91. The other is given as a URL under
        // "unmanaged", and both come back as URLs.
        assertTrue(casClient.addAgent("127.0.0.92", 9510, "AM91"));
        assertTrue(casClient.addAgent("https://127.0.0.93:9510/", "unmanaged"));

        CasClient restarted = restartCasClient();
        // A different instance shows the data came back from persistence, not from the same
        // object.
        assertNotSame(casClient, restarted);
        try {
            assertEquals(List.of("https://127.0.0.93:9510/"), restarted.getUnmanagedAgents());
            assertEquals(List.of("https://127.0.0.92:9510/"), restarted.getAgents("AM91"));
            ICasAgentManagerData am91 = null;
            for (ICasAgentManagerData data : restarted.getAgentManagersWithData()) {
                // This keeps the last manager named AM91. If none is restored, am91 stays null and
                // the next line fails with a NullPointerException.
                am91 = data.getName().equals("AM91") ? data : am91;
            }
            assertEquals("admin91", am91.getAgentManagerUserName());
            assertEquals("secret91", am91.getAgentManagerPassword());
            assertEquals("reg91", am91.getAgentManagerRegistrationPassword());
        } finally {
            // AM91 is removed through the restarted client, the one registered for the tests that
            // follow.
            restarted.removeAgentManager("AM91");
        }
    }

    @Test
    public void aDefaultManagerRemovedWithForceLeavesTheRestoreToRunThrough() throws Exception {
        AgentManagerServer.start("127.0.0.94", 9513, "AM94");
        // The last argument is true here, and AM94 is then removed with force set to true.
        assertEquals(0, casClient.addAgentManager("127.0.0.94", "admin94", "secret94", "reg94", "9513", true));
        assertEquals(0, casClient.removeAgentManager("AM94", true));
        List<String> warnings = new ArrayList<String>();
        Handler handler = new Handler() {
            public void publish(LogRecord record) {
                // Only warnings are collected, because the check below looks for one restore
                // warning.
                if (record.getLevel() == Level.WARNING) {
                    warnings.add(record.getMessage());
                }
            }

            public void flush() {
            }

            public void close() {
            }
        };
        Logger logger = Logger.getLogger("com.ibm.usmi.client.cas");
        logger.addHandler(handler);
        CasClient restarted;
        try {
            // The handler is attached only while the plug-in restarts, which is when the restore
            // runs.
            restarted = restartCasClient();
        } finally {
            logger.removeHandler(handler);
        }
        // The removed AM94 was the default, so the default is set back to DEFAULT_AM for later
        // tests.
        restarted.setDefaultAgentManager(DEFAULT_AM);
        assertTrue(warnings.toString(), warnings.stream().noneMatch(warning -> warning.startsWith("Could not restore Agent Manager")));
    }

    /** The CAS client that the plug-in registers when it is restarted. */
    private CasClient restartCasClient() throws Exception {
        // The plug-in is restarted, and then the test polls up to 600 times at 50 ms, about 30
        // seconds, until ICasClient is registered again. If it never appears, the lookup runs
        // anyway.
        server.restart(CasClientPlugin.class);
        for (int i = 0; i < 600 && context.getServiceReference(ICasClient.class) == null; i++) {
            Thread.sleep(50);
        }
        return (CasClient) service(ICasClient.class);
    }
}
