package com.ibm.usmi.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.osgi.framework.BundleContext;

import com.ibm.sysmgmt.resource.caching.ResourceCachingService;

public class ServerTest {

    @Test
    public void startsItsPartsAndStopsAtEndOfInput() throws Exception {
        Programs server = Programs.run("nosuchcommand x\n", Server.class.getName());
        assertEquals(server.err, 0, server.exitCode);
        assertTrue(server.out, server.out.contains("MonitorServicePlugin started"));
        for (String part : new String[] {"CIMAccessPointPlugin", "PowerModulePlugin", "CimListenerSystemPlugin", "SSHAccessPointPlugin"}) {
            assertTrue(server.out, server.out.contains(part + " started"));
        }
        assertTrue(server.out, server.out.contains("com.ibm.usmi.security.cts.Activator started"));
        assertTrue(server.out, server.out.contains("com.syrerio.twg.tier.TieredManagedObjectExtension loaded"));
        assertTrue(server.out, server.out.contains("Unknown command: nosuchcommand"));
    }

    @Test
    public void registersTheHostServices() throws Exception {
        Server server = new Server();
        BundleContext context = server.start();
        try {
            assertNotNull(context.getServiceReference(ResourceCachingService.class));
        } finally {
            server.stop();
        }
    }
}
