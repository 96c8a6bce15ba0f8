/*
 * Stand-in for the SSH client library's password (keyboard-interactive) authentication: JSch
 * answers the password and keyboard-interactive prompts with the password given.
 */
package com.ibm.net.ssh;

import com.jcraft.jsch.JSch;
import com.jcraft.jsch.Session;

public class AuthKeyInteractive extends AuthMethod {

    private final char[] password;

    public AuthKeyInteractive(String username, char[] password) {
        super(username);
        this.password = password;
    }

    void apply(JSch jsch, Session session) {
        session.setPassword(new String(password));
    }
}
