/*
 * Stand-in for the Windows remote-access library's description of a remote operating system.
 */
package com.ibm.tivoli.remoteaccess;

public interface OSInfo {

    boolean isWindows();

    boolean isAS400();

    boolean isLinux();

    boolean is64Bit();

    OSResourceType getOSResourceType();

    String getVersionString();

    String getFreeformOSName();

    int getVerVersion();

    int getVerRelease();
}
