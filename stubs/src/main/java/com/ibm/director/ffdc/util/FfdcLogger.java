/*
 * Stand-in for the incident (FFDC) engine's logger: it logs the failure, its source, probe id and
 * data to java.util.logging at WARNING.
 */
package com.ibm.director.ffdc.util;

import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class FfdcLogger {

    private FfdcLogger() {
    }

    public static void logp(Throwable failure, Object source, String className, String method, int probeId, Object[] data) {
        Logger.getLogger(className).logp(Level.WARNING, className, method,
            "Incident at probe " + probeId + " in " + source + ": " + Arrays.toString(data), failure);
    }
}
