/*
 * Stand-in for the engine's CIM keystore credential: a Java keystore file (JKS) with its password
 * and the alias of the key that signs this server in to CIM servers; the certificate is read from
 * the keystore.
 */
package com.syrerio.twg.engine;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;

import com.sun.wbem.security.KeystoreCredential;

public class CIMKeyStoreCredential {

    private final String keystore;
    private final char[] password;
    private String alias;

    public CIMKeyStoreCredential(String keystore, char[] password) {
        this.keystore = keystore;
        this.password = password;
    }

    public void setKeyAlias(String alias) {
        this.alias = alias;
    }

    /** The certificate of the key's alias in the keystore (null if it has none). */
    public Certificate getCertificate() throws NoSuchAlgorithmException, CertificateException, FileNotFoundException,
        IOException, KeyStoreException {
        KeyStore store = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(keystore)) {
            store.load(in, password);
        }
        return store.getCertificate(alias);
    }

    public KeystoreCredential getLegacyKeyStoreCredential() {
        return new KeystoreCredential(keystore, password, alias);
    }
}
