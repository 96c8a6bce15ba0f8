/*
 * Stand-in for the Windows remote-access library's kinds of operating system.
 */
package com.ibm.tivoli.remoteaccess;

public enum OSResourceType {
    MicrosoftWindowsNT
}
