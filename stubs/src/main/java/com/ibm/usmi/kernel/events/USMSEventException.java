/*
 * Stand-in for the management server's event error: an event could not be made.
 */
package com.ibm.usmi.kernel.events;

public class USMSEventException extends Exception {

    private static final long serialVersionUID = 1L;

    public USMSEventException(String message) {
        super(message);
    }
}
