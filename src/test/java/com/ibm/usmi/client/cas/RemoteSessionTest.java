/*
 * Exercises the remote-session service on agents of the shared agent manager. Each test's agent
 * serves a temporary folder as its disk. Before each test, a new agent is built on its own
 * loopback address, given that disk, registered, and the service awaited. Copies go both ways, and
 * results are read back from the local files and the agent's disk. Console commands run the same
 * operations through the started program.
 */
package com.ibm.usmi.client.cas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.ibm.tivoli.tpm.osgi.service.AgentFolderServices;
import com.ibm.tivoli.tpm.osgi.service.CopyFileLdoService;
import com.ibm.usmi.client.cas.remoteaccess.IRemoteSessionService;
import com.syrerio.agentmgr.resources.Agent;

/** File operations and commands on an agent through the CAS remote-session service of the started program. */
public class RemoteSessionTest extends CasServer {

    /**
     * Every agent here, including the one without a copy socket, listens on this port.
     */
    private static final int PORT = 9510;

    /** Each test's agent has an address of its own, as the agent manager keeps the agents of earlier tests. */
    private static int agents;

    /**
     * Address of the current test's agent; the session calls reach that agent through it.
     */
    private String host;

    @Rule
    public TemporaryFolder folders = new TemporaryFolder();

    private AgentFolderServices disk;
    private IRemoteSessionService sessions;

    @Before
    public void agentWithItsDisk() throws Exception {
        host = "127.0.0." + (71 + agents++);
        Agent agent = new Agent("agent at " + host, host, PORT, "OS7", "/opt/agent");
        // The agent's disk is a fresh folder under the test's temporary root, so paths such as
        // /data/in.txt resolve inside it.
        disk = new AgentFolderServices(folders.newFolder("agent"), false);
        disk.offerTo(agent);
        register(agent);
        // Waits only after registration, so the service call that follows can find the agent.
        sessions = waitFor(IRemoteSessionService.class);
    }

    /** Registers the agent as if long ago, so that no polling pass of a later test takes it for a new one. */
    private static void register(Agent agent) {
        defaultAgentManager().addAgent(agent);
        // The date is set after addAgent, to the epoch, so it stays before any date a polling pass
        // has stored.
        agent.setRegistrationDate(new Date(0));
    }

    @After
    public void closeDisk() throws Exception {
        // Closes the disk the agent was offered before the temporary folder rule deletes the
        // folders.
        disk.close();
    }

    private File local(String name, String text) throws Exception {
        File file = new File(folders.getRoot(), name);
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void fileOperationsOnAnAgent() throws Exception {
        File source = local("in.txt", "remote session text");
        // With "true" the local file is pushed to the agent: the remote destination comes before
        // the local source. A result of 0 means success.
        assertEquals(0, sessions.copyFile(host, PORT, "true", "/data/in.txt", source.getPath(), "30", "false"));
        assertEquals("remote session text", read(disk.file("/data/in.txt")));
        assertTrue(sessions.checkFileExists(host, PORT, "/data/in.txt", false));
        assertFalse(sessions.checkFileExists(host, PORT, "/data/none.txt", false));

        // copyFileURL returns the destination path on success.
        assertEquals("/data/copy.txt", sessions.copyFileURL(host, PORT, "file:/data/in.txt", "/data/copy.txt"));
        // With the last argument true, the missing /new/dir is created on the agent's disk. The
        // next line checks that it exists.
        assertEquals("/new/dir/in.txt", sessions.copyFileURLEnhanced(host, PORT, "file:/data/in.txt", "/new/dir/in.txt", "C:\\new\\dir\\in.txt", true));
        assertTrue(disk.file("/new/dir").isDirectory());

        File back = new File(folders.getRoot(), "back/copy.txt");
        // With "false" the copy goes from the agent to this machine: the local destination comes
        // first. Its missing "back" folder is made by the copy.
        assertEquals(0, sessions.copyFile(host, PORT, "false", back.getPath(), "/data/copy.txt", "30", "false"));
        assertEquals("remote session text", read(back));

        assertEquals(0, sessions.deleteFile(host, PORT, "/data/copy.txt"));
        assertFalse(disk.file("/data/copy.txt").exists());

        // Runs ls in /data on the agent through the program's console. The output must report
        // return code 0 and a result naming in.txt.
        String ran = server.command("testExecuteLocalCommand " + host + ", " + PORT + ", ls, /data");
        assertTrue(ran, ran.contains("Command return code: 0") && ran.contains("Command result string: in.txt"));
    }

    @Test
    public void cliCopiesTheSourceFileToTheDestination() throws Exception {
        File source = local("cli.txt", "from the command line");
        // The console command takes the direction, the local source and the remote destination in
        // that order, and answers with a fixed success line.
        String out = server.command("testCopyFile " + host + ", " + PORT + ", true, " + source.getPath() + ", /cli/cli.txt");
        assertEquals("File was copied successfully", out);
        assertEquals("from the command line", read(disk.file("/cli/cli.txt")));
    }

    @Test
    public void copiesFailWithoutTheFileTheFolderOrTheAgentsSocket() throws Exception {
        File source = local("in.txt", "x");
        File missing = new File(folders.getRoot(), "missing.txt");
        // A missing local source gives -1. So does a missing remote source in the other direction.
        assertEquals(-1, sessions.copyFile(host, PORT, "true", "/data/x.txt", missing.getPath(), "30", "false"));
        assertEquals(-1, sessions.copyFile(host, PORT, "false", missing.getPath(), "/data/none.txt", "30", "false"));
        // This copy succeeds and puts in.txt in /data, so the URL copy below fails only on its
        // destination folder.
        assertEquals(0, sessions.copyFile(host, PORT, "true", "/data/in.txt", source.getPath(), "30", "false"));
        // With folder creation off and /other/dir missing, copyFileURLEnhanced returns null rather
        // than a path.
        assertEquals(null, sessions.copyFileURLEnhanced(host, PORT, "file:/data/in.txt", "/other/dir/x.txt", "C:\\x.txt", false));

        // An agent that offers the copy service but no copy socket.
        Agent noSocket = new Agent("agent79", "127.0.0.79", PORT, "OS79", "/opt/agent79");
        // This agent offers the copy service backed by the same disk but has no copy socket, so
        // copies fail in both directions.
        noSocket.addService(CopyFileLdoService.class, disk);
        register(noSocket);
        assertEquals(-1, sessions.copyFile("127.0.0.79", PORT, "false", missing.getPath(), "/data/in.txt", "30", "false"));
        // The failed pull must not leave a local file behind.
        assertFalse(missing.exists());
        assertEquals(-1, sessions.copyFile("127.0.0.79", PORT, "true", "/data/y.txt", source.getPath(), "30", "false"));
    }
}
