/*
 * Drives the credential trust service (ICTS) of one in-process Server that all tests of the class
 * share. It covers registries, identities of each credential type, mappings between identities,
 * listener events, audit records, and what survives a bundle restart or a second run of the
 * program. The helpers put a RemoteServiceAccessPoint into the resource store and bind a new
 * registry to it, so identities get a target service. Each test works on service names of its own,
 * so data left by the other tests does not collide with it. The class's main plays both runs of
 * the two-start test, each in a separate JVM.
 */
package com.ibm.usmi.server.security.cts;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.osgi.framework.BundleContext;

import com.ibm.sysmgmt.resource.caching.ResourceCachingService;
import com.ibm.sysmgmt.resource.collection.Property;
import com.ibm.sysmgmt.resource.collection.ResourceCollection;
import com.ibm.sysmgmt.resource.collection.ResourceInstance;
import com.ibm.sysmgmt.utils.SecurityContext;
import com.ibm.usmi.security.cts.Activator;
import com.ibm.usmi.server.Programs;
import com.ibm.usmi.server.Server;
import com.ibm.usmi.server.StartedServer;
import com.ibm.usmi.server.security.cts.impl.AuthRegistryImpl;
import com.ibm.usmi.server.security.cts.impl.IdentityImpl;
import com.ibm.usmi.server.security.cts.impl.MappingImpl;
import com.ibm.usmi.server.security.cts.persistence.dcm.DCMPersistenceManager;
import com.ibm.usmi.server.security.cts.impl.credential.password.PasswordCredential;
import com.ibm.usmi.server.security.cts.impl.credential.rsa.RSACredential;
import com.ibm.usmi.server.security.cts.impl.credential.snmp.SNMPCredential;
import com.ibm.usmi.server.security.cts.impl.credential.snmpv3.SNMPV3Credentials;
import com.ibm.usmi.server.security.cts.services.CTSEvent;
import com.ibm.usmi.server.security.cts.services.CTSException;
import com.ibm.usmi.server.security.cts.services.CTSListenerCriteria;
import com.ibm.usmi.server.security.cts.services.IAuthRegistry;
import com.ibm.usmi.server.security.cts.services.ICTS;
import com.ibm.usmi.server.security.cts.services.ICTSListener;
import com.ibm.usmi.server.security.cts.services.ICredential;
import com.ibm.usmi.server.security.cts.services.IIdentity;
import com.ibm.usmi.server.security.cts.services.IMapping;
import com.ibm.usmi.services.auditing.BaseAuditService;
import com.ibm.usmi.services.auditing.IAuditCategory;
import com.ibm.usmi.services.auditing.IAuditRecord;
import com.ibm.usmi.services.auditing.IAuditService;

/** The credential trust service through the ICTS that the started program registers. */
public class CredentialTrustServiceTest {

    private static Server server;
    private static BundleContext context;

    @BeforeClass
    public static void startTheProgram() throws Exception {
        server = new Server();
        // The BundleContext returned by start is what cts() and the service lookups below use.
        context = server.start();
    }

    @AfterClass
    public static void stopTheProgram() throws Exception {
        server.stop();
    }

    /** The ICTS in the OSGi registry; the CTS registers it once it has found the resource store. */
    private static ICTS cts() throws Exception {
        // waitFor waits up to 30 seconds and fails the test if ICTS is still not registered. Each
        // call looks it up again, which matters after a restart.
        return StartedServer.waitFor(context, ICTS.class);
    }

    /** Puts an access point with this AccessInfo in the store, as discovery does, and a registry for it. */
    private static String registryFor(ICTS cts, String service, String type) throws Exception {
        // The access point carries the service string as its AccessInfo. The later check that
        // identities get a target service id depends on this instance being in the store.
        ResourceInstance sap = new ResourceInstance("", null, "RemoteServiceAccessPoint");
        sap.setProperty(new Property("AccessInfo", service, 1));
        ResourceCollection collection = new ResourceCollection();
        collection.addResourceInstance("RemoteServiceAccessPoint", sap);
        // The collection goes into the ResourceCachingService, the store that the CTS reads access
        // points from.
        context.getService(context.getServiceReference(ResourceCachingService.class)).updateResourceCollection(collection);
        // The registry's URL is the service string itself, and its password is "registry" for
        // every registry these helpers create.
        String registryId = cts.addAuthRegistry(service, "registry".toCharArray(), type);
        // Associating the service is what lets getAllAuthRegistriesByTargetService and find reach
        // this registry.
        cts.associateTargetServiceToAuthRegistry(service, registryId, true);
        return registryId;
    }

