/*
 * Stand-in for the SSH client library's SFTP client: each file call is made on a JSch SFTP channel
 * and answers with the SFTP status code (0 when it worked). Files opened with openFile are read
 * (open mode 1, read only) or written from their start, one block after the other.
 */
package com.ibm.net.ssh;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.SftpException;

public class SecureFTP {

    private static final int SSH_FXF_READ = 1;
    private static final int SSH_FX_FAILURE = 4;
    private static final int SSH_FX_OP_UNSUPPORTED = 8;

    private final ChannelSftp channel;

    SecureFTP(ChannelSftp channel) {
        this.channel = channel;
    }

    private interface SftpCall {
        void run() throws SftpException, IOException;
    }

    private static Status status(SftpCall call) {
        try {
            call.run();
            return new Status(0, "OK");
        } catch (SftpException e) {
            return new Status(e.id, e.getMessage());
        } catch (IOException e) {
            return new Status(SSH_FX_FAILURE, e.getMessage());
        }
    }

    public boolean exists(String path) {
        return status(() -> channel.stat(path)).getErrorCode() == 0;
    }

    public Status removeFile(String path) {
        return status(() -> channel.rm(path));
    }

    /** Makes the directory and each missing directory above it. */
    public Status makeDirectories(String path) {
        String dir = path.startsWith("/") ? "" : ".";
        Status status = new Status(0, "OK");
        for (String name : path.split("/")) {
            if (!name.isEmpty()) {
                String sub = dir + "/" + name;
                dir = sub;
                if (!exists(sub)) {
                    status = status(() -> channel.mkdir(sub));
                }
            }
        }
        return status;
    }

    /** Opens the file for reading (open mode 1) or else for writing, made or cut to nothing. */
    public Handle openFile(String path, int flags) {
        try {
            if (flags == SSH_FXF_READ) {
                return new Handle(channel.get(path));
            }
            return new Handle(channel.put(path, ChannelSftp.OVERWRITE), 0);
        } catch (SftpException e) {
            return new Handle(null, e.id);
        }
    }

    public InputStream getFileInputStream(String path) throws IOException {
        try {
            return channel.get(path);
        } catch (SftpException e) {
            throw new RemoteIOException(path + ": " + e.getMessage());
        }
    }

    /** Reads up to length bytes at the offset, where the last read ended; the number read, -1 at the end. */
    public int readFile(Handle handle, long offset, int length, byte[] data, int start) throws RemoteIOException {
        if (handle.in == null || offset != handle.offset) {
            throw new RemoteIOException("read at " + offset + ", the file is read up to " + handle.offset);
        }
        try {
            int read = handle.in.read(data, start, length);
            handle.offset += Math.max(read, 0);
            return read;
        } catch (IOException e) {
            throw new RemoteIOException(e.getMessage());
        }
    }

    public Status writeFile(Handle handle, long offset, byte[] data, int start, int length) {
        if (offset != handle.offset) {
            return new Status(SSH_FX_OP_UNSUPPORTED, "write at " + offset + ", the file ends at " + handle.offset);
        }
        Status status = status(() -> handle.out.write(data, start, length));
        if (status.getErrorCode() == 0) {
            handle.offset += length;
        }
        return status;
    }

    public Status closeHandle(Handle handle) {
        return status(() -> (handle.in != null ? handle.in : handle.out).close());
    }

    /** Copies the local file into the remote directory under its own name. */
    public Status putFile(File file, String directory, boolean overwrite) {
        String target = directory + (directory.endsWith("/") ? "" : "/") + file.getName();
        if (!overwrite && exists(target)) {
            return new Status(SSH_FX_FAILURE, target + " exists");
        }
        return status(() -> channel.put(file.getPath(), target, ChannelSftp.OVERWRITE));
    }

    public Status setAttributes(FileAttributes attributes) {
        return status(() -> channel.chmod(attributes.getPermissions(), attributes.getFilename()));
    }

    public void close() throws IOException {
        channel.disconnect();
    }
}
