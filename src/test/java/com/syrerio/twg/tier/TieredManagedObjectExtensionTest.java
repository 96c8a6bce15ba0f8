package com.syrerio.twg.tier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

import com.ibm.usmi.kernel.discovery.USMSDiscoveryService;
import com.ibm.usmi.kernel.scheduler.USMSSchedulerService;
import com.ibm.usmi.server.Server;
import com.ibm.usmi.systems.endpoint.SystemsManageableEndpointPromotionListener;
import com.syrerio.twg.cli.CLIMODiscoveryService;
import com.syrerio.twg.engine.TWGExtension;
import com.syrerio.twg.engine.TWGFilter;
import com.syrerio.twg.engine.TWGTask;

/** The tiered managed object extension as the started program loads and ends it. */
public class TieredManagedObjectExtensionTest {

    @Test
    public void theStartLoadsTheExtensionAndItsStopEndsThePools() throws Exception {
        // Starts its own server instead of extending StartedServer, so the effect of the stop on
        // the pools can be checked.
        Server server = new Server();
        server.start();
        try {
            assertTrue(USMSDiscoveryService.getInstance().getSystemsDiscoveryModules().stream()
                .anyMatch(module -> module instanceof IPCDiscoveryModule));
            assertTrue(TWGExtension.isRegistered(TieredManagedObject.CLASSNAME));
            assertNotNull(Tier0ManagedObjectFactory.getFactory());
            assertTrue(TWGExtension.isRegistered(Tier1ManagedObjectFactory.class.getName()));
            assertTrue(TWGExtension.isRegistered(Tier2ManagedObjectFactory.class.getName()));
            assertTrue(TWGTask.isTaskID("Tivoli|Tier|TierTasks"));
            assertNotNull(CLIMODiscoveryService.getProvider(TieredManagedObject.CLASSNAME));
            assertTrue(USMSSchedulerService.getInstance().getJobListeners().contains(SystemsManageableEndpointPromotionListener.getInstance()));

            // Called so the three filters exist whatever discovery has run before.
            TierFilterGenerator.makeTier0FilterIfNeeded();
            TierFilterGenerator.makeTier1FilterIfNeeded();
            TierFilterGenerator.makeTier2FilterIfNeeded();
            // Each pair is the filter ID's suffix and the MO_TYPE value its constraint selects.
            String[][] expected = {{"AgentlessSystems", "Agentless"}, {"CoreServices", "Core_Services"}, {"RichAgent", "Rich_Agent"}};
            for (String[] filterAndType : expected) {
                TWGFilter filter = TWGFilter.findByIDString("com.syrerio.twg.tier." + filterAndType[0]);
                assertTrue("no licence hides " + filterAndType[0], filter.isConsoleHidden());
                // The filter name is the message, so a failure names the filter.
                assertEquals(filterAndType[0], List.of("0 group 2", "0.1 com.syrerio.twg.inventory TWG_NATIVE_MO.MO_TYPE = ["
                    + filterAndType[1] + "]"), filter.getConstraints());
            }
        } finally {
            server.stop();
        }
        // Checked only after the server has stopped: the stop must shut the pool down.
        assertTrue(IPCDiscoveryModule.ipcDiscThreadPool.isShutdown());
    }
}
