/*
 * Stand-in for the old CIM client's keystore credential: the keystore file, its password and the
 * key's alias, kept as given.
 */
package com.sun.wbem.security;

public class KeystoreCredential {

    private final String keystore;
    private final char[] password;
    private final String alias;

    public KeystoreCredential(String keystore, char[] password, String alias) {
        this.keystore = keystore;
        this.password = password;
        this.alias = alias;
    }

    @Override
    public String toString() {
        return "keystore " + keystore + ", alias " + alias + (password == null ? ", no password" : "");
    }
}
