package com.ibm.usmi.server;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.sshd.common.config.keys.PublicKeyEntry;
import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.core.CoreModuleProperties;
import org.apache.sshd.server.Environment;
import org.apache.sshd.server.ExitCallback;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.channel.ChannelSession;
import org.apache.sshd.server.command.Command;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;

import com.ibm.sysmgmt.utils.ByteBufferUtils;

/**
 * An SSH server on this machine that plays a managed system: it signs in any user with the password
 * (at first "secret"), or with a key listed in the folder's .ssh/authorized_keys; answers the commands of a table
 * (any other is not found) and records each; serves SFTP from a folder of its own, which is also
 * every user's home. A command that appends a key line to ~/.ssh/authorized_keys adds it there.
 */
public class SshPeer implements Closeable {

    /**
     * Group 1 is the key line between the single quotes.
     */
    private static final Pattern ADD_KEY = Pattern.compile("echo '([^']*)' >> ~/\\.ssh/authorized_keys");

    /**
     * Maps the exact command text to its output.
     */
    public final Map<String, String> answers = new ConcurrentHashMap<>();
    public final List<String> commands = new CopyOnWriteArrayList<>();
    /** The times a listed key was accepted (checked, then signed with, at each sign-in). */
    public final AtomicInteger keyLogins = new AtomicInteger();
    /**
     * volatile, so a change made by the test thread is seen by the server's threads.
     */
    public volatile String password = "secret";
    public final Path root;
    private final SshServer sshd;

    /** Starts the server at the host and port (0: any free one); version, if not null, ends its identification. */
    public SshPeer(String host, int port, String version) throws IOException {
        // The root serves SFTP and is also every user's home, so ~/.ssh means root/.ssh.
        root = Files.createTempDirectory("sshroot");
        sshd = SshServer.setUpDefaultServer();
        sshd.setHost(host);
        sshd.setPort(port);
        if (version != null) {
            CoreModuleProperties.SERVER_IDENTIFICATION.set(sshd, version);
        }
        sshd.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
        // The user name is not checked; only the current password counts.
        sshd.setPasswordAuthenticator((user, password, session) -> password.equals(this.password));
        sshd.setPublickeyAuthenticator((user, key, session) -> {
            Path keys = root.resolve(".ssh/authorized_keys");
            try {
                // The file is read on every check. The whole key line, as PublicKeyEntry formats
                // it, must equal one line of the file.
                boolean known = Files.exists(keys) && Files.readAllLines(keys).contains(PublicKeyEntry.toString(key));
                if (known) {
                    keyLogins.incrementAndGet();
                }
                return known;
            } catch (IOException e) {
                // The authenticator cannot throw a checked exception, so the read failure is
                // wrapped.
                throw new UncheckedIOException(e);
            }
        });
        // Every exec request becomes an Answer for that command line.
        sshd.setCommandFactory((channel, command) -> new Answer(command));
        sshd.setSubsystemFactories(List.of(new SftpSubsystemFactory()));
        sshd.setFileSystemFactory(new VirtualFileSystemFactory(root));
        sshd.start();
    }

    public String getHost() {
        return sshd.getHost();
    }

    public int getPort() {
        return sshd.getPort();
    }

    public String accessInfo() {
        return "ssh://" + sshd.getHost() + ":" + sshd.getPort();
    }

    public void close() throws IOException {
        sshd.stop(true);
    }

    /** A command of the table, the dump (od) of a file in the server's folder, or a key added. */
    private String answer(String command) throws IOException {
        // The od prefix is matched before the table is consulted.
        String od = "od -An -tx1 -v ";
        Matcher addKey = ADD_KEY.matcher(command);
        if (command.startsWith(od)) {
            // The extra character skipped after the prefix drops the leading slash: "od -An -tx1
            // -v /a/b" reads root/a/b.
            Path file = root.resolve(command.substring(od.length() + 1));
            // A space goes before each two characters, as od -An -tx1 prints bytes. A missing file
            // gives null, which is reported as not found.
            return Files.exists(file) ? ByteBufferUtils.BytesToString(Files.readAllBytes(file)).replaceAll("..", " $0") + "\n" : null;
        } else if (addKey.find()) {
            Files.createDirectories(root.resolve(".ssh"));
            // CREATE and APPEND keep earlier keys and make the file if it is absent.
            Files.writeString(root.resolve(".ssh/authorized_keys"), addKey.group(1) + "\n", StandardOpenOption.CREATE,
                StandardOpenOption.APPEND);
            return "";
        }
        return answers.get(command);
    }

    private final class Answer implements Command {

        private final String command;
        private OutputStream out;
        private OutputStream err;
        private ExitCallback exit;

        Answer(String command) {
            this.command = command;
        }

        public void start(ChannelSession channel, Environment env) throws IOException {
            // The command is recorded before answering, so commands that are not found are listed
            // too.
            commands.add(command);
            String output = answer(command);
            if (output == null) {
                err.write(("sh: 1: " + command + ": not found\n").getBytes(StandardCharsets.UTF_8));
                err.flush();
                // 127 is the shell's status for a command that is not found; the message mimics
                // sh.
                exit.onExit(127);
            } else {
                out.write(output.getBytes(StandardCharsets.UTF_8));
                out.flush();
                exit.onExit(0);
            }
        }

        /**
         * Commands never read input.
         */
        public void setInputStream(InputStream in) {
        }

        public void setOutputStream(OutputStream out) {
            this.out = out;
        }

        public void setErrorStream(OutputStream err) {
            this.err = err;
        }

        public void setExitCallback(ExitCallback exit) {
            this.exit = exit;
        }

        public void destroy(ChannelSession channel) {
        }
    }
}
