/*
 * Stand-in for the SSH client library's key exchange: the public key is added to the signed-in
 * user's ~/.ssh/authorized_keys on the remote system by a command over the session.
 */
package com.ibm.net.ssh;

import java.io.IOException;

public class SecurePublicKeyExchange {

    /** Whether the key was added. */
    public static boolean writePublicKey(SecureSession session, PublicKeyFile key) {
        try {
            SecureProcess process = session.executeCommand("mkdir -p ~/.ssh && chmod 700 ~/.ssh && echo '" + key.getLine()
                + "' >> ~/.ssh/authorized_keys && chmod 600 ~/.ssh/authorized_keys");
            return process != null && process.getExitStatus() == 0;
        } catch (IOException e) {
            return false;
        }
    }
}
