/*
 * Checks that the power service turns a server's CIM power capabilities into supported power
 * tasks, and that a power task runs the CIM power-state method. managedServer builds one managed
 * server per test. It puts the server, its console and an unlocked CIM access point into the
 * resource cache. It then registers an in-memory CIM server under the console's object ID, holding
 * the server, its capabilities and its power service. Each test calls checkPower first and polls
 * until getSupportedTasks is non-null. Only then does it read tasks or run one, polling again for
 * the effects, since these arrive asynchronously.
 */
package com.ibm.sysmgt.powermgt.powermodule.platformmodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Locale;
import java.util.concurrent.Callable;

import javax.cim.CIMClass;
import javax.cim.CIMDataType;
import javax.cim.CIMInstance;
import javax.cim.CIMMethod;
import javax.cim.CIMObjectPath;
import javax.cim.CIMParameter;
import javax.cim.CIMProperty;
import javax.cim.UnsignedInteger16;

import org.junit.Before;
import org.junit.Test;

import com.ibm.sysmgmt.resource.caching.ResourceCachingService;
import com.ibm.sysmgmt.resource.collection.Property;
import com.ibm.sysmgmt.resource.collection.RelationshipInstance;
import com.ibm.sysmgmt.resource.collection.ResourceCollection;
import com.ibm.sysmgmt.resource.collection.ResourceInstance;
import com.ibm.sysmgt.powermgt.powerinterface.PowerProviderAgent;
import com.ibm.sysmgt.powermgt.powerservice.PowerMgmtService;
import com.ibm.usmi.client.cim.CimServer;
import com.ibm.usmi.client.cim.IUsmiCimClientFactory;
import com.ibm.usmi.client.cim.UsmiCimClientFactory;
import com.ibm.usmi.server.StartedServer;
import com.syrerio.twg.engine.TWGManagedObject;
import com.syrerio.twg.engine.TWGManagedObjectConstants;
import com.syrerio.twg.libs.TWGInteger;
import com.syrerio.twg.libs.TWGString;

public class CIMProviderTest extends StartedServer {

    private static final String NS = "root/ibmsd";
    private static final String POWER_ON = "com.ibm.sysmgt.powermgt.powerservice.PowerOn";
    private static final String POWER_OFF = "com.ibm.sysmgt.powermgt.powerservice.PowerOffNow";
    private static final String RESTART = "com.ibm.sysmgt.powermgt.powerservice.RestartNow";
    /**
     * Counter shared by all tests in the run, so each managedServer call builds its resources
     * under new names.
     */
    private static int systems;

    private PowerMgmtService power;
    private TWGManagedObject cec;
    /**
     * Path of the power management service from the latest managedServer call; the
     * RequestPowerStateChange handler matches associations against this target.
     */
    private CIMObjectPath service;

    @Before
    public void start() {
        power = service(PowerMgmtService.class);
    }

    /**
     * Reads properties as name/value pairs: ("Virtual", "false", "Guid", "g") gives two
     * properties. An odd count makes the last read of properties[i + 1] throw
     * ArrayIndexOutOfBoundsException.
     */
    private static ResourceInstance resource(String name, String type, String... properties) throws Exception {
        ResourceInstance resource = new ResourceInstance(name, name, type);
        for (int i = 0; i < properties.length; i += 2) {
            resource.setProperty(new Property(properties[i], properties[i + 1], 1));
        }
        return resource;
    }

    private static RelationshipInstance relationship(String type, ResourceInstance source, ResourceInstance target) {
        // The relationship has no name of its own; only its type and the two resource references
        // link the ends.
        RelationshipInstance relationship = new RelationshipInstance(null, type);
        relationship.setSourceReference(source.getResourceReference());
        relationship.setTargetReference(target.getResourceReference());
        return relationship;
    }

    private static CIMObjectPath path(String className, String key) {
        // Every CIM instance here is keyed by a single string property, Name, in the NS namespace.
        return new CIMObjectPath(className, NS, new CIMProperty<?>[] {new CIMProperty<String>("Name", CIMDataType.STRING_T, key)});
    }