    /** The identity of this credential type and principal in the registries of the service. */
    private static IIdentity find(ICTS cts, String service, int type, String principal) throws Exception {
        // Walks each registry bound to the service and then each of its identities. hasCredential
        // is checked before getCredential, so an identity without a credential is skipped.
        for (IAuthRegistry registry : cts.getAllAuthRegistriesByTargetService(service)) {
            for (IIdentity identity : registry.getAllIdentities()) {
                if (identity.hasCredential() && identity.getCredential().getCredentialType() == type
                    && identity.getUserPrincipal().equals(principal)) {
                    return identity;
                }
            }
        }
        // Null means no match. Tests use this to prove that a deleted identity is gone from the
        // service's registries as well.
        return null;
    }

    @Test
    public void createsReadsUpdatesAndDeletesARegistry() throws Exception {
        ICTS cts = cts();
        // addAuthRegistry takes URL, password and type name and returns a new id. A lookup by type
        // and URL must return that same id.
        String id = cts.addAuthRegistry("ldap.registry.test", "secret".toCharArray(), "ldap_auth_registry");
        assertEquals(id, cts.getAuthRegistry("ldap_auth_registry", "ldap.registry.test").getRegistryId());
        assertEquals("ldap.registry.test", cts.getAuthRegistryById(id).getRegistryURL());

        // The update replaces the whole registry object under the same id. assertArrayEquals then
        // compares the new password by content.
        cts.updateAuthRegistry(id, new AuthRegistryImpl(id, "ldap.registry.test", "changed".toCharArray(), "ldap_auth_registry"));
        assertArrayEquals("changed".toCharArray(), cts.getAuthRegistryById(id).getPassword());

        // every identity that the update puts in the registry is kept in it
        String other = registryFor(cts, "identities.other.test", "ldap_auth_registry");
        IAuthRegistry withIdentities = new AuthRegistryImpl(id, "ldap.registry.test", "changed".toCharArray(), "ldap_auth_registry");
        withIdentities.addIdentity(cts.getIdentityById(cts.addIdentity("x", new PasswordCredential("x".toCharArray()), other)));
        withIdentities.addIdentity(cts.getIdentityById(cts.addIdentity("y", new PasswordCredential("y".toCharArray()), other)));
        cts.updateAuthRegistry(id, withIdentities);
        // Both identities now count as the registry's own, so the update keeps the identities of
        // the object it is given.
        assertEquals(2, cts.getAuthRegistryById(id).getAllIdentities().size());

        cts.removeAuthRegistry(id);
        // Once the registry is removed, both lookups return null rather than throwing.
        assertNull(cts.getAuthRegistryById(id));
        assertNull(cts.getAuthRegistry("ldap_auth_registry", "ldap.registry.test"));
    }

    @Test
    public void keepsFindsChangesAndDeletesAnIdentityOfEachType() throws Exception {
        ICTS cts = cts();
        String service = "identities.test";
        String registryId = registryFor(cts, service, "snmp_auth_registry");
        // One credential of each class: password, SNMP community, SNMPv3, and RSA keystore.
        // changed[i] has the same class as credentials[i] with other field values, so an update
        // shows up in describe.
        ICredential[] credentials = {new PasswordCredential("pw".toCharArray()), new SNMPCredential("public"),
            new SNMPV3Credentials("authpw", (short) 1, "privpw", "profile", (short) 2, "engine", "context", 3),
            new RSACredential("/keys/id.jks", "storepw".toCharArray())};
        ICredential[] changed = {new PasswordCredential("pw2".toCharArray()), new SNMPCredential("private"),
            new SNMPV3Credentials("authpw2", (short) 2, "privpw2", "profile2", (short) 1, "engine2", "context2", 3),
            new RSACredential("/keys/id2.jks", "storepw2".toCharArray())};
        // Each pass creates, finds, updates and deletes one identity. The principals user0 to
        // user3 keep the passes apart in the same registry.
        for (int i = 0; i < credentials.length; i++) {
            String principal = "user" + i;
            int type = credentials[i].getCredentialType();
            String id = cts.addIdentity(principal, credentials[i], registryId);

            // find goes through the service's registries, which checks that the identity is
            // reachable through the association and not only by its id.
            IIdentity found = find(cts, service, type, principal);
            assertEquals(id, found.getIdentityId());
            assertEquals(registryId, found.getAuthRegistry().getRegistryId());
            assertNotNull("applies to the service's access point", found.getTargetServiceId());

            // Same id, principal and registry, with only the credential changed. The registry is
            // read again through getAuthRegistryById.
            cts.updateIdentity(id, new IdentityImpl(id, principal, changed[i], cts.getAuthRegistryById(registryId)));
            // describe writes each credential's fields into a string, so two instances compare by
            // content. Both the lookup by id and the lookup by service must see the change.
            assertEquals(describe(changed[i]), describe(cts.getIdentityById(id).getCredential()));
            assertEquals(describe(changed[i]), describe(find(cts, service, type, principal).getCredential()));

            cts.removeIdentity(id);
            assertNull(cts.getIdentityById(id));
            // find returns null once the identity has been removed, so the service's registries no
            // longer hold it.
            assertNull(find(cts, service, type, principal));
        }
    }

