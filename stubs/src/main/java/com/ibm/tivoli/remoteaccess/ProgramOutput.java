/*
 * Stand-in for the Windows remote-access library's output of a program run on a remote system.
 */
package com.ibm.tivoli.remoteaccess;

public interface ProgramOutput {

    String getStdout();
}
