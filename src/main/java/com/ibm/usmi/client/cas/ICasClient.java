package com.ibm.usmi.client.cas;

import com.ibm.tivoli.cas.client.agent.DeployerClient;
import com.ibm.tivoli.cas.manager.query.agent.client.AndCriterion;
import com.ibm.tivoli.cas.manager.query.agent.client.QueryDetailLevel;
import com.ibm.usmi.client.cas.wsproxy.PooledWSProxy;
import com.syrerio.agentmgr.resources.Agent;

import java.io.IOException;
import java.net.Socket;
import java.net.URI;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;

import javax.net.ssl.SSLSocketFactory;

/**
 * Contract between callers and the CAS client: agent manager setup and removal, agent registration
 * and lookup, and access to CAS web services, OSGi services and sockets. The int result codes
 * below are grouped per operation, so callers must compare them only with the constants of the
 * operation they called.
 */
public interface ICasClient {

	/**
	 * Name under which this access type is identified; changing it alters the identifier every
	 * user of the interface sees.
	 */
	public static final String ACCESS_TYPE = "CAS";

	/**
	 * Result codes for addAgentManager. Zero means success and every other value names one failure
	 * cause; the same numbers are reused by the remove and recover groups with different meanings.
	 */
	public static final int ADD_AGENT_MANAGER_SUCCESSFUL = 0;
	
	/**
	 * Returned when the given agent manager address cannot be used.
	 */
	public static final int ADD_AGENT_MANAGER_INVALID_IPADDRESS = 1;
	
	/**
	 * Returned when an agent manager with the same name is already present.
	 */
	public static final int ADD_AGENT_MANAGER_ALREADY_EXIST = 2;
	
	/**
	 * Returned when the repository that holds agent manager data cannot be used.
	 */
	public static final int ADD_AGENT_MANAGER_INVALID_REPOSITORY = 3;
	
	/**
	 * Returned when the agent manager cannot be reached.
	 */
	public static final int ADD_AGENT_MANAGER_COMMUNICATION_ERROR = 4;
	
	/**
	 * Returned when setting up the registration or shared secret fails.
	 */
	public static final int ADD_AGENT_MANAGER_REGISTRATION_ERROR = 5;
	
	/**
	 * Returned when the agent manager itself reports an error.
	 */
	public static final int ADD_AGENT_MANAGER_AGENTMANAGER_ERROR = 6;
	
	/**
	 * Result codes for removeAgentManager. Only zero means the manager was removed; a value of 1
	 * may mean the non-forced call found active requests.
	 */
	public static final int REMOVE_AGENT_MANAGER_SUCCESSFUL = 0;
	
	/**
	 * Returned when active requests prevent the removal.
	 */
	public static final int REMOVE_AGENT_MANAGER_FAILED_DUETO_ACTIVE = 1;
	
	/**
	 * Returned when no agent manager exists under the given name.
	 */
	public static final int REMOVE_AGENT_MANAGER_DONOT_EXIST = 2;
	
	/**
	 * Returned when the removal could not be written to persistent storage.
	 */
	public static final int REMOVE_AGENT_MANAGER_FAILED_DUETO_PERSISTENCE = 3;
	
	/**
	 * Result codes for recoverAgentManager, again with zero as success.
	 */
	public static final int RECOVER_AGENT_MANAGER_SUCCESSFUL = 0;
	
	/**
	 * Returned when the recovery is cancelled, which can depend on the force flag when a manager
	 * with the same name is already present.
	 */
	public static final int RECOVER_AGENT_MANAGER_CANCELED = 1;
	
	/**
	 * Returned when no agent manager exists under the given name.
	 */
	public static final int RECOVER_AGENT_MANAGER_DONOT_EXIST = 2;
	
	/**
	 * Returned when the recovery fails because of an error.
	 */
	public static final int RECOVER_AGENT_MANAGER_FAILED_DUETO_ERROR = 3;
	
