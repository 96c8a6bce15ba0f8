/*
 * Stand-in for the SSH client library's SFTP file handle: the stream JSch writes the open remote
 * file through, the offset reached, and the SFTP status code of the open (0 when it worked).
 */
package com.ibm.net.ssh;

import java.io.OutputStream;

public class Handle {

    final OutputStream out;
    long offset;
    private final int errorCode;

    Handle(OutputStream out, int errorCode) {
        this.out = out;
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
