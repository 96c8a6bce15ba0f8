/*
 * Stand-in for the SSH client library's sign-in without credentials: JSch is given no password
 * and no key, so the system can only refuse or let in the user as it is.
 */
package com.ibm.net.ssh;

import com.jcraft.jsch.JSch;
import com.jcraft.jsch.Session;

public class AuthNone extends AuthMethod {

    public AuthNone(String username) {
        super(username);
    }

    void apply(JSch jsch, Session session) {
    }
}
