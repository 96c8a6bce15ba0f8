/*
 * Stand-in for the SSH client library's error of a file operation on the remote system.
 */
package com.ibm.net.ssh;

import java.io.IOException;

public class RemoteIOException extends IOException {

    private static final long serialVersionUID = 1L;

    public RemoteIOException(String message) {
        super(message);
    }
}
