/*
 * Stand-in for the engine's trace and log service: writes to the java.util.logging logger
 * "com.syrerio.twg" (debug at FINE, entry and exit at FINER, errors at SEVERE); the component
 * mask each call names goes into the message. Native IPC tracing is on when FINE is logged.
 */
package com.syrerio.twg.log;

import java.util.logging.Level;
import java.util.logging.Logger;

public class TWGRas {

    private static final Logger LOG = Logger.getLogger("com.syrerio.twg");

    public static boolean isTraceNETIPC = LOG.isLoggable(Level.FINE);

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
