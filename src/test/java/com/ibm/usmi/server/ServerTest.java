package com.ibm.usmi.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ServerTest {

    @Test
    public void startsItsPartsAndStopsAtEndOfInput() throws Exception {
        Programs server = Programs.run("nosuchcommand x\n", Server.class.getName());
        assertEquals(server.err, 0, server.exitCode);
        assertTrue(server.out, server.out.contains("MonitorServicePlugin started"));
        assertTrue(server.out, server.out.contains("Unknown command: nosuchcommand"));
    }
}
