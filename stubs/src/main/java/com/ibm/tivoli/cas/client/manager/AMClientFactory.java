/*
 * Stand-in for the agent-manager client library's client factory: a client for the agent manager
 * that the configuration file names, or that the configuration given names with the caller's
 * repository.
 */
package com.ibm.tivoli.cas.client.manager;

import java.io.IOException;

import com.ibm.tivoli.cas.client.Repository;
import com.ibm.tivoli.cas.client.RepositoryException;
import com.ibm.tivoli.cas.client.config.AMConfig;
import com.ibm.tivoli.cas.client.config.PropertiesFileConfig;

public class AMClientFactory {

    public static AMClient getAMClient(String configFile) throws RepositoryException {
        try {
            return new AMClient(configFile, new PropertiesFileConfig(configFile));
        } catch (IOException | RuntimeException e) {
            throw new RepositoryException("Cannot read " + configFile + ": " + e);
        }
    }

    public static AMClient getAMClient(Repository repository, AMConfig config) {
        return new AMClient(repository, config);
    }
}
