/*
 * Stand-in for the SSH client library's SFTP status: the SFTP status code of an operation (0 when
 * it worked) and its message.
 */
package com.ibm.net.ssh;

public class Status {

    private final int errorCode;
    private final String message;

    Status(int errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorCodeAsString() {
        return errorCode + " " + message;
    }
}
