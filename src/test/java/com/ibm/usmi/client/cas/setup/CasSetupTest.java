/*
 * Runs the CAS setup program as a separate process on copies of the install folders from
 * cassetup/, then checks the files it writes and its output. installFolders copies the tree into a
 * temporary root, along with agentmanagers.properties from the running JVM's data folder and a
 * written agent manager configuration. setup passes the folders and a retry count as system
 * properties. startedProgram runs setup and then starts the server with console commands on its
 * input. The last two tests cover a missing root folder and a runtime that does not stop in time.
 */
package com.ibm.usmi.client.cas.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.nio.file.StandardCopyOption;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.ibm.usmi.server.Programs;
import com.ibm.usmi.server.Server;

/** The setup program, run as its command line does on copies of the stand-in install folders (cassetup/). */
public class CasSetupTest {

    @Rule
    public TemporaryFolder folders = new TemporaryFolder();

    private File twg;
    private File agent;
    private File data;

    @Before
    public void installFolders() throws Exception {
        Path from = Paths.get("cassetup");
        Path to = folders.getRoot().toPath();
        // Files.walk gives each folder before what it holds, so createDirectories runs before any
        // file is copied into that folder.
        try (Stream<Path> paths = Files.walk(from)) {
            for (Path path : (Iterable<Path>) paths::iterator) {
                // Resolving the relative path as a string lets a path from one file system be
                // rebuilt under the temporary root.
                Path copy = to.resolve(from.relativize(path).toString());
                if (Files.isDirectory(path)) {
                    Files.createDirectories(copy);
                } else {
                    // COPY_ATTRIBUTES copies the file attributes as well as the content.
                    Files.copy(path, copy, StandardCopyOption.COPY_ATTRIBUTES);
                }
            }
        }
        twg = new File(folders.getRoot(), "twg");
        agent = new File(folders.getRoot(), "agent");
        data = folders.newFolder("data");
        // The data folder is given by the test JVM's twg.directory.data property, so the test
        // needs it set.
        Files.copy(Paths.get(System.getProperty("twg.directory.data"), "agentmanagers.properties"), data.toPath().resolve("agentmanagers.properties"));
        write(new File(data, "agentmanagerconfig.properties"), "am.host=127.0.0.1\nam.port=9513\nrm.user=admin\nrm.password=secret\nregistration.password=usmi\nam.embedded=true\n");
    }

