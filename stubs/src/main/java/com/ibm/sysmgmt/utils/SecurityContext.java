/*
 * Stand-in for the server's security context: the signed-in user and the address the request came
 * from, kept for the current thread as the host's sign-in sets them; none is set until then.
 */
package com.ibm.sysmgmt.utils;

import java.net.InetAddress;

public final class SecurityContext {

    private static final ThreadLocal<String> USER = new ThreadLocal<String>();
    private static final ThreadLocal<InetAddress> ADDRESS = new ThreadLocal<InetAddress>();

    private SecurityContext() {
    }

    /** Sets the user and address of the current thread; nulls clear them. */
    public static void set(String user, InetAddress address) {
        USER.set(user);
        ADDRESS.set(address);
    }

    public static String getCurrent() {
        return USER.get();
    }

    public static InetAddress getAddress() {
        return ADDRESS.get();
    }
}
