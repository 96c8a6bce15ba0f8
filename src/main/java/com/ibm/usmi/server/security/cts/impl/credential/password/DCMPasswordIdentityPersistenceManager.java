/*
 * Maps the password credential to a single Password property on a PasswordCredentials resource and
 * back, while the base manager does the storage and relationships.
 */
package com.ibm.usmi.server.security.cts.impl.credential.password;

import com.ibm.sysmgmt.resource.collection.Property;
import com.ibm.sysmgmt.resource.collection.ResourceCollectionException;
import com.ibm.sysmgmt.resource.collection.ResourceInstance;
import com.ibm.usmi.server.security.cts.impl.credential.DCMIdentityPersistenceManager;
import com.ibm.usmi.server.security.cts.services.ICredential;

import java.util.Map;

/**
 * Keeps the password identities (type 1) in the resource store as PasswordCredentials resources.
 */
public class DCMPasswordIdentityPersistenceManager extends DCMIdentityPersistenceManager {

    public DCMPasswordIdentityPersistenceManager() {
        super(1, "PasswordCredential");
    }

    protected void setCredentialProperties(ResourceInstance resource, ICredential credential)
            throws ResourceCollectionException {
        // The credential must be a PasswordCredential; String.valueOf copies its chars into the
        // stored property value.
        resource.setProperty(new Property("Password", String.valueOf(((PasswordCredential) credential).getPassword()), 1));
    }

    protected ICredential getCredential(String identityId, Map<String, String> properties) {
        String password = properties.get("Password");
        // No Password property means no credential, so the identity is read back without one;
        // otherwise the credential takes the identity id as its id.
        return password == null ? null : new PasswordCredential(identityId, password.toCharArray());
    }
}
