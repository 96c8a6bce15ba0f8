/*
 * Stand-in for the logging toolkit's logger factory: a thin adapter that hands out loggers over the
 * java.util.logging logger of the same name.
 */
package com.ibm.logging.icl;

public final class LoggerFactory {

    private LoggerFactory() {
    }

    public static Logger getLogger(String name) {
        return new Logger(java.util.logging.Logger.getLogger(name));
    }
}
