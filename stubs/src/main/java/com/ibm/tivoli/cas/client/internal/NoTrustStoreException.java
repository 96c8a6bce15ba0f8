/*
 * Stand-in for the agent-manager client library's error for a repository that holds no trust
 * store yet (no registration with an agent manager).
 */
package com.ibm.tivoli.cas.client.internal;

import com.ibm.tivoli.cas.client.RepositoryException;

public class NoTrustStoreException extends RepositoryException {

    private static final long serialVersionUID = 1L;

    public NoTrustStoreException(String message) {
        super(message);
    }
}
