/*
 * Stand-in for the management server's message exception: a checked exception that keeps the
 * message (or message key) and the cause it is given.
 */
package com.ibm.sysmgmt.utils;

public class MessageException extends Exception {

    private static final long serialVersionUID = 1L;

    public MessageException(String message) {
        super(message);
    }

    public MessageException(Throwable cause) {
        super(cause);
    }

    public MessageException(String messageKey, String bundleName) {
        super(messageKey);
    }

    public MessageException(String messageKey, String bundleName, Throwable cause) {
        super(messageKey, cause);
    }
}