    private static void write(File file, String text) throws Exception {
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    private Programs setup(String retries) throws Exception {
        // The first argument is the typed input, empty here. A delay of 1 keeps the retries short,
        // and the retry count is the test's parameter.
        return Programs.run("", "-Dtwg.directory.data=" + data, "-Dtwg.directory.root=" + twg, "-Dagent.directory.root=" + agent,
            "-Dcom.ibm.usmi.client.cas.setup.num_retries=" + retries, "-Dcom.ibm.usmi.client.cas.setup.delay=1",
            CasSetup.class.getName());
    }

    @Test
    public void setsUpTheAgentManagerAndTheAgent() throws Exception {
        Programs run = setup("10");
        // The exit-code message includes both output streams, so a failure shows what setup
        // printed.
        assertEquals(run.out + run.err, 0, run.exitCode);
        assertFalse(run.out, run.out.contains("FAILED"));
        assertTrue(run.out, run.out.contains("Waiting for Common Agent status report... OK"));

        // The virtual host file must list the three manager ports and the recovery service on
        // 9513, with nothing else.
        assertEquals("/AgentMgr=*:[9511,9512,9513]\n/AgentRecoveryService=*:9513\n", read(new File(twg, "lwi/conf/virtualhost.properties")));
        Properties connection = CasSetupUtils.loadProperties(new File(twg, "lwi/runtime/agentmanager/toolkit/config/AMconnection.properties"));
        assertEquals("127.0.0.1", connection.getProperty("AgentManager.host"));
        assertEquals("9513", connection.getProperty("AgentManager.plainPort"));
        assertEquals(new File(twg, "lwi/runtime/agentmanager").getAbsolutePath(), connection.getProperty("AgentManager.baseDir"));
        String users = read(new File(twg, "lwi/runtime/agentmanager/eclipse/plugins/com.ibm.tivoli.cas.manager/config/Authorization.xml"));
        // The configured user "admin" must be authorized and no "manager" entry may remain.
        assertTrue(users, users.contains("<user id=\"admin\" authType=\"*\"/>") && !users.contains("\"manager\""));
        Properties endpoint = CasSetupUtils.loadProperties(new File(agent, "runtime/agent/config/endpoint.properties"));
        assertEquals("127.0.0.1", endpoint.getProperty("ep.am.host"));
        assertTrue(new File(agent, "runtime/agent/cert/agentKeys.jks").isFile());
        // Setup must leave the runtime stopped, which shows as no runtime/active file.
        assertFalse("the runtime is stopped", new File(twg, "lwi/runtime/active").exists());
    }

    /** The program started after the setup, with the agent's folder, given the typed commands. */
    private Programs startedProgram(String typed) throws Exception {
        // Setup must succeed before the server starts, since the server reads the agent's folder
        // that setup prepared.
        assertEquals(0, setup("10").exitCode);
        return Programs.run(typed, "-Dtwg.directory.data=" + data, "-Dagent.directory.root=" + agent, Server.class.getName());
    }

    @Test
    public void theLocalAgentOffersThisMachinesFilesAndCommands() throws Exception {
        File source = new File(folders.getRoot(), "source.txt");
        write(source, "to the agent and back");
        File there = new File(folders.getRoot(), "there.txt");
        File back = new File(folders.getRoot(), "back.txt");
        Programs run = startedProgram("testCopyFile 127.0.0.1, 9510 true " + source + " " + there
            + "\ntestCopyFile 127.0.0.1, 9510 false " + there + " " + back
            + "\ntestCheckFileExists 127.0.0.1, 9510 " + there + "\ntestCheckFileExists 127.0.0.1, 9510 " + source + ".none"
            + "\ntestExecuteLocalCommand 127.0.0.1, 9510 ls " + folders.getRoot() + "\n");
        // Pushing source to there and pulling it back to back must keep the text.
        assertEquals("to the agent and back", read(back));
        // The first check finds the pushed file. The ".none" name does not exist, so the second
        // prints "File DNE".
        assertTrue(run.out, run.out.contains("File exists\nFile DNE\n"));
        assertTrue(run.out, run.out.contains("Command return code: 0") && run.out.contains("source.txt\nthere.txt"));
    }

    @Test
    public void theLocalAgentAnswersAsCoreAgentAndMovesToTheNewDefaultManager() throws Exception {
        Files.write(data.toPath().resolve("agentmanagers.properties"), "127.0.0.2\\:9513=AM2\n".getBytes(StandardCharsets.UTF_8),
            StandardOpenOption.APPEND);
        Programs run = startedProgram("getAgentInstallDirectory 127.0.0.1, 9510\ntestCoreAgentGetName 127.0.0.1, 9510"
            + "\ntestCoreAgentGetFreespace 127.0.0.1, 9510, " + folders.getRoot()
            + "\naddAgent 127.0.0.1, 9510, 6F2A3C1E9B7D4E5F8A0B1C2D3E4F5A6B\naddAgentManager 127.0.0.2, admin, secret, usmi, 9513"
            + "\nqueryAllAgentsByAM AM2\n");
        assertTrue(run.out, run.out.contains("Agent install directory is " + agent + "\n"));
        assertTrue(run.out, run.out.contains("ICoreAgent called, it's name is: " + InetAddress.getLocalHost().getHostName() + "\n"));
        // Matches the first freespace line and captures its number, which must be positive.
        Matcher free = Pattern.compile("Freespace in path .* is : (\\d+)\n").matcher(run.out);
        assertTrue(run.out, free.find() && Long.parseLong(free.group(1)) > 0);
        assertTrue(run.out, run.out.contains("at 127.0.0.1:9510 (RUNNING"));
    }

    @Test
    public void withoutTheRootItReportsTheMissingPropertyAndExits1() throws Exception {
        // No -D properties are passed, so the root property is missing.
        Programs run = Programs.run("", CasSetup.class.getName());
        assertEquals(1, run.exitCode);
        assertTrue(run.err, run.err.contains("twg.directory.root property not set"));
    }

    @Test
    public void aRuntimeThatDoesNotStopInTimeFailsTheRun() throws Exception {
        File stop = new File(twg, "lwi/bin/lwistop.sh");
        // Replaces the stop script with one that removes runtime/active only after 4 seconds in
        // the background, so with 2 retries setup stops waiting first.
        write(stop, "#!/bin/sh\n(sleep 4; rm -f \"$(dirname \"$0\")/../runtime/active\") >/dev/null 2>&1 &\n");
        Programs run = setup("2");
        assertTrue(run.out, run.out.contains("Stopping Agent Manager... FAILED"));
        assertTrue(run.err, run.err.contains("Timed out waiting for LWI to stop."));
        assertEquals(1, run.exitCode);
        // Waits up to 100 rounds of 100 ms, about 10 seconds, for the background removal to finish
        // before the rule deletes the folders.
        for (int i = 0; i < 100 && new File(twg, "lwi/runtime/active").exists(); i++) {
            Thread.sleep(100);
        }
    }
}