    @Test
    public void removingOneIdentityKeepsTheOthersOfItsRegistry() throws Exception {
        ICTS cts = cts();
        String service = "snmp://127.0.0.1:1619/";
        String registryId = registryFor(cts, service, "snmp_auth_registry");
        String commA = cts.addIdentity("commA", new SNMPCredential("commA"), registryId);
        // commB is added and removed at once, so the registry briefly holds two identities.
        cts.removeIdentity(cts.addIdentity("commB", new SNMPCredential("commB"), registryId));
        // The only identity left in the registry is commA, so the removal dropped just the one it
        // was given.
        assertEquals(commA, cts.getAuthRegistryById(registryId).getAllIdentities().get(0).getIdentityId());
        assertEquals(commA, find(cts, service, new SNMPCredential("commA").getCredentialType(), "commA").getIdentityId());
    }

    /** A password identity in a registry for the service; returns its id. */
    private static String identityFor(ICTS cts, String service, String type, String principal, String password) throws Exception {
        // Every call creates a new registry, so each identity from identityFor sits alone in a
        // registry bound to its service.
        return cts.addIdentity(principal, new PasswordCredential(password.toCharArray()), registryFor(cts, service, type));
    }

    @Test
    public void mapsTheSignedInUserToATargetIdentityForAService() throws Exception {
        ICTS cts = cts();
        IIdentity alice = cts.getIdentityById(identityFor(cts, "server.mapping.test", "localOS_auth_registry", "alice", "a"));
        IIdentity root = cts.getIdentityById(identityFor(cts, "mapped.test", "ldap_auth_registry", "root", "r"));
        // Makes alice the signed-in user. getMyMappedCredentials answers for that user, and the
        // finally block clears the user again even when an assertion fails.
        SecurityContext.set("alice", null);
        try {
            // The MappingImpl names alice as its creator, and the lookup by id must keep that.
            String mappingId = cts.addMapping(new MappingImpl(alice, root, "mapped.test", "DEFAULT", "alice"));
            assertEquals("alice", cts.getMappingById(mappingId).getMappingCreator());

            // Gives the target identities mapped from the signed-in user for the service and the
            // "DEFAULT" value. Here that is root only, with its password "r" readable.
            List<IIdentity> mapped = cts.getMyMappedCredentials("mapped.test", "DEFAULT");
            assertEquals(1, mapped.size());
            assertEquals(root.getIdentityId(), mapped.get(0).getIdentityId());
            assertEquals("r", new String(((PasswordCredential) mapped.get(0).getCredential()).getPassword()));

            // with no service, the mapping is a shared one of its own, not the one for the service
            String shared = cts.addMapping(alice, root, null, "DEFAULT");
            assertNotEquals(mappingId, shared);
            cts.removeMapping(shared);

            cts.removeMapping(mappingId);
            // After removal the user has no mapped credentials left for the service, and the
            // lookup by id returns null.
            assertEquals(Collections.emptyList(), cts.getMyMappedCredentials("mapped.test", "DEFAULT"));
            assertNull(cts.getMappingById(mappingId));
        } finally {
            SecurityContext.set(null, null);
        }
    }

