/*
 * Stand-in for the agent's file copy service: whether a file exists on the agent's machine, and
 * whether it has a given size.
 */
package com.ibm.tivoli.tpm.osgi.service;

public interface CopyFileLdoService {

    boolean checkFileExists(String fileName, boolean useBash);

    /** Whether the file exists and, when size is not -1, has that many bytes. */
    boolean fileExists(String fileName, long size, boolean useBash);
}
