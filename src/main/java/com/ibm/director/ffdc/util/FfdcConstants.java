package com.ibm.director.ffdc.util;

import com.syrerio.twg.libs.TWGEnvironment;

import java.io.File;

/**
 * Settings of the incident (FFDC) handling, kept as system properties.
 */
public class FfdcConstants {

    /** The folder that incident files are written to. */
    public static final String INCIDENT_DIRECTORY = "com.ibm.director.ffdc.directory";

    /** Gives the settings that are not set their defaults: incidents go to "ffdc" under the data directory. */
    public static void defaultSettings() {
        // A value already given, for example with -D, is kept. Only an unset property is filled,
        // so calling this again changes nothing.
        if (System.getProperty(INCIDENT_DIRECTORY) == null) {
            System.setProperty(INCIDENT_DIRECTORY, TWGEnvironment.getDataDirectory() + File.separator + "ffdc");
        }
    }
}
