/*
 * Stand-in for the logging toolkit's trace type: a named kind of trace record, written as a prefix
 * of the message.
 */
package com.ibm.logging.icl;

public final class TraceType {

    public static final TraceType NOTE = new TraceType("NOTE");

    private final String name;

    private TraceType(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
