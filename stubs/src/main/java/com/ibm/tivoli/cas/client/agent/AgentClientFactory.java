/*
 * Stand-in for the agent-manager client library's agent client factory: a client for the agent at
 * the address and port, through the agent manager of the configuration file, which needs the
 * manager's credentials.
 */
package com.ibm.tivoli.cas.client.agent;

import com.ibm.tivoli.cas.client.CommunicationException;
import com.ibm.tivoli.cas.client.RepositoryException;
import com.ibm.tivoli.cas.client.config.PropertiesFileConfig;
import com.ibm.tivoli.cas.client.manager.AMClient;
import com.ibm.tivoli.cas.client.manager.AMClientFactory;
import com.ibm.tivoli.cas.client.manager.AgentManagerServer;

public class AgentClientFactory {

    public static AgentClient getAgentClient(String configFile, String address, int port) throws RepositoryException {
        AMClient manager = AMClientFactory.getAMClient(configFile);
        manager.getRepository();
        try {
            PropertiesFileConfig config = new PropertiesFileConfig(configFile);
            return new AgentClient(AgentManagerServer.find(config.getCatalogHost(), config.getCatalogPort()), address, port);
        } catch (java.io.IOException e) {
            throw new RepositoryException(e.toString());
        }
    }
}
