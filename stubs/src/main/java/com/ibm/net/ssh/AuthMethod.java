/*
 * Stand-in for the SSH client library's authentication method: the user to sign in as and the way
 * (password or key) that it sets on the JSch session before it connects.
 */
package com.ibm.net.ssh;

import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;

public abstract class AuthMethod {

    private final String username;

    protected AuthMethod(String username) {
        this.username = username;
    }

    public String getUsername() {
        return username;
    }

    abstract void apply(JSch jsch, Session session) throws JSchException;
}
