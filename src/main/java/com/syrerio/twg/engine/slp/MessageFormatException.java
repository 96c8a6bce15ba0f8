package com.syrerio.twg.engine.slp;

/**
 * Thrown for an SLP string with a malformed escape sequence.
 */
public class MessageFormatException extends Exception {

    private static final long serialVersionUID = 1L;

    public MessageFormatException (String message) {
        // Util puts the offset of the bad escape and the whole string in the message.
        super (message);
    }
}
