/*
 * Stand-in for the alert manager's error when an event type cannot be published.
 */
package com.syrerio.twg.alertmgr;

public class TWGPublishException extends Exception {

    private static final long serialVersionUID = 1L;

    public TWGPublishException(String message) {
        super(message);
    }
}
