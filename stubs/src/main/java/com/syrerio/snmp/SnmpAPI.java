/*
 * Stand-in for the SNMP stack's global set-up: snmp4j needs none, as each session keeps its own
 * engine; tracing sends snmp4j's log to the given stream.
 */
package com.syrerio.snmp;

import java.io.PrintStream;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;
import java.util.logging.StreamHandler;

import org.snmp4j.log.JavaLogFactory;
import org.snmp4j.log.LogFactory;

public class SnmpAPI {

    /** The argument is not used. */
    public static void initialize(int unused) {
    }

    public static void startTrace(PrintStream out) {
        LogFactory.setLogFactory(new JavaLogFactory());
        Logger logger = Logger.getLogger("org.snmp4j");
        logger.setLevel(Level.FINE);
        StreamHandler handler = new StreamHandler(out, new SimpleFormatter());
        handler.setLevel(Level.FINE);
        logger.addHandler(handler);
    }

    public static void terminate() {
    }
}
