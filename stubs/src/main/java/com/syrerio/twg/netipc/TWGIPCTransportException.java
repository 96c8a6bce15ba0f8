/*
 * Stand-in for the native agents' transport's exception: a checked exception with a message.
 */
package com.syrerio.twg.netipc;

public class TWGIPCTransportException extends Exception {

    private static final long serialVersionUID = 1L;

    public TWGIPCTransportException(String message) {
        super(message);
    }
}
