/*
 * Builds the keystore under the data directory with the generator, optionally replacing it with
 * one whose certificate lasts a given number of days, then runs the expiration manager once.
 * Afterwards it inspects the events the router collected. twg.uid is set before each test and put
 * back afterwards.
 */
package com.syrerio.twg.tier;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.ibm.crypto.tools.KeyTool;
import com.ibm.usmi.kernel.events.EventRouterService;
import com.ibm.usmi.server.StartedServer;
import com.ibm.usmi.services.events.IEvent;
import com.ibm.usmi.services.events.IEventDetail;
import com.ibm.usmi.services.events.IEventRouterService;
import com.syrerio.twg.alertmgr.TWGBaseEvent;
import com.syrerio.twg.libs.TWGEnvironment;

/** The certificate expiration manager over the keystore of the data directory, in the started program. */
public class Tier1CertificateExpirationManagerTest extends StartedServer {

    private static final String ALIAS = "secureclient";
    private static final String PASSWORD = "changeme";

    private String uid;

    @Before
    public void setLocalUniqueID() {
        // setProperty returns the previous value, which is kept so it can be restored.
        uid = System.setProperty("twg.uid", "2424");
    }

    @After
    public void restoreLocalUniqueID() {
        // A null previous value means the property was unset, so it is cleared; System.setProperty
        // rejects a null value.
        if (uid == null) {
            System.clearProperty("twg.uid");
        } else {
            System.setProperty("twg.uid", uid);
        }
    }

    /** Makes the keystore and its credential file; a certificate valid for the days given replaces the one made if asked. */
    private static void keystore(Integer validDays) {
        // The generator runs in this JVM and also writes the credential file, which stays in place
        // when the keystore is remade.
        GenCertificate.main(new String[] {"ibmd_cert.jks", "key.credential", ALIAS, PASSWORD});
        if (validDays != null) {
            String keystore = TWGEnvironment.getDataDirectory() + File.separator + "cim" + File.separator + "keystore"
                + File.separator + "ibmd_cert.jks";
            // The generated store must go first, because keytool refuses to add a key pair under
            // an alias that already exists.
            assertTrue(new File(keystore).delete());
            // Uses the same alias and the same store and key password as the generated store, so
            // only the certificate's validity differs.
            KeyTool.main(new String[] {"-genkeypair", "-alias", ALIAS, "-keyalg", "RSA", "-keystore", keystore, "-dname", "cn=expiring",
                "-validity", validDays.toString(), "-keypass", PASSWORD, "-storepass", PASSWORD});
        }
    }

    private List<TWGBaseEvent> expireEvents() {
        List<TWGBaseEvent> found = new ArrayList<TWGBaseEvent>();
        // Every TWGBaseEvent the router holds must carry the qualifiers Certificate and Expire;
        // any other such event fails the test.
        for (IEvent event : ((EventRouterService) service(IEventRouterService.class)).getEvents()) {
            if (event instanceof TWGBaseEvent) {
                assertArrayEquals(new String[] {"Certificate", "Expire"}, ((TWGBaseEvent) event).getQualifiers());
                found.add((TWGBaseEvent) event);
            }
        }
        return found;
    }

    @Test
    public void raisesAnExpireEventForACertificateInsideTheNoticeWindow() throws Exception {
        // Two days of validity means expiry about 48 hours away. The (24, 48] range allows for
        // time that passes before process reads it.
        keystore(2);
        new Tier1CertificateExpirationManager().process(0);
        List<TWGBaseEvent> events = expireEvents();
        assertEquals(1, events.size());
        assertEquals(3, events.get(0).getSeverity());
        long hours = -1;
        for (IEventDetail detail : events.get(0).getDetails()) {
            if (detail.getID().equals("ExpiringInHours")) {
                hours = (Long) detail.getData();
            }
        }
        assertTrue("expires in " + hours + " hours", hours > 24 && hours <= 48);
    }

    @Test
    public void raisesNoEventForACertificateOutsideTheNoticeWindow() throws Exception {
        // Keeps the generator's own certificate, which the test expects to fall outside the
        // window.
        keystore(null);
        new Tier1CertificateExpirationManager().process(0);
        assertEquals(0, expireEvents().size());
    }
}
