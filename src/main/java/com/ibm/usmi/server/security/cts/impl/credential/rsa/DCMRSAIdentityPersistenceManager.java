/*
 * Maps the RSA credential to KeystoreLocation and KeystorePassword properties on an RsaCredentials
 * resource and back, leaving storage and relationships to the base manager.
 */
package com.ibm.usmi.server.security.cts.impl.credential.rsa;

import com.ibm.sysmgmt.resource.collection.Property;
import com.ibm.sysmgmt.resource.collection.ResourceCollectionException;
import com.ibm.sysmgmt.resource.collection.ResourceInstance;
import com.ibm.usmi.server.security.cts.impl.credential.DCMIdentityPersistenceManager;
import com.ibm.usmi.server.security.cts.services.ICredential;

import java.util.Map;

/**
 * Keeps the RSA identities (type 2) in the resource store as RsaCredentials resources.
 */
public class DCMRSAIdentityPersistenceManager extends DCMIdentityPersistenceManager {

    public DCMRSAIdentityPersistenceManager() {
        super(2, "RsaCredential");
    }

    protected void setCredentialProperties(ResourceInstance resource, ICredential credential)
            throws ResourceCollectionException {
        // The credential must be an RSACredential.
        RSACredential rsa = (RSACredential) credential;
        resource.setProperty(new Property("KeystoreLocation", rsa.getKeystoreLocation(), 1));
        // The key store password is stored as a String built from its chars.
        resource.setProperty(new Property("KeystorePassword", String.valueOf(rsa.getKeystorePassword()), 1));
    }

    protected ICredential getCredential(String identityId, Map<String, String> properties) {
        String location = properties.get("KeystoreLocation");
        // KeystoreLocation alone decides whether a credential exists; when it is present,
        // KeystorePassword must be present too, since toCharArray is called on it directly.
        return location == null ? null
                : new RSACredential(identityId, location, properties.get("KeystorePassword").toCharArray());
    }
}
