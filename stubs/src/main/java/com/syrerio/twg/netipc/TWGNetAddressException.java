/*
 * Stand-in for the native agents' transport's address exception: a checked exception with a message.
 */
package com.syrerio.twg.netipc;

public class TWGNetAddressException extends Exception {

    private static final long serialVersionUID = 1L;

    public TWGNetAddressException(String message) {
        super(message);
    }
}
