/*
 * Stand-in for the SSH client library's SFTP file handle: the stream JSch reads or writes the open
 * remote file through, the offset reached, and the SFTP status code of the open (0 when it worked).
 */
package com.ibm.net.ssh;

import java.io.InputStream;
import java.io.OutputStream;

public class Handle {

    final OutputStream out;
    final InputStream in;
    long offset;
    private final int errorCode;

    Handle(OutputStream out, int errorCode) {
        this.out = out;
        this.in = null;
        this.errorCode = errorCode;
    }

    Handle(InputStream in) {
        this.out = null;
        this.in = in;
        this.errorCode = 0;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