	/**
     * This API is used to add the information of an Agent Manager and setup 
     * shared secrets with the Agent Manager.
     * 
     * @param agentMgrName - Name of the Agent Manager
     * @param agentMgrIPAddress - IP address of the Agent Manager
     * @param agentMgrPassword - password of the Agent Manager
     * @param defaultManager - define if the manager is default or non-default
     * @return an integer value indicating if the Agent Manager added successfully or not.
     * 
     */
    public int addAgentManager(String agentMgrName, String agentMgrIPAddress, String agentMgrPassword, boolean defaultManager);

    /**
     * This signature provide the ability to add the information of an Agent Manager using the UserName another parameter.
     * 
     * @param agentMgrName
     * @param agentMgrIPAddress
     * @param agentMgrUserName
     * @param agentMgrPassword
     * @param agentMgrRegistrationPassword
     * @param defaultManager
     * @return an integer value indicating if the Agent Manager added successfully or not.
     */
    public int addAgentManager (String agentMgrName,  String agentMgrIPAddress, String agentMgrUserName, String agentMgrPassword, String agentMgrRegistrationPassword, boolean defaultManager);
    
    /**
     * This API is used to recover the information of an Agent Manager and setup
     * shared secrets with the Agent Manager if it's deleted. There is a force
     * parameter to specify overriding any existing Agent Manager has the same
     * name.
     * 
     * @param agentMgrName
     *            - Name of the Agent Manager
     * @param force
     *            - Force to override the existing Agent Manager
     * @return an integer value indicating if the Agent Manager recovered
     *         successfully or not.
     */
    public int recoverAgentManager(String agentMgrName, boolean force);

    /**
     * This API is used to remove an Agent Manager from the repository.
     * It will return proper value if success or failed.
     * 
     * If there is an active request processing inside cas, it will wait for request
     * completion before removes it.  If the waiting is not desirable, use removeAgentManager(String agentMgrName, boolean force)
     * with force = true to perform immediate removal.
     *
     * @param agentMgrName
     *            - Name of the Agent Manager
     * @return an integer value indicating if the Agent Manager removed successfully or not.
     *         
     */
    public int removeAgentManager(String agentMgrName);

    /**
     * This API is used to remove an Agent Manager from the repository.
     * It will return proper value if success or failed.
     * 
     * If force = false:
     * - If there is an active request processing inside cas (by checking diff etc), it will wait for request
     * completion before removes it.   
     * - Calling isDefault=true will not make this remove.    
     * - If it fails, will still keep an memory version of Agent Manager in repository. no connection with agent manager and no agent
     * associated with this Agent Manager. But the access method still has the reference for the Agent Manager in its configuration.
     * 
     * If instead force = true:
     * - CAS will finish any current request for this agent manager
     * - After (1) any new request fail
     * - CAS will remove this agent manager (from memory and persistence reference, but still keeping on configuration remote Query)
     * - Access Method will detect the removal and:
     *   - removal current default manager and default managed system, and 
     *   - set default manager to default=true and default managed system to the next managed system (if any most recent ones).
     *   - or set default to none when none exist on change to their configuration.
     * 
     * @param agentMgrName
     * 		Name of the Agent Manager
     * @param force 
     * 		force to remove
     * @return
     * 		an integer value indicating if the Agent Manager removed successfully or not.
     */
    public int removeAgentManager(String agentMgrName, boolean force);
    
    /**
     * This API is used to retrieve a list of all the Agent Managers associated with this repository.
     * 
     * @return A List of the Agent Manager name 
     */
    public Set<String> getAgentManagers();
    
    /**
     * This API is used to retrieve a list of all the Agent Managers associated with this repository.
     * @return A List of the Agent Manager objects.
     * 
     */
    public List<ICasAgentManagerData> getAgentManagersWithData();
    
     /**
     * This API is return the name of the default Agent Manager
     * 
     * @return name of the default Agent Manager
     */
    public String getDefaultAgentManager();
    
