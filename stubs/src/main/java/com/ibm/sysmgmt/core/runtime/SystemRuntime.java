/*
 * Stand-in for the system runtime: a managed system reached over SSH (SecureSession) as the
 * subject's user, with the subject's key pair or else its password; getRuntime signs in once to
 * check the credentials, and each value the environment reads is read over a new session.
 */
package com.ibm.sysmgmt.core.runtime;

import java.net.InetSocketAddress;
import java.security.KeyPair;
import java.security.Principal;
import java.util.Locale;

import javax.security.auth.Subject;

import com.ibm.net.ssh.AuthKeyInteractive;
import com.ibm.net.ssh.AuthMethod;
import com.ibm.net.ssh.AuthPublicKey;
import com.ibm.net.ssh.SecureSession;

public class SystemRuntime {

    private static final int TIMEOUT = 30000;

    private final InetSocketAddress address;
    private final AuthMethod authMethod;
    private final SystemEnvironment environment = new SystemEnvironment(this);

    private SystemRuntime(InetSocketAddress address, AuthMethod authMethod) {
        this.address = address;
        this.authMethod = authMethod;
    }

    /** The runtime of the system at accessInfo (ssh://host[:port]); only "SSH" is served. */
    public static SystemRuntime getRuntime(String accessInfo, String protocol, Subject subject) throws SystemRuntimeException {
        if (!"SSH".equals(protocol)) {
            throw new SystemRuntimeException("No runtime for protocol " + protocol);
        }
        InetSocketAddress address = SecureSession.address(accessInfo);
        if (address == null) {
            throw new SystemRuntimeException("No host in " + accessInfo);
        }
        String username = null;
        for (Principal principal : subject.getPrincipals()) {
            username = principal.getName();
        }
        AuthMethod authMethod = null;
        for (KeyPair pair : subject.getPublicCredentials(KeyPair.class)) {
            authMethod = new AuthPublicKey(username, pair);
        }
        for (String password : subject.getPrivateCredentials(String.class)) {
            authMethod = authMethod != null ? authMethod : new AuthKeyInteractive(username, password.toCharArray());
        }
        if (username == null || authMethod == null) {
            throw new SystemRuntimeException("No user or credential for " + accessInfo);
        }
        SystemRuntime runtime = new SystemRuntime(address, authMethod);
        runtime.connect().disconnect();
        return runtime;
    }

    public SystemEnvironment getEnvironment() {
        return environment;
    }

    SecureSession connect() throws SystemRuntimeException {
        SecureSession session = new SecureSession();
        int result = session.connect(address, TIMEOUT, authMethod, Locale.getDefault());
        if (result != SecureSession.CONNECTED) {
            session.disconnect();
            throw new SystemRuntimeException("Could not sign in to " + address + " as " + authMethod.getUsername() + ": " + result);
        }
        return session;
    }
}
