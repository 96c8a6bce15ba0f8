/*
 * Stand-in for the remote-session client's SSH session: the signed-in SecureSession and the
 * password it was opened with; endSession disconnects it.
 */
package com.ibm.usmi.client.remotesession.rxaimpl;

import com.ibm.net.ssh.SecureSession;
import com.ibm.usmi.client.remotesession.ISSHRemoteSession;

public class SSHRemoteSession implements ISSHRemoteSession {

    private final SecureSession session;
    private byte[] password;

    SSHRemoteSession(SecureSession session, byte[] password) {
        this.session = session;
        this.password = password;
    }

    public SecureSession getSecureSession() {
        return session;
    }

    public byte[] getPassword() {
        return password;
    }

    public void setPassword(byte[] password) {
        this.password = password;
    }

    public void endSession() {
        session.disconnect();
    }
}
