/*
 * Stand-in for the resource store's utilities: the map instances its collections use.
 */
package com.ibm.sysmgmt.resource.collection;

import java.util.Hashtable;
import java.util.Map;

public final class Utilities {

    private Utilities() {
    }

    public static Map createMapInstance() {
        return new Hashtable();
    }
}
