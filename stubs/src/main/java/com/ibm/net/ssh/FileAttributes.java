/*
 * Stand-in for the SSH client library's SFTP file attributes: the remote file's name and the
 * permission bits to set on it.
 */
package com.ibm.net.ssh;

public class FileAttributes {

    private String filename;
    private int permissions;

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getFilename() {
        return filename;
    }

    public void setPermissions(int permissions) {
        this.permissions = permissions;
    }

    public int getPermissions() {
        return permissions;
    }
}