    /** Maps each user, in a registry of sources, to root in a registry for the service; returns the mapping ids. */
    private static List<String> mapToRoot(ICTS cts, String service, String... users) throws Exception {
        // Every user maps to one shared root identity in the registry bound to the service. The
        // source identities sit in a second registry named service + ".sources", which is not
        // bound to it.
        String registryId = registryFor(cts, service, "ldap_auth_registry");
        IIdentity target = cts.getIdentityById(cts.addIdentity("root", new PasswordCredential("r".toCharArray()), registryId));
        String sources = cts.addAuthRegistry(service + ".sources", "registry".toCharArray(), "localOS_auth_registry");
        List<String> mappingIds = new ArrayList<String>();
        for (String user : users) {
            IIdentity source = cts.getIdentityById(cts.addIdentity(user, new PasswordCredential("s".toCharArray()), sources));
            mappingIds.add(cts.addMapping(source, target, service, "DEFAULT"));
        }
        return mappingIds;
    }

    @Test
    public void aMappingAddedWholeIsToldAndAuditedWithItsNewId() throws Exception {
        ICTS cts = cts();
        IIdentity erin = cts.getIdentityById(identityFor(cts, "server.whole.test", "localOS_auth_registry", "erin", "e"));
        IIdentity root = cts.getIdentityById(identityFor(cts, "whole.test", "ldap_auth_registry", "root", "r"));
        // The list is synchronized because the CTS may deliver events on another thread while this
        // thread polls isEmpty.
        List<CTSEvent> events = Collections.synchronizedList(new ArrayList<CTSEvent>());
        ICTSListener listener = events::add;
        CTSListenerCriteria criteria = new CTSListenerCriteria();
        // Asks only for mapping events about root's identity, so unrelated events do not satisfy
        // the wait.
        criteria.activateMappingInterest(root.getIdentityId());
        cts.addListener(listener, criteria);
        String mappingId;
        try {
            mappingId = cts.addMapping(new MappingImpl(erin, root, "whole.test", "DEFAULT", "erin"));
            // Events may arrive later, so the loop polls every 20 ms for at most 10 s. If none
            // arrive, events.get(0) below fails the test.
            long end = System.currentTimeMillis() + 10000;
            while (events.isEmpty() && System.currentTimeMillis() < end) {
                TimeUnit.MILLISECONDS.sleep(20);
            }
        } finally {
            // The listener is removed in finally so it stops collecting events after this test,
            // whatever happens.
            cts.removeListener(listener);
        }
        // The object in the event must carry the id that addMapping returned.
        assertEquals(mappingId, ((IMapping) events.get(0).getCtsObject()).getMappingId());
        IAuditService audit = context.getService(context.getServiceReference(IAuditService.class));
        // Security records come newest first (the identity test below reverses them), so get(0) is
        // the record of this mapping's creation. Its details are exactly the new id.
        IAuditRecord created = audit.getAuditLogs(new IAuditCategory[] {audit.getAuditCategory("Security")}, 0, null).get(0);
        assertEquals(List.of(mappingId), ((BaseAuditService.Record) created).getDetails());
    }

    @Test
    public void disassociatingAServiceDropsEachMappingThatHasOnlyThatService() throws Exception {
        ICTS cts = cts();
        // Two mappings, carol to root and dave to root, each listing only dropped.test.
        mapToRoot(cts, "dropped.test", "carol", "dave");
        assertEquals(2, cts.getAllMappingsByTargetService("dropped.test").size());

        // Unbinds the ldap registry that mapToRoot bound to the service. Every mapping whose only
        // service was dropped.test must go with it.
        cts.disAssociateTargetServiceFromAuthRegistry("dropped.test", cts.getAuthRegistry("ldap_auth_registry", "dropped.test").getRegistryId());
        assertEquals(Collections.emptyList(), cts.getAllMappingsByTargetService("dropped.test"));
    }

    @Test
    public void takingTheServiceOffOneMappingKeepsItStoredForTheOthers() throws Exception {
        ICTS cts = cts();
        List<String> mappingIds = mapToRoot(cts, "shared.mapping.test", "erin", "frank");
        IMapping first = cts.getMappingById(mappingIds.get(0));
        // The service is taken off a copy returned by getMappingById, and updateMapping then
        // stores that change.
        first.removeTargetService("shared.mapping.test");
        cts.updateMapping(mappingIds.get(0), first);

        // The second mapping is read straight from DCMPersistenceManager's stored data, not
        // through ICTS. It still lists the service, although both mappings share the same target.
        assertEquals(List.of("shared.mapping.test"),
            DCMPersistenceManager.getInstance().getMappingById(mappingIds.get(1)).getAllTargetServices());
    }

