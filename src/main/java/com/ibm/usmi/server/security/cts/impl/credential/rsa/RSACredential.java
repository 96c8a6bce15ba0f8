package com.ibm.usmi.server.security.cts.impl.credential.rsa;

import com.ibm.usmi.server.security.cts.services.ICredential;

/**
 * The RSA credential (type 2): the key store that holds the identity's key pair for the target
 * service, and the password that opens it.
 */
public class RSACredential implements ICredential {

    private final String credentialId;
    /**
     * Both fields are mutable so that addCredential can replace them.
     */
    private String keystoreLocation;
    private char[] keystorePassword;

    public RSACredential(String keystoreLocation, char[] keystorePassword) {
        this(null, keystoreLocation, keystorePassword);
    }

    /**
     * @param credId the id of the identity that holds the credential
     * @param keystoreLocation the key store file
     * @param keystorePassword the key store password
     */
    public RSACredential(String credId, String keystoreLocation, char[] keystorePassword) {
        this.credentialId = credId;
        this.keystoreLocation = keystoreLocation;
        // The password array is kept as given, not copied.
        this.keystorePassword = keystorePassword;
    }

    public String getCredentialId() {
        return credentialId;
    }

    public int getCredentialType() {
        return 2;
    }

    public Object getCredential() {
        return this;
    }

    /** Takes the key store of another RSA credential; null leaves this one unchanged. */
    public void addCredential(Object credObj) {
        if (credObj != null) {
            RSACredential other = (RSACredential) credObj;
            // Location and password are always replaced together, even when the other credential's
            // values are null.
            keystoreLocation = other.getKeystoreLocation();
            keystorePassword = other.getKeystorePassword();
        }
    }

    public String getKeystoreLocation() {
        return keystoreLocation;
    }

    public char[] getKeystorePassword() {
        return keystorePassword;
    }
}
