/*
 * Stand-in for the logging toolkit's logger: a thin adapter that writes trace records to a
 * java.util.logging logger, at the level's java.util.logging level, with the class and method.
 */
package com.ibm.logging.icl;

public final class Logger {

    private final java.util.logging.Logger logger;

    Logger(java.util.logging.Logger logger) {
        this.logger = logger;
    }

    public boolean isEnabled(Level level) {
        return logger.isLoggable(level.julLevel());
    }

    public void trace(TraceType type, Level level, Class<?> source, String method, String text) {
        trace(type, level, source, method, text, null);
    }

    public void trace(TraceType type, Level level, Class<?> source, String method, String text, Throwable failure) {
        logger.logp(level.julLevel(), source.getName(), method, type + ": " + text, failure);
    }
}
