/*
 * Stand-in for the engine's credential of the CIM keystore: the keystore's password and the key's
 * alias, read from the credential file that GenCertificate writes (cim/keystore/key.credential
 * under the data directory: each value's length in one byte, then the value encrypted with
 * PasswordBasedCipher and the engine's cipher password).
 */
package com.syrerio.twg.engine;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import com.syrerio.twg.libs.PasswordBasedCipher;
import com.syrerio.twg.libs.TWGEnvironment;

public class ListCertificateCredential {

    private static final char[] CIPHER_PASSWORD = {'p', 'l', 'a', 'c', 'e', 'h', 'l', 'd'};

    private String password;
    private String alias;

    /** Reads the credential file; false if there is none or it cannot be read. */
    public boolean load() {
        File file = new File(TWGEnvironment.getDataDirectory() + File.separator + "cim" + File.separator + "keystore",
            "key.credential");
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            password = read(in);
            alias = read(in);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private static String read(DataInputStream in) throws IOException {
        byte[] encrypted = new byte[in.readUnsignedByte()];
        in.readFully(encrypted);
        return new String(PasswordBasedCipher.decrypt(encrypted, 0, encrypted.length, CIPHER_PASSWORD), StandardCharsets.UTF_8);
    }

    public String getPassword() {
        return password;
    }

    public String getAlias() {
        return alias;
    }
}
