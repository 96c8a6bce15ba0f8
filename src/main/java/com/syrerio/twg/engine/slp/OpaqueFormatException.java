package com.syrerio.twg.engine.slp;

/**
 * Thrown for an opaque value that is not a valid \FF-prefixed byte sequence.
 */
public class OpaqueFormatException extends Exception {

    private static final long serialVersionUID = 1L;

    public OpaqueFormatException (String message) {
        // Opaque.valueOf puts the whole string, and the bad offset when it is known, in the
        // message.
        super (message);
    }
}
