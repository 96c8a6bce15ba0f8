package com.syrerio.twg.engine.slp;

/**
 * Thrown for an attribute list, tag or value that breaks the SLP attribute syntax.
 */
public class AttributeFormatException extends Exception {

    private static final long serialVersionUID = 1L;

    public AttributeFormatException (String message) {
        super (message);
    }

    /**
     * Keeps the lower-level failure as the cause, so both stack traces stay available.
     */
    public AttributeFormatException (String message, Throwable cause) {
        super (message, cause);
    }
}
