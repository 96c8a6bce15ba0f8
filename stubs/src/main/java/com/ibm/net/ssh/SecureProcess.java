/*
 * Stand-in for the SSH client library's remote process: a JSch exec channel whose standard output
 * is read to its end, whose standard error JSch collects, and whose exit status is known once the
 * channel has closed.
 */
package com.ibm.net.ssh;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

import com.jcraft.jsch.ChannelExec;

public class SecureProcess {

    private final ChannelExec channel;
    private final InputStream in;
    private final ByteArrayOutputStream err;
    private String output;

    SecureProcess(ChannelExec channel, InputStream in, ByteArrayOutputStream err) {
        this.channel = channel;
        this.in = in;
        this.err = err;
    }

    public InputStream getInputStream() {
        return in;
    }

    /** The output up to its end (what getInputStream's reader left of it, if it was read there). */
    public synchronized String getStandardOutput() {
        if (output == null) {
            try {
                output = new String(in.readAllBytes(), Charset.defaultCharset());
            } catch (IOException e) {
                output = "";
            }
        }
        return output;
    }

    public String getStandardError() {
        getExitStatus();
        return err.toString(Charset.defaultCharset());
    }

    /** Waits for the command to end; returns its exit status (-1 if the system sent none). */
    public int waitFor() throws InterruptedException {
        getStandardOutput();
        while (!channel.isClosed()) {
            Thread.sleep(10);
        }
        return channel.getExitStatus();
    }

    public int getExitStatus() {
        try {
            return waitFor();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return channel.getExitStatus();
        }
    }

    public void close() throws IOException {
        channel.disconnect();
    }
}
