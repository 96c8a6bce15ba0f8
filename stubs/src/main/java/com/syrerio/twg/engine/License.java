/*
 * Stand-in for the engine's licence check: there is no licence here, so it always refuses; every
 * filter a licence governs is disabled.
 */
package com.syrerio.twg.engine;

public class License {

    public static boolean isFilterDisabled(String filterID) {
        return true;
    }
}
