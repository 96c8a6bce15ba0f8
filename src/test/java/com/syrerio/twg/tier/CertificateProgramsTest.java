/*
 * Runs the certificate generator, exporter and importer through Programs.run, each time pointing
 * the data directory at a new temporary folder, and checks their output, exit codes and the
 * keystore they leave behind. generate has to run first in any test that exports or imports,
 * because those programs read the keystore and credential file it writes under cim/keystore. A
 * fresh folder per test means nothing written by one test reaches the next.
 */
package com.syrerio.twg.tier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.ibm.usmi.server.Programs;

public class CertificateProgramsTest {

    private static final String ALIAS = "cimclient";
    /**
     * Seven characters, one more than the six-character password the generator refuses.
     */
    private static final String PASSWORD = "secret7";

    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    /**
     * Puts the data-directory property ahead of the caller's arguments, so every program resolves
     * its files under the rule's folder. For example, args ("a", "b") become
     * ("-Dtwg.directory.data=<root>", "a", "b"); arraycopy shifts them up by one.
     */
    private Programs run(String input, Class<?> program, String... args) throws Exception {
        String[] all = new String[args.length + 1];
        all[0] = "-Dtwg.directory.data=" + data.getRoot();
        System.arraycopy(args, 0, all, 1, args.length);
        return Programs.run(input, program.getName(), all);
    }

    private File keystoreFile(String name) {
        return new File(data.getRoot(), "cim" + File.separator + "keystore" + File.separator + name);
    }

    /**
     * The exit-code assertion uses the program's standard error as its message. Loading the store
     * with PASSWORD only works if the generator protected it with that password.
     */
    private KeyStore generate() throws Exception {
        Programs gen = run("", GenCertificate.class, "ibmd_cert.jks", "key.credential", ALIAS, PASSWORD);
        assertEquals(gen.err, 0, gen.exitCode);
        return KeyStore.getInstance(keystoreFile("ibmd_cert.jks"), PASSWORD.toCharArray());
    }

    private String export() throws Exception {
        Programs export = run("", ExportCertificate.class, ALIAS, PASSWORD);
        assertEquals(export.err, 0, export.exitCode);
        // The exported certificate text, read from standard output.
        return export.out;
    }

    @Test
    public void genCertificateMakesTheKeystoreAndTheCredentialFile() throws Exception {
        KeyStore store = generate();
        assertTrue(store.isKeyEntry(ALIAS));
        assertTrue(keystoreFile("key.credential").length() > 0);
    }

    @Test
    public void genCertificateRefusesAPasswordOfSixCharacters() throws Exception {
        // Six characters is refused. The refusal is read from standard output rather than the exit
        // code, and no keystore file may be left behind.
        Programs gen = run("", GenCertificate.class, "ibmd_cert.jks", "key.credential", ALIAS, "secret");
        assertTrue(gen.out, gen.out.contains("Password must be more than 6 characters"));
        assertFalse(keystoreFile("ibmd_cert.jks").exists());
    }

    @Test
    public void exportCertificatePrintsTheCertificateAsPem() throws Exception {
        KeyStore store = generate();
        String pem = export();
        assertTrue(pem, pem.startsWith("-----BEGIN CERTIFICATE-----"));
        // Parsing the printed text back as X.509 and comparing it with the stored entry shows the
        // export is that same certificate, not just well-formed PEM.
        Certificate printed = CertificateFactory.getInstance("X.509")
            .generateCertificate(new ByteArrayInputStream(pem.getBytes(StandardCharsets.US_ASCII)));
        assertEquals(store.getCertificate(ALIAS), printed);
    }

    @Test
    public void importCertificateReadsTheCredentialFileAndRefusesAWrongPassword() throws Exception {
        Certificate generated = generate().getCertificate(ALIAS);
        File pem = data.newFile("cert.pem");
        Files.writeString(pem.toPath(), export());

        // Eight characters, which clears the length rule, so the refusal comes from the password
        // not matching.
        Programs wrong = run("", ImportCertificate.class, pem.getPath(), ALIAS, "otherpw1");
        assertTrue(wrong.out, wrong.out.contains("Wrong password."));

        // Gives "yes" as standard input to this run; the refused run had empty input.
        Programs imported = run("yes\n", ImportCertificate.class, pem.getPath(), ALIAS, PASSWORD);
        assertTrue(imported.out + imported.err, imported.out.contains("Completed"));
        KeyStore store = KeyStore.getInstance(keystoreFile("ibmd_cert.jks"), PASSWORD.toCharArray());
        // The alias that generate made a key entry is now a certificate entry, holding the same
        // certificate that was exported.
        assertTrue(store.isCertificateEntry(ALIAS));
        assertEquals(generated, store.getCertificate(ALIAS));
    }
}
