/*
 * Stand-in for the remote-session client's SSH session: a remote session over a SecureSession.
 */
package com.ibm.usmi.client.remotesession;

import com.ibm.net.ssh.SecureSession;

public interface ISSHRemoteSession extends IRemoteSession {

    SecureSession getSecureSession();
}