    /**
     * This API modifies the property defaultManager value False for all and TRUE for 
     * <agentMgrName> Agent Manager
     * 
     * @param agentMgrName - Name of the Agent Manager
     */
    public void setDefaultAgentManager(String agentMgrName);
    
    /**
     * The port number used for SOAP to be received asynchronously. This
     * port number needs to be set before the addAgentManager invocation.
     * 
     * @param port - port number
     * 
     */
    public void setAsyncClientPort(int port);
   
    /**
     * The port number used for SOAP to be received asynchronously
     * @return - port num
     */
    public int getAsyncClientPort();
    
    /**
     * This api is able to return the agentmanager name for the agent
     * at the given IP address and port.
     * @param ipaddress
     *      IP address of the agent
     * @param port
     *      port of the agent
     * 
     * @return Agent Manager name
     */
    public String getAgentManagerByAgentIPPort(String ipaddress, int port);
    
    /**
     * This api is able to return the agentmanager name from the accessInfo String 
     * of string it will have following format:
     * Agentmanagername_AgentIdWithoutAgentManagerName
     * @param accessInfo
     * 
     * @return Agent Manager name
     */
    public String getAgentManagerByAgentAccessInfo(String accessInfo);
    
    /**
	 * The API is for the CAS client to register a managed system to be managed by CAS. 
	 * The user can regsiter the managed system to all the Agent Managers associated with the repository 
	 * or to a specific Agent Manager. This API differs from addAgent(String, String)
	 * by allowing the user to specifying the Port on the managed system.
	 * 
	 * @param ipAddressOfAgent - IP address of the managed system
	 * @param agentPort - Port 
	 * @param agentManagerName - The name of the specific Agent Manager to which to register the managed system.
	 * @return - True if success in registering the agent with all Agent Managers of the repository or the specific Agent Manager
	 */
	public boolean addAgent(String ipAddressOfAgent, int agentPort, String agentManagerName);
	
	/**
	 * The API is for the CAS client to register a managed system to be managed by CAS. 
	 * The user can regsiter the managed system to all the Agent Managers associated with the repository
	 * or to a specific Agent Manager.
	 * 
	 * @param ipAddressOfAgent - IP address of the managed system
	 * @param agentManagerName - The name of the specific Agent Manager to which to register the managed system. 
	 * @return - True if success in adding the agent to just the specified Agent Manager
	 */
	public boolean addAgent(String ipAddressOfAgent, String agentManagerName);
	
	/**
	 * The API is for the CAS client to delete a managed system being managed by CAS. 
	 * 
	 * @param ipAddressOfAgent - IP address of the managed system
	 * @param port - Port number on the managed system
	 * @return - True if successful in removing the managed system from the Agent Manager
	 */
	public boolean removeAgent(String ipAddressOfAgent, int port);
	
	/**
	 * The API is for the CAS client to delete a managed system being managed by CAS. 
	 * 
	 * @param ipAddressOfAgent - IP address of the managed system
	 * @return - True if succssful in remove the managed system from all Agent Managers
	 */
	public boolean removeAgent(String ipAddressOfAgent);
	
	/**
     * This API is used to find the Agent Access URI for the supplied agentID. From this the client can determine 
	 * the hostname/ip and port where the Agent is residing.
	 * 
     * @param agentID - UniqueID of the managed system
     * @return - URI of the Agent. Null if Agent is not registered with the Agent Manager
     */
    public URI findAgentAccessURI (String agentID);
    
    /**
     * This API is used to retrieve information about all the Agents that have not yet been registered
     * by the CAS.
     * 
     * @return - a list of the the microAgent Location
     */
    public List<String> getUnmanagedAgents();
    
    /**
     * This API is used to retrieve a list of all the Agent IDs known to CAS.
     * @return - A list of all the agent IDs known to this repository.
     */
    public List<String> getAgents();
    
    /**
     * This API is used to retrieve the Agent Directory for the given Agent.
     * @return - the Agent Directory for the given Agent.
     */
    public String getAgentDirectory(String agentUniqueID);
    
