/*
 * Stand-in for the SSH client library's session: connect opens a JSch session to the address and
 * signs in with the authentication it is given; the session then runs commands (SecureProcess) and
 * opens SFTP channels (SecureFTP) over that connection.
 */
package com.ibm.net.ssh;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.util.Locale;

import com.jcraft.jsch.ChannelExec;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;

public class SecureSession {

    public static final int DEFAULT_PORT = 22;

    /** connect results: signed in; failed otherwise; no connection to the address; sign-in refused. */
    public static final int CONNECTED = 1;
    public static final int FAILED = 2;
    public static final int UNREACHABLE = 3;
    public static final int AUTH_FAILED = 5;

    private final JSch jsch = new JSch();
    private Session session;

    /** The address of access info ssh://host[:port] (the default port if none); null if it names no host. */
    public static InetSocketAddress address(String accessInfo) {
        URI uri = URI.create(accessInfo);
        return uri.getHost() == null ? null : new InetSocketAddress(uri.getHost(), uri.getPort() == -1 ? DEFAULT_PORT : uri.getPort());
    }

    /** Connects and signs in within timeout milliseconds; returns one of the results above. */
    public int connect(InetSocketAddress address, int timeout, AuthMethod authMethod, Locale locale) {
        try {
            session = jsch.getSession(authMethod.getUsername(), address.getHostString(), address.getPort());
            // The host key is taken as offered; getFingerprint reports it.
            session.setConfig("StrictHostKeyChecking", "no");
            session.setDaemonThread(true);
            authMethod.apply(jsch, session);
            session.connect(timeout);
            return CONNECTED;
        } catch (JSchException e) {
            if (e.getCause() instanceof IOException) {
                return UNREACHABLE;
            }
            return e.getMessage() != null && e.getMessage().startsWith("Auth") ? AUTH_FAILED : FAILED;
        }
    }

    public void disconnect() {
        if (session != null) {
            session.disconnect();
        }
    }

    public String getServerVersion() {
        return session.getServerVersion();
    }

    public Fingerprint getFingerprint() {
        return session.getHostKey() == null ? null : new Fingerprint(session.getHostKey().getFingerPrint(jsch));
    }

    public SecureProcess executeCommand(String command) {
        return executeCommand(command, false);
    }

    /** Starts the command on the remote system, with a terminal if usePty; null if it cannot start. */
    public SecureProcess executeCommand(String command, boolean usePty) {
        try {
            ChannelExec channel = (ChannelExec) session.openChannel("exec");
            channel.setCommand(command);
            channel.setPty(usePty);
            ByteArrayOutputStream err = new ByteArrayOutputStream();
            channel.setErrStream(err);
            InputStream in = channel.getInputStream();
            channel.connect();
            return new SecureProcess(channel, in, err);
        } catch (JSchException | IOException e) {
            return null;
        }
    }

    /** Opens an SFTP channel; null if the system refuses one. */
    public SecureFTP openSFTP() {
        try {
            ChannelSftp channel = (ChannelSftp) session.openChannel("sftp");
            channel.connect();
            return new SecureFTP(channel);
        } catch (JSchException e) {
            return null;
        }
    }
}
