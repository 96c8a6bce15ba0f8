/*
 * Stand-in for the management server's thread context service: no thread here works for a signed-in
 * user, so no thread has a context.
 */
package com.ibm.sysmgmt.utils;

public class ThreadContextService {

    public static IThreadContext getCurrent() {
        return null;
    }
}
