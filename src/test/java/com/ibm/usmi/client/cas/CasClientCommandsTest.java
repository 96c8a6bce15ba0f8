/*
 * These tests type commands into the test CLI through server.command and check the text it returns
 * against agent managers that AgentManagerServer.start brings up at an address and port under a
 * name. Some tests also call the CAS client directly to add or remove managers, or to read their
 * stored data. Managers added to the client stay there for the rest of the run, so tests that add
 * several managers remove them at the end. Agents are added straight to a manager's list and then
 * queried through the commands.
 */
package com.ibm.usmi.client.cas;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import com.ibm.tivoli.cas.client.manager.AgentManagerServer;
import com.ibm.tivoli.cas.utils.GUIDHelper;
import com.ibm.tivoli.tpm.osgi.service.ExecuteLocalCommandService;
import com.ibm.tivoli.tpm.osgi.service.OutputHolder;
import com.syrerio.agentmgr.resources.Agent;

/** The test CLI's typed commands on agent managers and agents, through the started program. */
public class CasClientCommandsTest extends CasServer {

    /**
     * Checks that the command output holds the expected part, and uses the whole output as the
     * failure message.
     */
    private static void contains(String text, String part) {
        assertTrue(text, text.contains(part));
    }

    @Test
    public void addListAndRemoveAgentManager() {
        AgentManagerServer.start("127.0.0.21", 9513, "AM21");
        // The command takes its arguments as a comma-separated list.
        contains(server.command("addAgentManager 127.0.0.21, admin, secret"), "Added new Agent Manager with ID: 127.0.0.21");
        // Extra spaces around the commas still name the same manager, so the second add is refused
        // as a duplicate.
        contains(server.command("addAgentManager 127.0.0.21 , admin , secret"), "Add agent manager failed : Agent manager already exist");
        String listed = server.command("getAgentManagers");
        contains(listed, "Agent manager id/name : AM21");
        // AM21 is the default manager at this point, so it cannot be removed until the default is
        // moved back to DEFAULT_AM.
        contains(server.command("removeAgentManager AM21"), "Unable to Delete Default Agent Manager with ID: AM21");
        server.command("setDefaultAgentManager " + DEFAULT_AM);
        contains(server.command("removeAgentManager AM21"), "Deleted Agent Manager with ID: AM21");
        assertFalse(server.command("getAgentManagers").contains("AM21"));
        // Removing AM21 a second time reports it as not found rather than failing silently.
        contains(server.command("removeAgentManager AM21"), "Not found Agent Manager with ID: AM21");
    }

    @Test
    public void credentialCommandsChangeAndDeleteCredentials() {
        AgentManagerServer am = AgentManagerServer.start("127.0.0.22", 9513, "AM22");
        // A return code of 0 means the manager was added. The manager then holds the credentials
        // registered under this program's instance ID.
        assertEquals(0, casClient.addAgentManager("127.0.0.22", "admin", "secret", "usmi", "9513", false));
        assertArrayEquals(new String[] {"admin", "secret"}, am.getManagerCredentials(GUIDHelper.getInstanceId()));

        // This command takes space-separated arguments and changes the credentials held on the
        // manager itself.
        server.command("resetManagerRegistrationPassword AM22 newadmin newsecret");
        assertArrayEquals(new String[] {"newadmin", "newsecret"}, am.getManagerCredentials(GUIDHelper.getInstanceId()));
        // The new registration password shows in the client's own data for AM22, not on the
        // manager.
        contains(server.command("changeAMRegPassword 127.0.0.22, newreg"), "Registration Password Changed Successfully");
        for (ICasAgentManagerData data : casClient.getAgentManagersWithData()) {
            if (data.getName().equals("AM22")) {
                assertEquals("newreg", data.getAgentManagerRegistrationPassword());
            }
        }

        // Once the credentials are deleted, the next two commands show them invalid and the reset
        // failing. Recovering the manager makes them valid again.
        contains(server.command("deleteAgentManagerCredentials AM22"), "Deleted Agent Manager credentials with ID: AM22");
        contains(server.command("hasValidCredentials AM22"), "AM22 : false");
        contains(server.command("resetManagerRegistrationPassword AM22 newadmin newsecret"), "Failed to resetAgent Manager registration password with ID : AM22");
        contains(server.command("recoverAgentManager AM22"), "Recovered Agent Manager with ID: AM22");
        contains(server.command("hasValidCredentials AM22"), "AM22 : true");
        // The manager is removed so it does not stay in the client for later tests.
        assertEquals(0, casClient.removeAgentManager("AM22"));
    }

    @Test
    public void changeCommandsReportAnUnknownManagerOnALineOfItsOwn() {
        // This manager is started but never added to the client, so both change commands report it
        // as unknown.
        AgentManagerServer.start("127.0.0.23", 9513, "AM23");
        String out = server.command("changeAMInfo 127.0.0.23, admin, secret");
        // The message must start on a line of its own with a real newline, and the output must not
        // hold the characters "/n".
        contains(out, "\n Agent Manager Not Exist with ID: 127.0.0.23");
        assertFalse(out, out.contains("/n"));
        contains(server.command("changeAMRegPassword 127.0.0.23, pw"), "\n Agent Manager Not Exist with ID: 127.0.0.23");
    }

