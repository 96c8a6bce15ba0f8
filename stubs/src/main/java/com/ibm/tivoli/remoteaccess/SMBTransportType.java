/*
 * Stand-in for the Windows remote-access library's SMB transports.
 */
package com.ibm.tivoli.remoteaccess;

public enum SMBTransportType {
    WINDOWS_NATIVE_SMB, WINDOWS_NETBIOS_SMB
}
