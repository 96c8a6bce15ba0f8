/*
 * Stand-in for the Windows remote-access library's connection to a Windows system over SMB: this
 * machine has no Windows remote access, so it keeps its settings and every operation on the remote
 * system fails to connect, but for reading the OS of a system put at the host's address (one that a
 * test plays).
 */
package com.ibm.tivoli.remoteaccess;

import java.io.IOException;
import java.net.ConnectException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class WindowsProtocol {

    private static final Map<String, OSInfo> systems = new ConcurrentHashMap<String, OSInfo>();

    private final String user;
    private String host;
    private SMBTransportType transport;
    private SMBTransportType secondaryTransport;
    private int timeout;

    public WindowsProtocol(String user, byte[] password) {
        this.user = user;
    }

    public WindowsProtocol(String user, byte[] password, String host, SMBTransportType transport,
        SMBTransportType secondaryTransport) {
        this(user, password);
        this.host = host;
        this.transport = transport;
        this.secondaryTransport = secondaryTransport;
    }

    /** Puts a system with this OS at the host address; null takes it away. */
    public static void putSystem(String host, OSInfo os) {
        if (os == null) {
            systems.remove(host);
        } else {
            systems.put(host, os);
        }
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public void setSMBTransportType(SMBTransportType transport) {
        this.transport = transport;
    }

    public void setSecondarySMBTransportType(SMBTransportType transport) {
        this.secondaryTransport = transport;
    }

    public void beginSession(String host) throws ConnectException, RemoteAccessAuthException {
        this.host = host;
        throw unreachable();
    }

    public void endSession() {
    }

    public OSInfo getOS() throws ConnectException {
        OSInfo os = host == null ? null : systems.get(host);
        if (os == null) {
            throw unreachable();
        }
        return os;
    }

    public boolean isPrivilegedLogin(String user) throws ConnectException {
        throw unreachable();
    }

    public ProcessorArchEnum getProcessorFamily() throws ConnectException {
        throw unreachable();
    }

    public long getRegistryKeyDWORD(String key) throws ConnectException {
        throw unreachable();
    }

    public byte[] getRegistryKeyBin(String key) throws ConnectException {
        throw unreachable();
    }

    public void setRegistryValue(String key, byte[] value) throws ConnectException {
        throw unreachable();
    }

    public String getNodeName() throws ConnectException {
        throw unreachable();
    }

    public String getTempDir() throws ConnectException {
        throw unreachable();
    }

    public void putFile(String localFile, String remoteFile) throws IOException {
        throw unreachable();
    }

    public ProgramOutput run(String command) throws IOException {
        throw unreachable();
    }

    public void rm(String remoteFile, boolean recursive, boolean force) throws IOException {
        throw unreachable();
    }

    public void shutdown(boolean reboot, String message, int delay) throws IOException, RemoteAccessAuthException {
        throw unreachable();
    }

    private ConnectException unreachable() {
        return new ConnectException("No Windows remote access to " + host + " as " + user + " here (" + transport + ", "
            + secondaryTransport + ", timeout " + timeout + " ms)");
    }
}
