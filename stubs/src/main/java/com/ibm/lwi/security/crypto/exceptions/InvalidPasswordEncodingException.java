/*
 * Stand-in for the web runtime's password encoding error: the text is not an encoded password.
 */
package com.ibm.lwi.security.crypto.exceptions;

public class InvalidPasswordEncodingException extends Exception {

    private static final long serialVersionUID = 1L;

    public InvalidPasswordEncodingException(String message) {
        super(message);
    }
}
