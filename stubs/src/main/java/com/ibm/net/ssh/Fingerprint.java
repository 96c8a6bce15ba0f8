/*
 * Stand-in for the SSH client library's host key fingerprint: the fingerprint JSch computes of the
 * key the server offered.
 */
package com.ibm.net.ssh;

public class Fingerprint {

    private final String fingerprint;

    Fingerprint(String fingerprint) {
        this.fingerprint = fingerprint;
    }

    public String toString() {
        return fingerprint;
    }
}
