/*
 * Stand-in for the agent's file copy service: whether a file exists on the agent's machine.
 */
package com.ibm.tivoli.tpm.osgi.service;

public interface CopyFileLdoService {

    boolean checkFileExists(String fileName, boolean useBash);
}
