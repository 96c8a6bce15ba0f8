/*
 * Stand-in for the agent-manager client library's credential repository: the folder where a
 * registration left its record. The agent manager stand-in issues no certificates, so the key
 * manager and trust managers come from empty key stores.
 */
package com.ibm.tivoli.cas.client;

import java.io.File;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509KeyManager;
import javax.net.ssl.X509TrustManager;

public class ImmutableRepository {

    /** The record a registration leaves in the repository folder. */
    public static final String RECORD = "registration.properties";

    private final File folder;

    public ImmutableRepository(File folder) throws RepositoryException {
        if (!new File(folder, RECORD).isFile()) {
            throw new RepositoryException("No credentials in " + folder);
        }
        this.folder = folder;
    }

    public X509KeyManager getKeyManager() throws RepositoryException {
        try {
            KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            factory.init(emptyStore(), new char[0]);
            return (X509KeyManager) factory.getKeyManagers()[0];
        } catch (Exception e) {
            throw new RepositoryException(e.toString());
        }
    }

    public X509TrustManager[] getTrustManagers() throws RepositoryException {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init(emptyStore());
            TrustManager[] managers = factory.getTrustManagers();
            return new X509TrustManager[] {(X509TrustManager) managers[0]};
        } catch (Exception e) {
            throw new RepositoryException(e.toString());
        }
    }

    private static KeyStore emptyStore() throws Exception {
        KeyStore store = KeyStore.getInstance(KeyStore.getDefaultType());
        store.load(null, null);
        return store;
    }
}