    @Test
    public void tellsListenersAndTheAuditServiceOfIdentityChanges() throws Exception {
        ICTS cts = cts();
        List<CTSEvent> events = Collections.synchronizedList(new ArrayList<CTSEvent>());
        ICTSListener listener = events::add;
        CTSListenerCriteria criteria = new CTSListenerCriteria();
        // No identity id is given, because the identity to watch does not exist yet and its events
        // must still reach the listener.
        criteria.activateIdentityInterest(null);
        cts.addListener(listener, criteria);
        // The signed-in user "auditor" is what each audit record for this identity must name as
        // its target.
        SecurityContext.set("auditor", null);
        String id;
        try {
            id = identityFor(cts, "listened.test", "snmp_auth_registry", "watched", "w");
            IIdentity identity = cts.getIdentityById(id);
            cts.updateIdentity(id, new IdentityImpl(id, "watched", new PasswordCredential("w2".toCharArray()), identity.getAuthRegistry()));
            cts.removeIdentity(id);
            long end = System.currentTimeMillis() + 10000;
            // Waits for create, change and delete events about this id, or until 10 s have passed.
            while (kinds(events, id).size() < 3 && System.currentTimeMillis() < end) {
                TimeUnit.MILLISECONDS.sleep(20);
            }
        } finally {
            cts.removeListener(listener);
            SecurityContext.set(null, null);
        }
        // The events must arrive in the order of the calls: create, change, delete.
        assertEquals(List.of(CTSEvent.CREATE_EVENT_TYPE, CTSEvent.CHANGE_EVENT_TYPE, CTSEvent.DELETE_EVENT_TYPE), kinds(events, id));

        IAuditService audit = context.getService(context.getServiceReference(IAuditService.class));
        List<String> actions = new ArrayList<String>();
        // Of all Security records, only those whose details contain this identity's id are
        // checked.
        for (IAuditRecord record : audit.getAuditLogs(new IAuditCategory[] {audit.getAuditCategory("Security")}, 0, null)) {
            BaseAuditService.Record kept = (BaseAuditService.Record) record;
            if (kept.getDetails().contains(id)) {
                assertEquals("auditor", kept.getTarget());
                // Inserting at the front reverses the newest-first listing, so actions ends in the
                // order of the calls.
                actions.add(0, ((BaseAuditService.Action) kept.getAction()).getName());
            }
        }
        assertEquals(List.of("CREDENTIAL_CREATED_RECORD", "CREDENTIAL_MODIFIED_RECORD", "CREDENTIAL_DELETED_RECORD"), actions);
    }

    /** The kinds of the identity events about this identity, in order. */
    private static List<Integer> kinds(List<CTSEvent> events, String identityId) {
        List<Integer> kinds = new ArrayList<Integer>();
        // A synchronized list must be locked while it is iterated, because the listener may add to
        // it at the same time.
        synchronized (events) {
            for (CTSEvent event : events) {
                // Only identity events about this id count. The cast to IIdentity is safe because
                // of the IDENTITY check before it.
                if (event.getCtsObjType() == CTSEvent.IDENTITY && identityId.equals(((IIdentity) event.getCtsObject()).getIdentityId())) {
                    kinds.add(event.getEventType());
                }
            }
        }
        return kinds;
    }

    @Test
    public void keepsWhatWasStoredWhenTheBundleRestarts() throws Exception {
        ICTS cts = cts();
        String sourceId = identityFor(cts, "server.restart.test", "localOS_auth_registry", "bob", "b");
        // A registry of the rsa type holding a password credential, whose password "kept" is read
        // back after the restart.
        String targetId = identityFor(cts, "restart.test", "rsa_auth_registry", "admin", "kept");
        String registryId = cts.getIdentityById(targetId).getAuthRegistry().getRegistryId();
        String mappingId = cts.addMapping(cts.getIdentityById(sourceId), cts.getIdentityById(targetId), "restart.test", "DEFAULT");

        // Restarts only the bundle of the given Activator. The ICTS from before the restart is not
        // reused.
        server.restart(Activator.class);

        // A fresh lookup waits until the restarted CTS has registered ICTS again.
        cts = cts();
        assertEquals("restart.test", cts.getAuthRegistryById(registryId).getRegistryURL());
        assertEquals("kept", new String(((PasswordCredential) cts.getIdentityById(targetId).getCredential()).getPassword()));
        assertEquals(targetId, cts.getMappingById(mappingId).getTargetUserIdentity().getIdentityId());
        assertEquals(sourceId, cts.getMappingById(mappingId).getSourceUserIdentity().getIdentityId());
        // Adding an identity after the restart shows the reloaded registry is still usable, not
        // only readable.
        String added = cts.addIdentity("operator", new PasswordCredential("o".toCharArray()), registryId);
        assertEquals("operator", cts.getIdentityById(added).getUserPrincipal());
    }

