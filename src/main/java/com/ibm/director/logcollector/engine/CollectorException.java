package com.ibm.director.logcollector.engine;

/**
 * A failure while reading a collector file, running a command or writing the archive.
 */
public class CollectorException extends Exception {

    private static final long serialVersionUID = 1L;

    public CollectorException(String message) {
        super(message);
    }

    /** Keeps the cause's message, so the user reads what went wrong without the wrapper's name. */
    public CollectorException(Throwable cause) {
        // A cause without a message gives this exception a null message too.
        super(cause.getMessage(), cause);
    }
}
