/*
 * Stand-in for the old CIM client's error.
 */
package com.sun.wbem.cim;

public class CIMException extends Exception {

    private static final long serialVersionUID = 1L;

    public CIMException(String message) {
        super(message);
    }
}
