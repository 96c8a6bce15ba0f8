/*
 * Stand-in for the SSH client library's public key file: an RSA public key as one line of an
 * OpenSSH authorized_keys file ("ssh-rsa <base64>"); it keeps the character set it is asked to
 * write in.
 */
package com.ibm.net.ssh;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.PublicKey;
import java.security.interfaces.RSAPublicKey;
import java.util.Base64;

public class PublicKeyFile {

    private final PublicKey key;
    private Charset charset = Charset.defaultCharset();

    public PublicKeyFile(PublicKey key) {
        this.key = key;
    }

    public void setCharsetName(String charsetName) {
        charset = Charset.forName(charsetName);
    }

    String getLine() throws IOException {
        if (!(key instanceof RSAPublicKey)) {
            throw new IOException("Not an RSA key: " + key.getAlgorithm());
        }
        RSAPublicKey rsa = (RSAPublicKey) key;
        ByteArrayOutputStream blob = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(blob);
        for (byte[] part : new byte[][] {"ssh-rsa".getBytes(StandardCharsets.US_ASCII), rsa.getPublicExponent().toByteArray(),
            rsa.getModulus().toByteArray()}) {
            out.writeInt(part.length);
            out.write(part);
        }
        return "ssh-rsa " + Base64.getEncoder().encodeToString(blob.toByteArray());
    }
}
