/*
 * Stand-in for the Windows remote-access library's processor families.
 */
package com.ibm.tivoli.remoteaccess;

public enum ProcessorArchEnum {
    x86, em64t, amd64, itanium, powerpc, mips, alpha
}
