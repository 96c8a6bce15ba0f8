/*
 * Stand-in for the SBLIM CIM client's error.
 */
package org.sblim.wbem.cim;

public class CIMException extends Exception {

    private static final long serialVersionUID = 1L;
}
