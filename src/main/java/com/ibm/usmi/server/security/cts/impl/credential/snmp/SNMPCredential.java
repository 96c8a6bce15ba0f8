package com.ibm.usmi.server.security.cts.impl.credential.snmp;

import com.ibm.usmi.server.security.cts.services.ICredential;

/**
 * The SNMP community credential (type 3): the community name that SNMP v1 and v2c requests to the
 * target service carry.
 */
public class SNMPCredential implements ICredential {

    private final String credentialId;
    private String community;

    public SNMPCredential(String community) {
        this(null, community);
    }

    /**
     * @param credId the id of the identity that holds the credential
     * @param community the community name
     */
    public SNMPCredential(String credId, String community) {
        this.credentialId = credId;
        // Not final, because addCredential replaces it.
        this.community = community;
    }

    public String getCredentialId() {
        return credentialId;
    }

    public int getCredentialType() {
        return 3;
    }

    public Object getCredential() {
        return this;
    }

    /** Takes the community of another SNMP credential; null leaves this one unchanged. */
    public void addCredential(Object credObj) {
        if (credObj != null) {
            // Any object that is not an SNMPCredential throws ClassCastException.
            community = ((SNMPCredential) credObj).getCommunity();
        }
    }

    public String getCommunity() {
        return community;
    }
}
