/*
 * Stand-in for the web runtime's password encoding error: the encoding's algorithm is not supported.
 */
package com.ibm.lwi.security.crypto.exceptions;

public class UnsupportedCryptoAlgorithmException extends Exception {

    private static final long serialVersionUID = 1L;

    public UnsupportedCryptoAlgorithmException(String message) {
        super(message);
    }
}
