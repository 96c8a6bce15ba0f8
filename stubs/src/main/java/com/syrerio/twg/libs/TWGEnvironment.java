/*
 * Stand-in for the server's environment: the data directory is the system property
 * twg.directory.data (the product's shipped data lies there too), the temporary data directory is
 * the JVM's, and OS/400 is told from the JVM's os.name.
 */
package com.syrerio.twg.libs;

public class TWGEnvironment {

    public static String getDataDirectory() {
        return System.getProperty("twg.directory.data", "data");
    }

    public static String getProdDataDirectory() {
        return getDataDirectory();
    }

    public static String getTempDataDirectory() {
        return System.getProperty("java.io.tmpdir");
    }

    public static boolean isOS400() {
        return "OS/400".equals(System.getProperty("os.name"));
    }
}
