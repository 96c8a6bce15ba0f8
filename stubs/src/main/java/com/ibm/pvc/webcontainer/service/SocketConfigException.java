/*
 * Stand-in for the web container's socket error: a server socket could not be taken.
 */
package com.ibm.pvc.webcontainer.service;

public class SocketConfigException extends Exception {

    private static final long serialVersionUID = 1L;

    public SocketConfigException(String message) {
        super(message);
    }
}
