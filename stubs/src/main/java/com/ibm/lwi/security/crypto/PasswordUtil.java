/*
 * Stand-in for the web runtime's password encoding: reversible, "{base64}" followed by the
 * password's UTF-8 bytes in Base64; decoding text without that prefix is an error.
 */
package com.ibm.lwi.security.crypto;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import com.ibm.lwi.security.crypto.exceptions.InvalidPasswordEncodingException;
import com.ibm.lwi.security.crypto.exceptions.UnsupportedCryptoAlgorithmException;

public class PasswordUtil {

    private static final String PREFIX = "{base64}";

    public static String encode(String password) throws InvalidPasswordEncodingException, UnsupportedCryptoAlgorithmException {
        if (password == null) {
            throw new InvalidPasswordEncodingException("No password to encode");
        }
        return PREFIX + Base64.getEncoder().encodeToString(password.getBytes(StandardCharsets.UTF_8));
    }

    public static String decode(String encoded) throws InvalidPasswordEncodingException, UnsupportedCryptoAlgorithmException {
        if (encoded == null || !encoded.startsWith(PREFIX)) {
            throw new InvalidPasswordEncodingException("Not an encoded password");
        }
        try {
            return new String(Base64.getDecoder().decode(encoded.substring(PREFIX.length())), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            throw new InvalidPasswordEncodingException(e.getMessage());
        }
    }
}
