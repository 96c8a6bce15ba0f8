/*
 * Stand-in for the engine's trace and log service: writes to the java.util.logging logger
 * "com.syrerio.twg" (debug at FINE, entry and exit at FINER, errors at SEVERE); the component
 * mask each call names goes into the message. Native IPC, engine and tier tracing are on when
 * FINE is logged.
 */
package com.syrerio.twg.log;

import java.util.logging.Level;
import java.util.logging.Logger;

public class TWGRas {

    private static final Logger LOG = Logger.getLogger("com.syrerio.twg");

    /** The masks of method and flow trace. */
    public static final long METHOD_TRACE = 0x4000000000000000L;
    public static final long DEBUG_FLOW = 0x2000000000000000L;

    public static boolean isTraceNETIPC = LOG.isLoggable(Level.FINE);
    public static boolean isTraceENGINE = LOG.isLoggable(Level.FINE);
    public static boolean isTraceTIER = LOG.isLoggable(Level.FINE);

    public static boolean isDebugEnabledH(long component) {
        return LOG.isLoggable(Level.FINE);
    }

    public static void debug(long component, String message) {
        log(Level.FINE, component, message, null);
    }

    public static void debugH(long component, String message) {
        log(Level.FINE, component, message, null);
    }

    public static void debugH(long component, String message, Throwable thrown) {
        log(Level.FINE, component, message, thrown);
    }

    public static void entry(long component, String message) {
        log(Level.FINER, component, message, null);
    }

    public static void exit(long component, String message) {
        log(Level.FINER, component, message, null);
    }

    public static void entryExit(long component, String message) {
        log(Level.FINER, component, message, null);
    }

    public static void error(long component, Throwable thrown) {
        log(Level.SEVERE, component, String.valueOf(thrown), thrown);
    }

    public static void error(long component, String message) {
        log(Level.SEVERE, component, message, null);
    }

    public static void error(long component, String message, Throwable thrown) {
        log(Level.SEVERE, component, message, thrown);
    }

    private static void log(Level level, long component, String message, Throwable thrown) {
        LOG.log(level, "[" + Long.toHexString(component) + "] " + message, thrown);
    }
}
