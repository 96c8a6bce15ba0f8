/*
 * Stand-in for the agent's file management service: files fetched from a URL onto the agent's
 * machine (a file: URL names a file of the agent's own), compressed, summed and deleted there.
 */
package com.ibm.tivoli.tpm.osgi.service;

import java.io.IOException;

public interface FileManagementService {

    /** Copies the source URL to the target file; returns the target. */
    String copyFile(String source, String target) throws IOException;

    /** Copies the source URL to the target of the agent's kind of system, making its folders if asked; returns it. */
    String fileCopy(String source, String unixTarget, String windowsTarget, boolean createDirs) throws IOException;

    /** Copies the source URL to the target unless the target exists, read-only if asked; returns the target. */
    String copyFileIfNotExist(String source, String target, boolean readOnly) throws IOException;

    /** Zips the source file into zipFile; returns the zip's checksum by the algorithm named. */
    String compressFile(String source, String zipFile, String checksum) throws IOException;

    /** The file's checksum (hexadecimal) by the algorithm named, e.g. "MD5" or "SHA-256". */
    String computeFileChecksum(String source, String checksum) throws IOException;

    /** Deletes the file; false if it was not there. */
    boolean deleteFile(String source);
}