    @Test
    public void agentCommandsAndQueries() {
        // agent31 stays in the default state and agent32 is STOPPED. The queries below list only
        // agent31.
        defaultAgentManager().addAgent(new Agent("agent31", "127.0.0.31", 9510, "OS31", "/opt/agent31"));
        Agent stopped = new Agent("agent32", "127.0.0.32", 9510, "OS32", "/opt/agent32");
        stopped.setState("STOPPED");
        defaultAgentManager().addAgent(stopped);

        contains(server.command("addAgent 127.0.0.31, 9510, " + DEFAULT_AM), "Added new Agent with ID: 127.0.0.31");
        contains(server.command("getAgents " + DEFAULT_AM), "Agent: https://127.0.0.31:9510/");
        String byManager = server.command("queryAllAgentsByAM " + DEFAULT_AM);
        contains(byManager, "agent31 at 127.0.0.31");
        assertFalse(byManager, byManager.contains("agent32"));
        contains(server.command("queryAgentsByIPAddress 127.0.0.31"), "agent31 at 127.0.0.31");
        // Since the STOPPED agent is the only one at that address, the whole output is the
        // no-agents message.
        assertEquals("No agents were found", server.command("queryAgentsByIPAddress 127.0.0.32"));
        // The addresses are comma-separated and the manager follows after a space. An unknown
        // manager finds no agents, even for a known address.
        contains(server.command("queryAgentsByIPAddressByAM 127.0.0.31,127.0.0.32 " + DEFAULT_AM), "agent31 at 127.0.0.31");
        assertEquals("No agents were found", server.command("queryAgentsByIPAddressByAM 127.0.0.31 NOSUCHAM"));

        // Agents are removed by their URL, not by their address.
        contains(server.command("removeAgent https://127.0.0.31:9510/"), "Agent Removed: https://127.0.0.31:9510/");
        assertFalse(server.command("getAgents " + DEFAULT_AM).contains("127.0.0.31"));
    }

    @Test
    public void queriesOverManagersAskEveryManager() {
        AgentManagerServer.start("127.0.0.41", 9513, "AM41").addAgent(new Agent("agent43", "127.0.0.43", 9510, "OS43", "/opt/agent43"));
        AgentManagerServer.start("127.0.0.42", 9513, "AM42").addAgent(new Agent("agent44", "127.0.0.44", 9510, "OS44", "/opt/agent44"));
        assertEquals(0, casClient.addAgentManager("127.0.0.41", "admin", "secret", "usmi", "9513", false));
        assertEquals(0, casClient.addAgentManager("127.0.0.42", "admin", "secret", "usmi", "9513", false));
        try {
            // With null for the manager, the query asks every manager, so one agent from each of
            // the two managers gives 2.
            assertEquals(2, casClient.queryAgentsByIPAddress(new String[] {"127.0.0.43", "127.0.0.44"}, null).size());

            // The agent's manager comes after one that has no agents.
            AgentManagerServer.start("127.0.0.51", 9513, "AM51");
            AgentManagerServer.start("127.0.0.52", 9513, "AM52");
            assertEquals(0, casClient.addAgentManager("127.0.0.51", "admin", "secret", "usmi", "9513", false));
            assertEquals(0, casClient.addAgentManager("127.0.0.52", "admin", "secret", "usmi", "9513", false));
            List<String> order = new ArrayList<String>();
            // The client's own order of managers decides which of AM51 and AM52 comes later. The
            // agent goes on that one, so the search has to pass a manager with no agents.
            for (ICasAgentManagerData data : casClient.getAgentManagersWithData()) {
                order.add(data.getName());
            }
            String later = order.indexOf("AM51") > order.indexOf("AM52") ? "127.0.0.51" : "127.0.0.52";
            AgentManagerServer.find(later, 9513).addAgent(new Agent("agent55", "127.0.0.55", 9510, "OS55", "/opt/agent55"));
            // The whole output must be the location line for agent55's path.
            assertEquals("Location of this agent installation is : /opt/agent55", server.command("queryAgentLocation 127.0.0.55"));
        } finally {
            // All four managers are removed even when an assertion fails, and the return codes are
            // ignored.
            for (String am : new String[] {"AM41", "AM42", "AM51", "AM52"}) {
                casClient.removeAgentManager(am);
            }
        }
    }

    @Test
    public void executeCommandTakesTheOptionalTimeout() {
        // The timeouts are recorded in call order, one per command run.
        final List<String> timeouts = new ArrayList<String>();
        Agent agent = new Agent("agent61", "127.0.0.61", 9510, "OS61", "/opt/agent61");
        agent.addService(ExecuteLocalCommandService.class, new ExecuteLocalCommandService() {
            public OutputHolder executeLocalCommand(String command, String environment, String dir, String timeout, String errorMode, String useBash) {
                timeouts.add(timeout);
                return new OutputHolder(0, "ran " + command, "");
            }

            public OutputHolder executeLocalCommandWithPassword(String command, String user, String password, String dir, String timeout,
                String errorMode, String useBash) {
                timeouts.add(timeout);
                return new OutputHolder(0, "ran " + command + " as " + user, "");
            }
        });
        defaultAgentManager().addAgent(agent);
        // Both commands give a user and password, so both go through
        // executeLocalCommandWithPassword. The first passes the timeout 5000 through as given.
        contains(server.command("testExecuteLocalCommand2 127.0.0.61, 9510, ls, root, pw, /tmp, 5000"), "Command result string: ran ls as root");
        contains(server.command("testExecuteLocalCommand2 127.0.0.61, 9510, ls, root, pw, /tmp"), "Command return code: 0");
        // With no timeout given, the second command passes 30000.
        assertEquals(List.of("5000", "30000"), timeouts);
    }
}
