/*
 * Stand-in for the old CIM client's handle to a CIM object manager.
 */
package com.ibm.sysmgt.cim.cimfac;

public interface CIMOMHandle {
}
