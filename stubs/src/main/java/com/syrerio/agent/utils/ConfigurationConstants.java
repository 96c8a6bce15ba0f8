/*
 * Stand-in for the agent library's settings: the process-wide base directory, kept as given.
 */
package com.syrerio.agent.utils;

public class ConfigurationConstants {

    private static volatile String baseDirectory;

    public static void setBaseDirectory(String directory) {
        baseDirectory = directory;
    }

    public static String getBaseDirectory() {
        return baseDirectory;
    }
}
