/*
 * Stand-in for the agent-manager client library's configuration file: the properties file it is
 * given, read once.
 */
package com.ibm.tivoli.cas.client.config;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class PropertiesFileConfig {

    private final Properties properties = new Properties();

    public PropertiesFileConfig(String file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            properties.load(in);
        }
    }

    public String getCatalogHost() {
        return properties.getProperty("CatalogueService.Host");
    }

    public int getCatalogPort() {
        return Integer.parseInt(properties.getProperty("CatalogueService.Port", "9513").trim());
    }
}
