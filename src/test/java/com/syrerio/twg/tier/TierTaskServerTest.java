package com.syrerio.twg.tier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.concurrent.ThreadLocalRandom;

import org.junit.Test;

import com.ibm.sysmgmt.resource.caching.ResourceCachingService;
import com.ibm.sysmgmt.resource.collection.Property;
import com.ibm.sysmgmt.resource.collection.ResourceInstance;
import com.ibm.usmi.client.cim.CimServer;
import com.ibm.usmi.client.cim.UsmiCimClientFactory;
import com.ibm.usmi.server.StartedServer;
import com.ibm.usmi.server.security.cts.impl.credential.password.PasswordCredential;
import com.ibm.usmi.server.security.cts.services.ICTS;
import com.syrerio.twg.engine.TWGManagedObject;
import com.syrerio.twg.engine.TWGServerServiceNode;
import com.syrerio.twg.libs.Command;
import com.syrerio.twg.libs.PasswordBasedCipher;
import com.syrerio.twg.libs.TWGStringArray;

/** The tier tasks' task server as the started program runs it, asked through the engine's service node. */
public class TierTaskServerTest extends StartedServer {

    /**
     * Must be the key the engine encrypts with; the credential test decrypts with it and expects
     * the plain user and password.
     */
    private static final char[] ENGINE_CIPHER = "placehld".toCharArray();

    /** Sends the command to the tier task server and waits for its answer (10 seconds at most). */
    private static Command send(int code, Object... inputs) throws Exception {
        Command command = new Command(code);
        // The command goes to the tier task server by its class, and its answer is awaited for up
        // to 10000 ms.
        command.SetDestinationAddress(TierTaskServer.SERVER_CLASS);
        command.SetTimeOut(10000);
        for (Object input : inputs) {
            command.AddObjectAsInputParm(input);
        }
        TWGServerServiceNode.GetServiceNode().SendCommand(command);
        return command;
    }

    /** A loopback address no other test uses, with a CIM server on it, created as a system with code 5. */
    private static TieredManagedObject createSystem(String name) throws Exception {
        ThreadLocalRandom random = ThreadLocalRandom.current();
        String address = "127." + random.nextInt(1, 255) + "." + random.nextInt(1, 255) + "." + random.nextInt(1, 255);
        UsmiCimClientFactory.getInstance().putServer("https://" + address + ":5989", new CimServer());
        Command create = send(TierTaskServer.CREATE_SYSTEM, name, null, address);
        // A created system is answered with Byte 0 in the first output parameter.
        assertEquals(Byte.valueOf((byte) 0), create.GetObjectFromOutputParm(0));

        TWGStringArray addresses = new TWGStringArray(new String[] {address});
        // Empty arrays, not null, for the host names and the third criterion.
        Command find = send(TierTaskServer.FIND_BY_ADDRESS_INFO, addresses, new TWGStringArray(), new TWGStringArray());
        // The moid comes back as a Long; 0 would mean no system.
        long moid = (Long) find.GetObjectFromOutputParm(0);
        assertNotEquals(0L, moid);
        return (TieredManagedObject) TWGManagedObject.FindObject(moid);
    }

    @Test
    public void findsBySystemAddressASystemCreatedWithItsCode() throws Exception {
        TieredManagedObject system = createSystem("tier-created");
        assertEquals("tier-created", system.getName());
    }

    @Test
    public void givesTheSystemsCredentialsFromTheCtsEncryptedWithTheEngineCipher() throws Exception {
        TieredManagedObject system = createSystem("tier-credentials");
        String accessInfo = "ssh://" + system.getInetAddress().getHostAddress() + ":22";
        StoredSystems.addAccessPoint(service(ResourceCachingService.class), system, new Property("AccessInfo", accessInfo, 1),
            new Property("AccessType", "SSH", 1));

        ICTS cts = service(ICTS.class);
        String targets = cts.addAuthRegistry(accessInfo, "registry".toCharArray(), "ldap_auth_registry");
        // The targets registry is tied to the access info, so root's credentials are found by it.
        cts.associateTargetServiceToAuthRegistry(accessInfo, targets, true);
        String sources = cts.addAuthRegistry("tier.sources." + accessInfo, "registry".toCharArray(), "localOS_auth_registry");
        // Maps any authenticated user to root, with password secret, for this access info.
        cts.addMapping(cts.getIdentityById(cts.addIdentity("any_authenticated_user", new PasswordCredential("x".toCharArray()), sources)),
            cts.getIdentityById(cts.addIdentity("root", new PasswordCredential("secret".toCharArray()), targets)), accessInfo, "DEFAULT");

        // The CTS registers ICTS from a thread of its own; the tier's factory tracks it.
        for (int i = 0; i < 200 && Tier0ManagedObjectFactory.getCTSService() == null; i++) {
            Thread.sleep(50);
        }
        // The loop above waits at most 200 × 50 ms = 10 seconds and does not fail by itself.
        Command access = send(TierTaskServer.GET_TIER_ACCESS, system.getObjectID());
        // Three answers: user, password and a third that this test does not read.
        assertEquals(3, access.NumOutputParms());
        byte[] user = (byte[]) access.GetObjectFromOutputParm(0);
        byte[] password = (byte[]) access.GetObjectFromOutputParm(1);
        assertEquals("root", new String(PasswordBasedCipher.decrypt(user, 0, user.length, ENGINE_CIPHER), StandardCharsets.UTF_8));
        assertEquals("secret", new String(PasswordBasedCipher.decrypt(password, 0, password.length, ENGINE_CIPHER), StandardCharsets.UTF_8));
    }

    @Test
    public void aSystemWithoutCredentialsGetsNoAnswerAndTheServerGoesOn() throws Exception {
        TieredManagedObject system = createSystem("tier-no-credentials");
        // Without credentials the answer has no output parameters at all; the find after it shows
        // the server still answers.
        assertEquals(0, send(TierTaskServer.GET_TIER_ACCESS, system.getObjectID()).NumOutputParms());
        assertEquals(system.getObjectID(), (long) (Long) send(TierTaskServer.FIND_BY_ADDRESS_INFO,
            new TWGStringArray(new String[] {system.getInetAddress().getHostAddress()}), new TWGStringArray(),
            new TWGStringArray()).GetObjectFromOutputParm(0));
    }

    @Test
    public void anOperatingSystemAddedToTheStoreBecomesASystemShowingItsLegacyAttributes() throws Exception {
        ResourceInstance os = new ResourceInstance("tier-store-system", null, "OperatingSystem");
        os.setProperty(new Property("HostName", "tier-store-host.example", 1));
        TieredManagedObject system = StoredSystems.add(service(ResourceCachingService.class), os);
        // The store's HostName property is what the legacy MO.IPhosts attribute shows.
        assertEquals("tier-store-host.example", system.getAttributeValueString("MO.IPhosts", Locale.ENGLISH));
    }
}
