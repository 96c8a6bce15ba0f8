package com.ibm.usmi.server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;


public class ServerTest {

    @Test
    public void startsItsPartsAndStopsAtEndOfInput() throws Exception {
        File tmp = Files.createTempDirectory("server").toFile();
        Programs server = Programs.run("nosuchcommand x\ngetDefaultAgentManager\n", Server.class.getName(), "-Djava.io.tmpdir=" + tmp);
        assertEquals(server.err, 0, server.exitCode);
        assertFalse("no stack trace", (server.out + server.err).contains("\tat "));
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

}
