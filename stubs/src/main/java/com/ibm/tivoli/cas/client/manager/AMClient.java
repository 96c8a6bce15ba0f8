/*
 * Stand-in for the agent-manager client library's manager client: it talks to the agent manager
 * stand-in at the configuration's catalogue host and port. Registering keeps the credentials at the
 * agent manager and leaves a record in the repository: the folder "cert" beside the configuration
 * file's folder, or the repository the caller gave; init succeeds only while that record is there.
 */
package com.ibm.tivoli.cas.client.manager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Properties;

import com.ibm.tivoli.cas.client.CommunicationException;
import com.ibm.tivoli.cas.client.ImmutableRepository;
import com.ibm.tivoli.cas.client.RegistrationException;
import com.ibm.tivoli.cas.client.Repository;
import com.ibm.tivoli.cas.client.RepositoryException;
import com.ibm.tivoli.cas.client.config.AMConfig;
import com.ibm.tivoli.cas.client.config.PropertiesFileConfig;
import com.ibm.tivoli.cas.client.internal.NoTrustStoreException;
import com.ibm.tivoli.cas.client.service.CommonAgentQueryServiceClient;
import com.ibm.tivoli.cas.client.service.DeregistrationServiceClient;
import com.syrerio.agentmgr.resources.AgentManagerException;
import com.syrerio.agentmgr.resources.ManagerDescription;

public class AMClient {

    private final String host;
    private final int port;
    private final File repositoryFolder;
    private final Repository repository;

    AMClient(String configFile, PropertiesFileConfig config) {
        this.host = config.getCatalogHost();
        this.port = config.getCatalogPort();
        this.repositoryFolder = new File(new File(configFile).getAbsoluteFile().getParentFile().getParentFile(), "cert");
        this.repository = null;
    }

    AMClient(Repository repository, AMConfig config) {
        this.host = config.getCatalogHost();
        this.port = config.getCatalogPort();
        this.repositoryFolder = null;
        this.repository = repository;
    }

    public void init() throws RepositoryException, CommunicationException {
        if (repository == null) {
            getRepository();
        } else if (repository.getRegistration() == null) {
            throw new NoTrustStoreException("The repository holds no registration with the agent manager at " + host);
        }
    }

    public ImmutableRepository getRepository() throws RepositoryException {
        return new ImmutableRepository(repositoryFolder);
    }

    public void registerManager(ManagerDescription description, String user, String password)
        throws RepositoryException, CommunicationException, RegistrationException, AgentManagerException {
        AgentManagerServer server = server();
        server.registerManager(description.getID(), user, password);
        Properties record = new Properties();
        record.setProperty("manager.id", String.valueOf(description.getID()));
        record.setProperty("agentmanager.instance.id", server.getInstanceId());
        if (repository != null) {
            repository.setRegistration(record);
            return;
        }
        repositoryFolder.mkdirs();
        try (OutputStream out = new FileOutputStream(new File(repositoryFolder, ImmutableRepository.RECORD))) {
            record.store(out, "Registration with the agent manager at " + host);
        } catch (IOException e) {
            throw new RepositoryException("Cannot write the repository: " + e);
        }
    }

    /** Registers again with new credentials. */
    public void resetManagerCredentials(ManagerDescription description, String user, String password)
        throws RepositoryException, CommunicationException, RegistrationException, AgentManagerException {
        registerManager(description, user, password);
    }

    public CommonAgentQueryServiceClient getCommonAgentQueryServiceClient() throws CommunicationException {
        return new CommonAgentQueryServiceClient(server());
    }

    /** The deregistration of the manager registered through the caller's repository. */
    public DeregistrationServiceClient getDeregistrationService() throws CommunicationException, RepositoryException {
        init();
        return new DeregistrationServiceClient(server(), repository.getRegistration().getProperty("manager.id"));
    }

    private AgentManagerServer server() throws CommunicationException {
        AgentManagerServer server = AgentManagerServer.find(host, port);
        if (server == null) {
            throw new CommunicationException("No agent manager at " + host + ":" + port);
        }
        return server;
    }
}