    @Test
    public void aDuplicateOrAMissingIdGivesTheDocumentedException() throws Exception {
        ICTS cts = cts();
        registryFor(cts, "duplicate.test", "snmp_auth_registry");
        // A second snmp registry on another URL. duplicate.test already has an snmp registry, so
        // associating it with this one must be refused.
        String second = cts.addAuthRegistry("other.duplicate.test", "registry".toCharArray(), "snmp_auth_registry");
        assertMessage(CTSException.MSGID_TARGETSERVICE_ALREADY_ASSOCIATED_WITH_SAME_REGISTRY_TYPE,
            () -> cts.associateTargetServiceToAuthRegistry("duplicate.test", second, false));
        // Unknown registry ids give MSGID_REGISTRY_NOT_FOUND, both when adding an identity and
        // when listing target services.
        assertMessage(CTSException.MSGID_REGISTRY_NOT_FOUND, () -> cts.addIdentity("nobody", new SNMPCredential("c"), "no-such-registry"));
        assertMessage(CTSException.MSGID_REGISTRY_NOT_FOUND, () -> cts.getAllTargetServicesByAuthRegistry("no-such-registry"));
        // Updating an unknown identity gives MSGID_IDENTITY_NOT_FOUND, even though the identity
        // object passed has a real registry.
        assertMessage(CTSException.MSGID_IDENTITY_NOT_FOUND,
            () -> cts.updateIdentity("no-such-identity", new IdentityImpl("no-such-identity", "nobody", null, cts.getAuthRegistryById(second))));
    }

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void whatWasStoredIsFoundWhenTheProgramStartsAgain() throws Exception {
        // Both runs share one copied data directory, so the second JVM can only find what the
        // first one stored on disk.
        File data = Programs.dataDirectory(folder.getRoot(), 161);
        Programs first = Programs.run("", "-Dtwg.directory.data=" + data, getClass().getName(), "store");
        assertTrue(first.err, first.out.contains("stored "));
        // 7 is the length of "stored ". The three ids that follow are, in order, the registry, the
        // target identity and the mapping.
        String[] ids = first.out.substring(first.out.indexOf("stored ") + 7).trim().split(" ");

        // Programs.run keeps -D arguments ahead of the class name, so main receives "find", the
        // identity id, the mapping id and the registry id as args[0] to args[3].
        Programs second = Programs.run("", "-Dtwg.directory.data=" + data, getClass().getName(), "find", ids[1], ids[2], ids[0]);
        assertTrue(second.out, second.out.contains("registries of kept.test: [" + ids[0] + "]"));
        assertTrue(second.out, second.out.contains("target root kept in " + ids[0]));
        assertTrue(second.out, second.out.contains("mapping bob -> root for [kept.test]"));
        // The SNMPv3 registry that was taken off the service is still found with its identity
        // v3user.
        assertTrue(second.out, second.out.contains("snmpv3 registry [v3user]"));
        // Exactly one registry with the URL any_dummy_localhost must exist after the second start.
        assertTrue(second.out, second.out.contains("ANY registries: 1"));
    }

