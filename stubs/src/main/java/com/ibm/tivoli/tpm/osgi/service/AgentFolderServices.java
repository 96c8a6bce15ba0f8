/*
 * Stand-in for an agent's file, copy, network and command services, and its file copy socket: a
 * folder of this machine stands for the agent's disk (the agent's path /a/b is <folder>/a/b),
 * commands run on this machine in the folder, and the copy socket (127.0.0.1, a free port) takes
 * the requests HTTPHeaderGenerator writes: a POST stores the body, a GET answers the file after a
 * status line and a Content-Length line. The firewall flag is kept as given.
 */
package com.ibm.tivoli.tpm.osgi.service;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import com.syrerio.agentmgr.resources.Agent;

public class AgentFolderServices implements CopyFileLdoService, FileManagementService, NetworkConnectionService,
    ExecuteLocalCommandService, Closeable {

    private final File root;
    private final boolean firewallSupport;
    private ServerSocket copySocket;

    public AgentFolderServices(File root, boolean firewallSupport) {
        this.root = root;
        this.firewallSupport = firewallSupport;
    }

    /** Offers these services and the copy socket on the agent. */
    public void offerTo(Agent agent) throws IOException {
        agent.addService(CopyFileLdoService.class, this);
        agent.addService(FileManagementService.class, this);
        agent.addService(NetworkConnectionService.class, this);
        agent.addService(ExecuteLocalCommandService.class, this);
        copySocket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        agent.addSocket(CopyFileLdoService.class.getName(), (InetSocketAddress) copySocket.getLocalSocketAddress());
        Thread thread = new Thread(this::serveCopies, "agent copy socket " + root);
        thread.setDaemon(true);
        thread.start();
    }

    public void close() throws IOException {
        if (copySocket != null) {
            copySocket.close();
        }
    }

    /** The file of this machine that stands for the agent's path. */
    public File file(String agentPath) {
        return new File(root, agentPath);
    }

    public synchronized boolean checkFileExists(String fileName, boolean useBash) {
        return file(fileName).exists();
    }

    /** A file of a given size may still be on its way to the copy socket: this waits up to 5 seconds for it. */
    public synchronized boolean fileExists(String fileName, long size, boolean useBash) {
        File file = file(fileName);
        long end = System.currentTimeMillis() + 5000;
        try {
            while (size != -1 && !(file.isFile() && file.length() == size) && System.currentTimeMillis() < end) {
                wait(Math.max(1, end - System.currentTimeMillis()));
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return file.isFile() && (size == -1 || file.length() == size);
    }

    private InputStream open(String source) throws IOException {
        URL url = new URL(source);
        return "file".equals(url.getProtocol()) ? new FileInputStream(file(url.getPath())) : url.openStream();
    }

    public String copyFile(String source, String target) throws IOException {
        try (InputStream in = open(source)) {
            Files.copy(in, file(target).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return target;
    }

    public String fileCopy(String source, String unixTarget, String windowsTarget, boolean createDirs) throws IOException {
        String target = File.separatorChar == '/' ? unixTarget : windowsTarget;
        if (createDirs) {
            file(target).getParentFile().mkdirs();
        }
        return copyFile(source, target);
    }

    public String copyFileIfNotExist(String source, String target, boolean readOnly) throws IOException {
        if (!file(target).exists()) {
            copyFile(source, target);
            if (readOnly) {
                file(target).setReadOnly();
            }
        }
        return target;
    }

    public String compressFile(String source, String zipFile, String checksum) throws IOException {
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file(zipFile)))) {
            zip.putNextEntry(new ZipEntry(file(source).getName()));
            Files.copy(file(source).toPath(), zip);
        }
        return computeFileChecksum(zipFile, checksum);
    }

    public String computeFileChecksum(String source, String checksum) throws IOException {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance(checksum).digest(Files.readAllBytes(file(source).toPath()))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e.toString());
        }
    }

    public boolean deleteFile(String source) {
        return file(source).delete();
    }

    public boolean canConnect(String host, int port, int timeout) {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(host, port), timeout);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public URL resolveUrl(URL url) throws IOException {
        return new URL(url.getProtocol(), InetAddress.getByName(url.getHost()).getHostAddress(), url.getPort(), url.getFile());
    }

    public boolean isFirewallSupportEnabled() {
        return firewallSupport;
    }

    /**
     * Runs the command with sh in the agent's working directory, waiting at most timeout
     * milliseconds (none when not a number); the environment and error mode are not used.
     */
    public OutputHolder executeLocalCommand(String command, String environment, String workingDirectory, String timeout,
        String errorMode, String useBash) {
        try {
            Process process = new ProcessBuilder("sh", "-c", command).directory(file(workingDirectory == null ? "/" : workingDirectory)).start();
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            ByteArrayOutputStream error = new ByteArrayOutputStream();
            Thread outputPump = pump(process.getInputStream(), output);
            Thread errorPump = pump(process.getErrorStream(), error);
            long wait = timeout == null || !timeout.matches("\\d+") ? Long.MAX_VALUE : Long.parseLong(timeout);
            boolean ended = process.waitFor(wait, TimeUnit.MILLISECONDS);
            if (!ended) {
                process.destroyForcibly();
            }
            outputPump.join();
            errorPump.join();
            return new OutputHolder(ended ? process.exitValue() : -1, output.toString(StandardCharsets.UTF_8),
                ended ? error.toString(StandardCharsets.UTF_8) : "timed out after " + timeout + " ms");
        } catch (IOException | InterruptedException e) {
            return new OutputHolder(-1, "", e.toString());
        }
    }

    private static Thread pump(InputStream from, OutputStream to) {
        Thread thread = new Thread(() -> {
            try {
                from.transferTo(to);
            } catch (IOException e) {
                // the process ended
            }
        });
        thread.start();
        return thread;
    }

    /** Runs the command only as the user of this process (whose password is not checked). */
    public OutputHolder executeLocalCommandWithPassword(String command, String user, String password, String workingDirectory,
        String timeout, String errorMode, String useBash) {
        if (!System.getProperty("user.name").equals(user)) {
            return new OutputHolder(-1, "", "cannot run commands as " + user);
        }
        return executeLocalCommand(command, null, workingDirectory, timeout, errorMode, useBash);
    }

    private void serveCopies() {
        while (!copySocket.isClosed()) {
            try (Socket socket = copySocket.accept()) {
                synchronized (this) {
                    serveCopy(socket);
                    notifyAll();
                }
            } catch (IOException e) {
                // the socket closed or the caller went away
            }
        }
    }

    private void serveCopy(Socket socket) throws IOException {
        InputStream in = socket.getInputStream();
        String requestLine = null;
        StringBuilder line = new StringBuilder();
        for (int c; (c = in.read()) != -1;) {
            if (c == '\n') {
                if (line.length() == 0) {
                    break;
                }
                requestLine = requestLine == null ? line.toString() : requestLine;
                line.setLength(0);
            } else if (c != '\r') {
                line.append((char) c);
            }
        }
        if (requestLine == null) {
            return;
        }
        File file = file(requestLine.substring(requestLine.indexOf(' ') + 1, requestLine.lastIndexOf(' ')));
        OutputStream out = socket.getOutputStream();
        if (requestLine.startsWith("POST ")) {
            file.getParentFile().mkdirs();
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } else if (file.isFile()) {
            out.write(("HTTP/1.0 200 OK\r\nContent-Length: " + file.length() + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
            Files.copy(file.toPath(), out);
        } else {
            out.write("HTTP/1.0 404 Not Found\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
        }
        out.flush();
    }
}
