/*
 * Stand-in for the agent-manager client library's error: the manager's credentials (its repository) are missing or unreadable.
 */
package com.ibm.tivoli.cas.client;

public class RepositoryException extends Exception {

    private static final long serialVersionUID = 1L;

    public RepositoryException(String message) {
        super(message);
    }
}
