/*
 * Stand-in for the system runtime's exception: a value that could not be read from the system.
 */
package com.ibm.sysmgmt.core.runtime;

public class SystemRuntimeException extends Exception {

    private static final long serialVersionUID = 1L;

    public SystemRuntimeException(String message) {
        super(message);
    }
}