    /**
     * A server (CEC) controlled by a hardware management console whose CIM access point is
     * unlocked; the console's CIM server knows the CEC, its power capabilities and its power
     * management service, whose RequestPowerStateChange sets the power state.
     */
    private void managedServer(int... capabilities) throws Exception {
        // The pre-increment makes the first call's id "cimprovider1", the next "cimprovider2", and
        // so on.
        String id = "cimprovider" + ++systems;
        ResourceInstance cecResource = resource(id + "-cec", "Server", "Virtual", "false", "Guid", id + "-cec");
        cecResource.setProperty(new Property("OperatingState", Integer.valueOf(8), 10));
        ResourceInstance hmc = resource(id + "-hmc", "HardwareManagementConsole");
        ResourceInstance rsap = resource(id + "-rsap", "RemoteServiceAccessPoint", "AccessClass",
            "com.ibm.sysmgt.power.accesspoint.cim.cimsap", "AccessState", "Unlocked");
        ResourceCollection collection = new ResourceCollection();
        for (ResourceInstance resource : new ResourceInstance[] {cecResource, hmc, rsap}) {
            collection.addResourceInstance(resource.getResourceType(), resource);
        }
        collection.addRelationshipInstance("controls", relationship("controls", hmc, cecResource));
        collection.addRelationshipInstance("accessedVia", relationship("accessedVia", hmc, rsap));
        // The cache must hold the console, its access point and their relationships before the CEC
        // is checked; the power service looks these up in the cache.
        service(ResourceCachingService.class).updateResourceCollection(collection);

        cec = new TWGManagedObject(cecResource);
        // The object path names IBMP_CEC_CS with Name equal to id, the same key the system path
        // below is built from.
        cec.setAttributeValue(TWGManagedObjectConstants.ATTRIB_CIM_OBJECTPATH, new TWGString("IBMP_CEC_CS.Name=\"" + id + "\""));
        // Starts at 1; the power-off test later waits for this attribute to become 0.
        cec.setAttributeValue("MO.PowerState", new TWGInteger(1));
        TWGManagedObject console = new TWGManagedObject(hmc);

        CimServer cim = new CimServer();
        cim.addClass(NS, new CIMClass("IBMP_CEC_CS", null, null));
        cim.addClass(NS, new CIMClass("CIM_PowerManagementService", null, new CIMMethod<?>[] {
            new CIMMethod<Object>("RequestPowerStateChange", CIMDataType.UINT16_T, new CIMParameter<?>[] {
                new CIMParameter<Object>("PowerState", CIMDataType.UINT16_T),
                new CIMParameter<Object>("ManagedElement", CIMDataType.STRING_T),
                new CIMParameter<Object>("Time", CIMDataType.DATETIME_T),
                new CIMParameter<Object>("TimeoutPeriod", CIMDataType.DATETIME_T)})}));
        CIMObjectPath system = path("IBMP_CEC_CS", id);
        service = path("CIM_PowerManagementService", id + "-pms");
        CIMObjectPath caps = path("IBM_PowerManagementCapabilities", id + "-caps");
        // Turns the int varargs into the UINT16 array the PowerCapabilities property holds; with
        // no arguments the array is empty.
        UnsignedInteger16[] powerCapabilities = new UnsignedInteger16[capabilities.length];
        for (int i = 0; i < capabilities.length; i++) {
            powerCapabilities[i] = new UnsignedInteger16(capabilities[i]);
        }
        // The system and service instances carry only their key properties.
        cim.putInstance(new CIMInstance(system, system.getKeys()));
        cim.putInstance(new CIMInstance(service, service.getKeys()));
        cim.putInstance(new CIMInstance(caps, new CIMProperty<?>[] {
            new CIMProperty<UnsignedInteger16[]>("PowerCapabilities", CIMDataType.UINT16_T, powerCapabilities)}));
        cim.putInstance(association("IBM_ElementCapabilities", "ManagedElement", system, "Capabilities", caps));
        // The service association starts with PowerState 2; the method handler below rewrites this
        // property.
        cim.putInstance(association("IBM_AssociatedPowerManagementService", "UserOfService", system, "ServiceProvided", service)
            .deriveInstance(new CIMProperty<?>[] {new CIMProperty<UnsignedInteger16>("PowerState", CIMDataType.UINT16_T, new UnsignedInteger16(2))}));
        // Handles RequestPowerStateChange by replacing every instance whose ServiceProvided equals
        // the called service path. Each replacement is a copy with PowerState set to the requested
        // value. Instances without that property give null and are skipped. The handler returns 0,
        // which the power-off test expects as the task result.
        cim.addMethod("CIM_PowerManagementService", "RequestPowerStateChange", (model, target, arguments) -> {
            for (CIMInstance instance : model.getInstances()) {
                if (target.equals(instance.getPropertyValue("ServiceProvided"))) {
                    model.putInstance(instance.deriveInstance(new CIMProperty<?>[] {new CIMProperty<UnsignedInteger16>("PowerState",
                        CIMDataType.UINT16_T, new UnsignedInteger16(((Number) arguments.get("PowerState")).intValue()))}));
                }
            }
            return Integer.valueOf(0);
        });
        ((UsmiCimClientFactory) service(IUsmiCimClientFactory.class))
            .putServer(Long.toString(console.getObjectID()), cim);
    }

