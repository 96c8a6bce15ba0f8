/*
 * Stand-in for the server engine's managed object attribute names.
 */
package com.syrerio.twg.engine;

public interface TWGManagedObjectConstants {

    /** The CIM object path of the managed object at its platform manager. */
    String ATTRIB_CIM_OBJECTPATH = "MO.CIMObjectPath";

    /** The CIM object path of the managed object at the local CIM proxy. */
    String ATTRIB_CIM_PROXY_OBJECTPATH = "MO.CIMProxyObjectPath";
}
