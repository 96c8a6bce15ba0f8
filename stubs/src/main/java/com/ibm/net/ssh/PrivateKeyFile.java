/*
 * Stand-in for the SSH client library's private key file: the first key entry of a key store
 * (JKS or PKCS#12) and its certificate's public key, read with the key store's password.
 */
package com.ibm.net.ssh;

import java.io.File;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.util.Collections;

public class PrivateKeyFile {

    private final String location;
    private final char[] password;

    public PrivateKeyFile(String location, char[] password) {
        this.location = location;
        this.password = password;
    }

    public KeyPair getKeyPair() throws IOException {
        try {
            KeyStore store = KeyStore.getInstance(new File(location), password);
            for (String alias : Collections.list(store.aliases())) {
                if (store.isKeyEntry(alias)) {
                    PrivateKey key = (PrivateKey) store.getKey(alias, password);
                    return new KeyPair(store.getCertificate(alias).getPublicKey(), key);
                }
            }
            throw new IOException("No key in " + location);
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }
}
