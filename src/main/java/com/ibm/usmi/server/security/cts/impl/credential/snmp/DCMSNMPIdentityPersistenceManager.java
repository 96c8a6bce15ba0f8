/*
 * Maps the SNMP community credential to a single Community property on an SNMPCredentials resource
 * and back; everything else is done by the base manager.
 */
package com.ibm.usmi.server.security.cts.impl.credential.snmp;

import com.ibm.sysmgmt.resource.collection.Property;
import com.ibm.sysmgmt.resource.collection.ResourceCollectionException;
import com.ibm.sysmgmt.resource.collection.ResourceInstance;
import com.ibm.usmi.server.security.cts.impl.credential.DCMIdentityPersistenceManager;
import com.ibm.usmi.server.security.cts.services.ICredential;

import java.util.Map;

/**
 * Keeps the SNMP community identities (type 3) in the resource store as SNMPCredentials resources.
 */
public class DCMSNMPIdentityPersistenceManager extends DCMIdentityPersistenceManager {

    public DCMSNMPIdentityPersistenceManager() {
        super(3, "SNMPCredential");
    }

    protected void setCredentialProperties(ResourceInstance resource, ICredential credential)
            throws ResourceCollectionException {
        // The credential must be an SNMPCredential; its community name is stored as it is.
        resource.setProperty(new Property("Community", ((SNMPCredential) credential).getCommunity(), 1));
    }

    protected ICredential getCredential(String identityId, Map<String, String> properties) {
        String community = properties.get("Community");
        // No Community property yields no credential; otherwise the credential takes the identity
        // id as its id.
        return community == null ? null : new SNMPCredential(identityId, community);
    }
}
