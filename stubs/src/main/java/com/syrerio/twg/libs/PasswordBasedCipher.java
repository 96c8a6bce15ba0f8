/*
 * Stand-in for the server's password-based cipher: the JDK's PBEWithHmacSHA256AndAES_128 under a
 * random salt and IV, which lead the encrypted bytes; a wrong password fails as an IOException
 * (encrypting cannot fail but for a JDK without the algorithm, an IllegalStateException).
 */
package com.syrerio.twg.libs;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

public class PasswordBasedCipher {

    private static final String ALGORITHM = "PBEWithHmacSHA256AndAES_128";
    private static final int SALT_LENGTH = 16;
    private static final int HEAD_LENGTH = SALT_LENGTH + 16;
    private static final int ITERATIONS = 10000;

    public static byte[] encrypt(byte[] data, int offset, int length, char[] password) {
        byte[] head = new byte[HEAD_LENGTH];
        new SecureRandom().nextBytes(head);
        byte[] body;
        try {
            body = run(Cipher.ENCRYPT_MODE, head, password, data, offset, length);
        } catch (IOException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
        byte[] result = Arrays.copyOf(head, HEAD_LENGTH + body.length);
        System.arraycopy(body, 0, result, HEAD_LENGTH, body.length);
        return result;
    }

    public static byte[] decrypt(byte[] data, int offset, int length, char[] password) throws IOException {
        if (length < HEAD_LENGTH) {
            throw new IOException("Encrypted data too short");
        }
        byte[] head = Arrays.copyOfRange(data, offset, offset + HEAD_LENGTH);
        return run(Cipher.DECRYPT_MODE, head, password, data, offset + HEAD_LENGTH, length - HEAD_LENGTH);
    }

    private static byte[] run(int mode, byte[] head, char[] password, byte[] data, int offset, int length)
            throws IOException {
        try {
            Cipher cipher = Cipher.getInstance(ALGORITHM);
            cipher.init(mode, SecretKeyFactory.getInstance(ALGORITHM).generateSecret(new PBEKeySpec(password)),
                new PBEParameterSpec(Arrays.copyOf(head, SALT_LENGTH), ITERATIONS,
                    new IvParameterSpec(head, SALT_LENGTH, HEAD_LENGTH - SALT_LENGTH)));
            return cipher.doFinal(data, offset, length);
        } catch (GeneralSecurityException e) {
            throw new IOException("Cannot " + (mode == Cipher.ENCRYPT_MODE ? "encrypt" : "decrypt") + ": " + e, e);
        }
    }
}
