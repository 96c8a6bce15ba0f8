/*
 * Runs the Server program in a JVM of its own through Programs and feeds it commands on standard
 * input. It then checks what the program prints: each part it started, an unknown command it
 * reported, and an agent manager that is kept in a data directory from one run to the next.
 */
package com.ibm.usmi.server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ServerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void startsItsPartsAndStopsAtEndOfInput() throws Exception {
        // The program gets a temporary directory of its own as java.io.tmpdir, so the test can see
        // whether it leaves anything behind there.
        File tmp = Files.createTempDirectory("server").toFile();
        // Input ends after the second command. The program must stop at end of input, or
        // Programs.run fails after 120 seconds.
        Programs server = Programs.run("nosuchcommand x\ngetDefaultAgentManager\n", Server.class.getName(), "-Djava.io.tmpdir=" + tmp);
        assertEquals(server.err, 0, server.exitCode);
        // A printed Java stack trace line begins with a tab and "at ", so finding neither in out
        // nor in err means that no exception was printed.
        assertFalse("no stack trace", (server.out + server.err).contains("\tat "));
        // An empty listing means the program removed whatever its framework stored under
        // java.io.tmpdir before it exited.
        assertArrayEquals("the framework's storage is gone", new String[0], tmp.list());
        tmp.delete();
        assertTrue(server.out, server.out.contains("MonitorServicePlugin started"));
        for (String part : new String[] {"CIMAccessPointPlugin", "PowerModulePlugin", "CimListenerSystemPlugin", "SSHAccessPointPlugin",
            "CasClientPlugin", "TestCasClientPlugin"}) {
            assertTrue(server.out, server.out.contains(part + " started"));
        }
        assertTrue(server.out, server.out.contains("com.ibm.usmi.security.cts.Activator started"));
        assertTrue(server.out, server.out.contains("com.syrerio.twg.tier.TieredManagedObjectExtension loaded"));
        assertTrue(server.out, server.out.contains("Unknown command: nosuchcommand"));
        assertTrue(server.out, server.out.contains("Default Agent Manager is: 6F2A3C1E9B7D4E5F8A0B1C2D3E4F5A6B"));
    }

    @Test
    public void anAgentManagerAddedIsListedWhenTheProgramStartsAgain() throws Exception {
        // The copied settings send SNMP requests to port 161, and traps go to any free port.
        File data = Programs.dataDirectory(folder.getRoot(), 161);
        Files.write(new File(data, "agentmanagers.properties").toPath(),
            "127.0.0.101\\:9513=0123456789ABCDEF0123456789ABC101\n".getBytes(StandardCharsets.UTF_8), StandardOpenOption.APPEND);
        // Programs.run treats leading -D arguments as JVM settings, so this one points the program
        // at the copied data directory instead of the tests' own.
        Programs first = Programs.run("addAgentManager 127.0.0.101, admin, secret\n", "-Dtwg.directory.data=" + data, Server.class.getName());
        assertTrue(first.out, first.out.contains("Added new Agent Manager"));

        // A second JVM starts on the same directory, so whatever it lists must have been stored on
        // disk by the first run.
        Programs second = Programs.run("getAgentManagers\n", "-Dtwg.directory.data=" + data, Server.class.getName());
        assertTrue(second.out, second.out.contains("Agent manager id/name : 0123456789ABCDEF0123456789ABC101"));
        assertTrue(second.out, second.out.contains("Agent Manager userid   : admin"));
    }
}