    private static CIMInstance association(String className, String role, CIMObjectPath from, String otherRole, CIMObjectPath to) {
        // Both references are keys as well as properties, so an association's path is its two
        // ends.
        CIMProperty<?>[] ends = {new CIMProperty<CIMObjectPath>(role, null, from), new CIMProperty<CIMObjectPath>(otherRole, null, to)};
        return new CIMInstance(new CIMObjectPath(className, NS, ends), ends);
    }

    /**
     * Polls every 50 ms. The first false result after the 15-second deadline fails the test with
     * "timed out". A condition that stays false therefore fails after about 15 seconds, not at
     * once.
     */
    private static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
    }

    @Test
    public void powerCapabilitiesGiveTheSupportedTasks() throws Exception {
        // Per this test's assertions, capabilities 3 and 4 together yield power off and restart
        // but not power on.
        managedServer(3, 4);
        power.checkPower(cec);
        // The test allows getSupportedTasks to be null right after checkPower, so it waits for a
        // result before reading it.
        await(() -> power.getSupportedTasks(cec) != null);
        PowerProviderAgent tasks = power.getSupportedTasks(cec);
        assertTrue(tasks.isTaskSupported(POWER_OFF));
        assertTrue(tasks.isTaskSupported(RESTART));
        assertFalse(tasks.isTaskSupported(POWER_ON));
    }

    @Test
    public void powerOffRunsTheCimMethodAndTheManagedObjectFollowsTheNewState() throws Exception {
        // With capability 3 alone, power off is supported but restart is not.
        managedServer(3);
        power.checkPower(cec);
        await(() -> power.getSupportedTasks(cec) != null);
        assertFalse(power.getSupportedTasks(cec).isTaskSupported(RESTART));

        // Waits up to 15 seconds for the task's result; 0 is the value the CIM method handler
        // returns.
        assertEquals(Integer.valueOf(0), power.runTask(cec, POWER_OFF).waitForResult(15000));
        // The power-state attribute, the OperatingState property and the supported tasks are each
        // polled separately, as each may update at a different time.
        await(() -> new TWGInteger(0).equals(cec.getAttributeValue("MO.PowerState", Locale.ENGLISH)));
        await(() -> Integer.valueOf(5).equals(cec.getProperty("OperatingState", Locale.ENGLISH).getValueObject()));
        await(() -> power.getSupportedTasks(cec).isTaskSupported(POWER_ON));
        assertFalse(power.getSupportedTasks(cec).isTaskSupported(POWER_OFF));
    }

}
