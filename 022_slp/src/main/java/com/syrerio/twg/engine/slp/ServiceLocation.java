package com.syrerio.twg.engine.slp;

import java.util.Comparator;

/**
 * SLP service location support.
 */
public final class ServiceLocation {

    /**
     * Compares SLP tags, which are case-insensitive.
     */
    public static final Comparator<String> COMPARATOR = String.CASE_INSENSITIVE_ORDER;

    private ServiceLocation () {
    }
}
