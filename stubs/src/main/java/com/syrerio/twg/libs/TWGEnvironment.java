/*
 * Stand-in for the server's environment: the data directory is the system property
 * twg.directory.data, which is also the product data folder, and OS/400 is told from the JVM's os.name.
 */
package com.syrerio.twg.libs;

public class TWGEnvironment {

    public static String getDataDirectory() {
        return System.getProperty("twg.directory.data", "data");
    }

    /** The product data folder: the data directory. */
    public static String getProdDataDirectory() {
        return getDataDirectory();
    }

    public static boolean isOS400() {
        return "OS/400".equals(System.getProperty("os.name"));
    }
}
