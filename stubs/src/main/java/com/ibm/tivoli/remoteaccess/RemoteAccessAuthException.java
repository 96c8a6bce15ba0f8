/*
 * Stand-in for the remote-access library's exception: the remote system refused the credentials.
 */
package com.ibm.tivoli.remoteaccess;

public class RemoteAccessAuthException extends Exception {

    private static final long serialVersionUID = 1L;

    public RemoteAccessAuthException(String message) {
        super(message);
    }
}
