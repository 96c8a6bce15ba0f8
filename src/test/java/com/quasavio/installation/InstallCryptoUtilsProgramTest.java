/*
 * Runs InstallCryptoUtils as a program through Programs.run and checks its printed output and exit
 * codes. Each test generates a key first, then feeds it to encrypt and decrypt and compares the
 * round trip or the error code.
 */
package com.quasavio.installation;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.ibm.usmi.server.Programs;

public class InstallCryptoUtilsProgramTest {

    private static Programs run(String... args) throws Exception {
        // The returned Programs carries the out, err and exitCode of the run.
        return Programs.run("", InstallCryptoUtils.class.getName(), args);
    }

    @Test
    public void generatedKeyEncryptsAndDecrypts() throws Exception {
        String key = run("generate").out.trim();
        assertEquals(32, key.length());
        String text = "clear text";
        Programs encrypted = run("encrypt", key, text);
        // Standard error serves as the failure message, so a failed run shows why.
        assertEquals(encrypted.err, 0, encrypted.exitCode);
        Programs decrypted = run("decrypt", key, encrypted.out.trim());
        assertEquals(decrypted.err, 0, decrypted.exitCode);
        assertEquals(text, decrypted.out.trim());
    }

    @Test
    public void longTextDecryptsFromWhatEncryptPrinted() throws Exception {
        String key = run("generate").out.trim();
        String text = "a clear text of more than fifty-five bytes, so its cipher is long";
        Programs decrypted = run("decrypt", key, run("encrypt", key, text).out.trim());
        assertEquals(decrypted.err, 0, decrypted.exitCode);
        assertEquals(text, decrypted.out.trim());
    }

    @Test
    public void badKeyAndBadBase64GiveTheirReturnCodes() throws Exception {
        String key = run("generate").out.trim();
        assertEquals(InstallCryptoUtils.RETURN_CODE_INVALID_KEY_LENGTH, run("encrypt", "short", "text").exitCode);
        // The asterisk is outside the Base64 alphabet, and the last call lacks the text argument.
        assertEquals(InstallCryptoUtils.RETURN_CODE_INVALID_BASE64_VALUE, run("decrypt", key, "not*base64").exitCode);
        assertEquals(InstallCryptoUtils.RETURN_CODE_INCORRECT_INVOCATION_ARGUMENTS, run("encrypt", key).exitCode);
    }
}