    /**
     * This API is used to retrieve a list of all the Agent IDs known to an AgentManager.
     * @param agentMgrName
     * @return - A list of all the agent IDs known to this AgentManager.
     */
    public List<String> getAgents(String agentMgrName);
    
    /**
     * This API is used to query all the Agents known to CAS.
     * @param searchCriteria - search criteria
     * @param selectClause - select clause
     * @return - a list of the Agents
     */
    public List<Agent> queryAllAgents(AndCriterion searchCriteria, 
        QueryDetailLevel[] selectClause);
    
    /**
     * This API is used to query all the Agents known to an Agent Manager
     * @param agentMgrName
     * @param searchCriteria - search criteria
     * @param selectClause - select clause
     * @return - a list of the Agents
     */
    public List<Agent> queryAllAgentsByAM(String agentMgrName, AndCriterion searchCriteria,
        QueryDetailLevel[] selectClause);
    
    /**
     * This API is used to query Agents known to CAS based upon IP address 
     * @param ipAddresses
     * @param selectClause - select clause
     * @return - a list of the Agents
     */
    public List<Agent> queryAgentsByIPAddress(String[] ipAddresses, QueryDetailLevel[] selectClause);
    
    /**
     * This API is used to query Agents known to CAS based upon IP address
     * @param agentMgrName
     * @param ipAddresses
     * @param selectClause - select clause
     * @return - a list of the Agents
     */
    public List<Agent> queryAgentsByIPAddressByAM(String agentMgrName, 
    		String[] ipAddresses, QueryDetailLevel[] selectClause);

    /**
     * This method verifies if the stored credentials are still valid
     * 
     * @return true if they are valid
     */
    public boolean hasValidCredentials(String agentManagerName);

    /**
     * This method is used to renew the CRL list
     * 
     * @param agentManagerName
     * @return
     */
    public boolean renewCRL(String agentManagerName);
    
    /**
     * This method renews the credentials for Agent Manager and restarts all security apps.
     * 
     * @param agentMgrName
     */
    public void renewAgentManagerCredentials(String agentMgrName);
    /**
     * Removes the stored credentials for the named agent manager. After this, hasValidCredentials
     * for that manager is expected to report false until the credentials are renewed.
     */
    public void deleteAgentManagerCredentials(String agentMgrName);
    /**
     * Replaces the password that agents use to register with the named agent manager.
     */
    public void resetAgentRegistrationPassword(String agentMgrName, String passwd);
    /**
     * Changes the manager registration password. The current password is passed together with the
     * new one, so callers must supply both.
     */
    public void resetManagerRegistrationPassword(String agentMgrName, String canonicalRegPW, String updatedRegPW);
        
    /**
     * This API provides you with a pooled reference to a WSProxy that can connect to CAS's web 
     * service. It also returns reference to the pool object so you can return the WSProxy after 
     * using it.
     * 
     * This WSProxy must be registered at CAS and configures all transports correctly. 
     * 
     * @param ep: endpoint to CAS's web service
     * @param stubClass: the stub class the user wants to use
     * @param properties: the properties for this WSProxy, including message logger, security logger, timeout.
     * 
     * @return an Object
     */
    public PooledWSProxy getPooledWebService(String ep, Class stubClass, Hashtable properties) throws Exception;
    /**
     * Same as the endpoint variant, but the endpoint is given as host and port. The returned proxy
     * must still be handed back through returnPooledWebService.
     */
    public PooledWSProxy getPooledWebService(String host, int port, Class stubClass, Hashtable properties) throws Exception;
    
    
    /**
     * This API provides you way to return an unused web service proxy to the pool
     * @param proxy - the proxy to return
     * @throws Exception
     */
    public void returnPooledWebService(PooledWSProxy proxy) throws Exception;
    
   /**
    * This API provides you with a reference to 
    * a WSProxy that can connect to CAS's web 
    * service. This WSProxy must be registered at 
    * CAS and configures all transports correctly 
    * 
    * @param ep: endpoint to CAS's web service
    * @param stubClass: the stub class the user wants to use
    * 
    * @return an Object
    */
    public Object getWebService(String ep, Class stubClass) throws Exception;
   
