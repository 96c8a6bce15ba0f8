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

    /**
     * The user agent of this JVM, from {@link #initialize} to {@link #terminate}.
     */
    private static UserAgent userAgent;

    private ServiceLocation () {
    }

    /**
     * Starts SLP in this JVM; a second call keeps the user agent already made.
     */
    public static synchronized void initialize () throws ServiceLocationException {
        // Repeated calls keep the first user agent, so callers may initialize without checking
        // first.
        if (userAgent == null) {
            userAgent = new UserAgent ();
        }
    }

    /**
     * The user agent, once SLP is initialized.
     */
    public static synchronized UserAgent getUserAgent () throws ServiceLocationException {
        if (userAgent == null) {
            throw new ServiceLocationException ("SLP is not initialized");
        }
        return userAgent;
    }

    /**
     * Ends SLP in this JVM.
     */
    public static synchronized void terminate () {
        // After this, getUserAgent throws until initialize builds a new user agent.
        userAgent = null;
    }
}