    /**
     * The program as the two-start test runs it: "store" keeps a registry for a service with an
     * identity, an SNMPv3 registry taken off the service, and a mapping, and prints the ids of the
     * registry, the identity and the mapping; "find" prints what ICTS finds of them.
     */
    public static void main(String[] args) throws Exception {
        // Sets the same static fields the tests use, so cts(), registryFor and identityFor work
        // here unchanged.
        server = new Server();
        context = server.start();
        try {
            ICTS cts = cts();
            if (args[0].equals("store")) {
                String registryId = registryFor(cts, "kept.test", "ldap_auth_registry");
                // The v3 registry gets URL kept.test and the identity v3user. It is then unbound,
                // so the store keeps a registry that has no service.
                String v3 = cts.addAuthRegistry("kept.test", "registry".toCharArray(), "snmpv3_auth_registry");
                cts.associateTargetServiceToAuthRegistry("kept.test", v3, false);
                cts.addIdentity("v3user", new SNMPV3Credentials("a", (short) 1, "p", "kept", (short) 1, "", "", 3), v3);
                cts.disAssociateTargetServiceFromAuthRegistry("kept.test", v3);
                IIdentity target = cts.getIdentityById(cts.addIdentity("root", new PasswordCredential("kept".toCharArray()), registryId));
                IIdentity source = cts.getIdentityById(identityFor(cts, "kept.source.test", "localOS_auth_registry", "bob", "b"));
                // This one line is what the two-start test parses: registry id, target identity id
                // and mapping id.
                System.out.println("stored " + registryId + " " + target.getIdentityId() + " " + cts.addMapping(source, target, "kept.test", "DEFAULT"));
            } else {
                // a lookup by id first: the load still brings back all that was stored
                cts.getAuthRegistryById(args[3]);
                // args[1] is the target identity id. The output names its principal, its password
                // and the registry it came back in.
                IIdentity target = cts.getIdentityById(args[1]);
                System.out.println("target " + target.getUserPrincipal() + " " + new String(((PasswordCredential) target.getCredential()).getPassword())
                    + " in " + target.getAuthRegistry().getRegistryId());
                List<String> found = new ArrayList<String>();
                // Only the ldap registry is still bound to kept.test, so a single id is expected.
                for (IAuthRegistry registry : cts.getAllAuthRegistriesByTargetService("kept.test")) {
                    found.add(registry.getRegistryId());
                }
                System.out.println("registries of kept.test: " + found);
                List<String> any = new ArrayList<String>();
                for (IAuthRegistry registry : cts.getAllAuthRegistries()) {
                    // Registries are counted by their URL; the test expects exactly one.
                    if (registry.getRegistryURL().equals("any_dummy_localhost")) {
                        any.add(registry.getRegistryId());
                    }
                }
                System.out.println("ANY registries: " + any.size());
                // args[2] is the mapping id. Its source, its target and its services show that the
                // mapping was reloaded whole.
                IMapping mapping = cts.getMappingById(args[2]);
                System.out.println("mapping " + mapping.getSourceUserIdentity().getUserPrincipal() + " -> "
                    + mapping.getTargetUserIdentity().getUserPrincipal() + " for " + mapping.getAllTargetServices());
                List<String> v3 = new ArrayList<String>();
                // The v3 registry is looked up by type and URL, since it is no longer bound to the
                // service.
                for (IIdentity identity : cts.getAuthRegistry("snmpv3_auth_registry", "kept.test").getAllIdentities()) {
                    v3.add(identity.getUserPrincipal());
                }
                System.out.println("snmpv3 registry " + v3);
            }
        } finally {
            // The Server is stopped in finally, also when a lookup throws.
            server.stop();
        }
    }

    /**
     * A lambda target that may throw the checked CTSException, which Runnable does not allow.
     */
    private interface CtsCall {
        void run() throws CTSException;
    }

    /**
     * Passes only if call throws a CTSException with this msgid. A normal return fails the test,
     * and any other exception propagates.
     */
    private static void assertMessage(String msgid, CtsCall call) {
        try {
            call.run();
            fail("expected " + msgid);
        } catch (CTSException e) {
            assertEquals(msgid, e.getMsgid());
        }
    }

    /**
     * Anything that is not a password, SNMP or RSA credential is cast to SNMPV3Credentials, so a
     * credential of any other class throws ClassCastException.
     */
    private static String describe(ICredential credential) {
        if (credential instanceof PasswordCredential) {
            return "password " + new String(((PasswordCredential) credential).getPassword());
        } else if (credential instanceof SNMPCredential) {
            return "community " + ((SNMPCredential) credential).getCommunity();
        } else if (credential instanceof RSACredential) {
            RSACredential rsa = (RSACredential) credential;
            return "rsa " + rsa.getKeystoreLocation() + " " + new String(rsa.getKeystorePassword());
        }
        SNMPV3Credentials v3 = (SNMPV3Credentials) credential;
        return "snmpv3 " + v3.getAuthenticationPassword() + " " + v3.getAuthenticationprotocol() + " " + v3.getPrivacypassword()
            + " " + v3.getProfilename() + " " + v3.getPrivacyprotocol() + " " + v3.getContextEngineId() + " " + v3.getContextName();
    }
}
