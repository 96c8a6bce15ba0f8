/*
 * Stand-in for the agent's service that runs a command on the agent's machine.
 */
package com.ibm.tivoli.tpm.osgi.service;

public interface ExecuteLocalCommandService {

    OutputHolder executeLocalCommand(String command, String environment, String workingDirectory, String timeout,
        String errorMode, String useBash);

    OutputHolder executeLocalCommandWithPassword(String command, String user, String password, String workingDirectory,
        String timeout, String errorMode, String useBash);
}
