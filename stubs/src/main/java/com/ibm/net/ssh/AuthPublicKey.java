/*
 * Stand-in for the SSH client library's public-key authentication: the key pair's private key is
 * handed to JSch as a PKCS#8 identity.
 */
package com.ibm.net.ssh;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.util.Base64;

import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;

public class AuthPublicKey extends AuthMethod {

    private final KeyPair keyPair;

    public AuthPublicKey(String username, KeyPair keyPair) {
        super(username);
        this.keyPair = keyPair;
    }

    void apply(JSch jsch, Session session) throws JSchException {
        String pem = "-----BEGIN PRIVATE KEY-----\n"
                + Base64.getMimeEncoder().encodeToString(keyPair.getPrivate().getEncoded())
                + "\n-----END PRIVATE KEY-----\n";
        jsch.addIdentity(getUsername(), pem.getBytes(StandardCharsets.US_ASCII), null, null);
    }
}