    /**
     * This API provides you with a reference to 
     * a WSProxy that can connect to CAS's web 
     * service. This WSProxy must be registered at 
     * CAS and configures all transports correctly 
     * 
     * @param host: CAS' host
     * @param port: CAS' port
     * @param stubClass: the stub class the user wants to use
     * 
     * @return an Object
     */
    public Object getWebService(String host, int port, Class stubClass) throws Exception;
    
    /**
     * Builds the proxy from a WSDL location instead of an endpoint and uses no extra properties.
     */
    public Object getWebServiceByWSDL(String wsdlURL, Class stubClass) throws Exception;
    
    /**
     * This API provides you with a reference to 
     * a WSProxy that can connect to CAS's web 
     * service. This WSProxy must be registered at 
     * CAS and configures all transports correctly 
     * 
     * @param ep: endpoint to CAS's web service
     * @param stubClass: the stub class the user wants to use
     * @param properties: the properties for this WSProxy, including message logger, security logger, timeout.
     * 
     * @return an Object
     */
   public Object getWebService(String ep, Class stubClass, Hashtable properties) throws Exception;
   
   /**
    * This API provides you with a reference to 
    * a WSProxy that can connect to CAS's web 
    * service. This WSProxy must be registered at 
    * CAS and configures all transports correctly 
    * 
    * @param host: CAS' host
    * @param port: CAS' port
    * @param stubClass: the stub class the user wants to use
    * @param properties: the properties for this WSProxy, including message logger, security logger, timeout.
    * 
    * @return an Object
    */
   public Object getWebService(String host, int port, Class stubClass, Hashtable properties) throws Exception;
   /**
     * @param wsdlURL: wsdl for CAS's
     * @param stubClass: the stub class the user wants to use
     * @param properties: the properties for this WSProxy, including message logger, security logger, timeout.
     */
    public Object getWebServiceByWSDL(String wsdlURL, Class stubClass, Hashtable properties) throws Exception;
    
    /**
     * Use this api to get CAS' OSGi service without worrying of how it is configured.
     * Client is responsible to release the service when it is done with it.
     * 
     * @param host: CAS' host
     * @param serviceIntf: the service interface which is used to register in OSGi
     */
    public Object getOSGiService(String host, Class serviceIntf) throws Exception;
    /**
     * Same as getOSGiService(host, serviceIntf) but with an explicit CAS port. The caller still
     * has to release the service when done.
     */
    public Object getOSGiService(String host, int port, Class serviceIntf) throws Exception;
    
    /**
     * Gives a deployer client for the CAS at the given host and port.
     */
    public DeployerClient getDeployerClient(String cashost,int casport) throws Exception;
        
    /**
     * Opens a socket to the OSGi service with the given id on the CAS host; the caller owns the
     * socket and must close it.
     */
    public Socket getOSGiSocket(String host,String serviceid) throws IOException;
    /**
     * Same as the host-only variant, but with an explicit CAS port.
     */
    public Socket getOSGiSocket(String host,int casport,String serviceid) throws IOException;
  
    
    /**
     * Returns an SSL socket factory for talking to CAS on the given host. Failures surface as
     * IOException.
     */
    public SSLSocketFactory getSSLSocketFactory(String host) throws IOException;
    /**
     * Same as the host-only variant, but with an explicit port.
     */
    public SSLSocketFactory getSSLSocketFactory(String host, int port) throws IOException;
    /**
     * Re-registers the agent manager at the address with the registration password.
     */
    public int changeAMRegPassword(String agentManagerIp, String amRegistrationPassword);
    /**
     * Re-registers the agent manager at the address with the user, password and catalogue port.
     */
    public int changeAMInfo(String agentManagerIp, String agentManagerUser, String agentManagerPassword, String catalogueServicePort);
}
