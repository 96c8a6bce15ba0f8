/*
 * Stand-in for the agent-manager client library's error: the agent manager or agent it asks is not there.
 */
package com.ibm.tivoli.cas.client;

public class CommunicationException extends Exception {

    private static final long serialVersionUID = 1L;

    public CommunicationException(String message) {
        super(message);
    }
}
