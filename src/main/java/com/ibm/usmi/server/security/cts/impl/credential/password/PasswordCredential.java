package com.ibm.usmi.server.security.cts.impl.credential.password;

import com.ibm.usmi.server.security.cts.services.ICredential;

/**
 * The password credential (type 1): the password that signs the identity's user principal in to
 * the target service.
 */
public class PasswordCredential implements ICredential {

    private final String credentialId;
    /**
     * Not final, because addCredential replaces it.
     */
    private char[] password;

    public PasswordCredential(char[] password) {
        this(null, password);
    }

    /**
     * @param credId the id of the identity that holds the credential
     * @param password the password
     */
    public PasswordCredential(String credId, char[] password) {
        this.credentialId = credId;
        // The array is kept as given, not copied, so later changes by the caller show here.
        this.password = password;
    }

    public String getCredentialId() {
        return credentialId;
    }

    public int getCredentialType() {
        return 1;
    }

    public Object getCredential() {
        return this;
    }

    /** Takes the password of another password credential; null leaves this one unchanged. */
    public void addCredential(Object credObj) {
        if (credObj != null) {
            // The other credential's array is shared, not copied. Any object that is not a
            // PasswordCredential throws ClassCastException.
            password = ((PasswordCredential) credObj).getPassword();
        }
    }

    public char[] getPassword() {
        return password;
    }
}
