package com.ibm.usmi.client.cas;

import com.ibm.sysmgmt.utils.Copyright;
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
 * The interface definition of CAS client application
 *
 */
@Copyright("""


Licensed Materials - Property of IBM

(C) Copyright IBM Corp. 2006, 2010 All Rights Reserved.

US Government Users Restricted Rights - Use, duplication or
disclosure restricted by GSA ADP Schedule Contract with
IBM Corp.


""")
public interface ICasClient {
    /**
     * Return value of addAgentManager()
     *  It added successfully.
     */
    public final static int ADD_AGENT_MANAGER_SUCCESSFUL = 0;
    /**
     *  The AgentManager IP address that was specified on the addAgentManager method
     *  was invalid and could not be added.
     */
    public final static int ADD_AGENT_MANAGER_INVALID_IPADDRESS = 1;
    /**
     *  The AgentManager that was specified on the addAgentManager method
     *  was already added.
     */
    public final static int ADD_AGENT_MANAGER_ALREADY_EXIST = 2;
    /**
     *  The repository information that was specified on the addAgentManager method
     *  was invalid or could not be found.
     */
    public final static int ADD_AGENT_MANAGER_INVALID_REPOSITORY = 3;
    /**
     *  The system was unable to communicate with the CAS server.
     */
    public final static int ADD_AGENT_MANAGER_COMMUNICATION_ERROR = 4;
    /**
     *  The system was unable to register with specified CAS server.
     */
    public final static int ADD_AGENT_MANAGER_REGISTRATION_ERROR = 5;
    /**
     *  There was a error occured at TARM.
     */
    public final static int ADD_AGENT_MANAGER_AGENTMANAGER_ERROR = 6;
    /**
     * Return value of removeAgentManager().
     */
    public final static int REMOVE_AGENT_MANAGER_SUCCESSFUL = 0;
    /**
     *  There are active agents that are being managed by the identified agent manager.
     */
    public final static int REMOVE_AGENT_MANAGER_FAILED_DUETO_ACTIVE = 1;
    /**
     *  The specified agent manager is not registered.
     */
    public final static int REMOVE_AGENT_MANAGER_DONOT_EXIST = 2;
    /**
     *  The removed agent manager could not be deleted from the persistence storage.
     */
    public final static int REMOVE_AGENT_MANAGER_FAILED_DUETO_PERSISTENCE = 3;
    /**
     * Return value of recoverAgentManager().
     */
    public final static int RECOVER_AGENT_MANAGER_SUCCESSFUL = 0;
    /**
     *  The recovery operation was canceled.
     */
    public final static int RECOVER_AGENT_MANAGER_CANCELED = 1;
    /**
     *  The specified agent manager is not registered with the system.
     */
    public final static int RECOVER_AGENT_MANAGER_DONOT_EXIST = 2;
    /**
     *  The recovery operation failed because of an error.
     */
    public final static int RECOVER_AGENT_MANAGER_FAILED_DUETO_ERROR = 3;
    /**
     * Return value of changeAMRegPassword() and changeAMInfo().
     */
    public final static int CHANGE_AGENT_MANAGER_SUCCESSFUL = 0;
    /**
     *  The Agent Manager IP address is invalid.
     */
    public final static int CHANGE_AGENT_MANAGER_INVALID_IPADDRESS = 1;
    /**
     *  No such agent manager existed in the database.
     */
    public final static int CHANGE_AGENT_MANAGER_NOT_EXIST = 2;
    /**
     *  There was an error with the TARM.
     */
    public final static int CHANGE_AGENT_MANAGER_AGENTMANAGER_ERROR = 3;
    /**
     * String.
     * An endpoint type indicator for IP based access.
     */
    public final static String ACCESS_TYPE = "CAS";

    /**
     * This method adds and registers the specified Agent Manager with the CAS.
     * The Agent Manager is assumed to be standard Tivoli Agent Manager (TARM).
     * <p>This method may return before the addition is complete and the agent manager becomes available.
     * <p>Registration information includes:
     * <ul>
     * <li> The IP address of the Agent Manager to be added to the CAS.
     * <li> The username of the manager to be used to authenticate with the agent manager WebService.
     * <li> The password of the manager to be used to authenticate with the agent manager WebService.
     * <li> The force parameter affects the signer certificate in Manager SSL database.
     * <ul>
     *   <li>Please refer to the below table for the "Force" parameter (force=true):

     * <table border="1" >
     *  <tr><td></td><td>AM installed</td><td>AM NOT installed</td></tr>
     *  <tr><td>Signer certificate<br>does Not exist</td><td>Exchange Signer certificate</td><td>Generate Signer and exchange certificate</td></tr>
     *  <tr><td>Signer certificate<br>exists</td><td>Nothing</td><td>Generate Signer and exchange certificate</td></tr></table>

     *   <li>If the Manager Authentication mode is set to use "Unique DN Authentication" (Unique DN=true),
     *   the CN of the AM certificate is changed to Managed Resource DN during the add procedure.</li>

     * </ul>
     * </ul>
     * <p>If there is an error, a message will be written to the server log.
     *
     * @param    ipAddress  The ipAddress of agent manager.
     * @param    username The username of agent manager.
     * @param    password The password of agent manager.
     * @param    force Attempt to resolve some errors discussed above.
     * @return   The operation result.
     */
    public int addAgentManager(String ipAddress, String username, String password, boolean force);

    /**
     * This method adds and registers the specified Agent Manager with the CAS.
     * The Agent Manager is assumed to be standard Tivoli Agent Manager (TARM).
     * <p>This method may return before the addition is complete and the agent manager becomes available.
     * <p>Registration information includes:
     * <ul>
     * <li> The IP address of the Agent Manager to be added to the CAS.
     * <li> The port of Agent Manager to be used on the TARM server
     * <li> The repository name of Agent Manager to be used on the TARM server.
     * <li> The username of the manager to be used to authenticate with the agent manager WebService.
     * <li> The password of the manager to be used to authenticate with the agent manager WebService.
     * <li> The force parameter affects the signer certificate in Manager SSL database.
     * <ul>
     *   <li>Please refer to the below table for the "Force" parameter (force=true):

     * <table border="1" >
     *  <tr><td></td><td>AM installed</td><td>AM NOT installed</td></tr>
     *  <tr><td>Signer certificate<br>does Not exist</td><td>Exchange Signer certificate</td><td>Generate Signer and exchange certificate</td></tr>
     *  <tr><td>Signer certificate<br>exists</td><td>Nothing</td><td>Generate Signer and exchange certificate</td></tr></table>

     *   <li>If the Manager Authentication mode is set to use "Unique DN Authentication" (Unique DN=true),
     *   the CN of the AM certificate is changed to Managed Resource DN during the add procedure.</li>
     * </ul>
     *
     * </ul>
     * <p>If there is an error, a message will be written to the server log.
     *
     * @param    ipAddress  The ipAddress is agent manager address.
     * @param    port  The agent manager port to be used on the TARM server.
     * @param    repository   The agent manager repository name to be used on the TARM server.
     * @param    username The agent manager username to be used to connect to TARM.
     * @param    password The agent manager password to be used to connect to TARM.
     * @param    force    Attempt to resolve some errors discussed above.
     * @return   The operation result.
     */
    public int addAgentManager(String ipAddress, String port, String repository, String username,
                               String password, boolean force);

    /**
     * This method attempts to recreate (recover) an agent manager.  During recovery,
     * existing agent entries are transitioned to AGENT_NEEDS_RECOVERY state.
     * If none of the hosting agent managers for a managed resource is recoverable, that is, the agent
     * manager does not have persistent storage, and the managed resource (static or gateway) is deleted,
     * then the operation is not performed.  In this case,
     * the managed resources are transitioned to the Removing state, and the numbers of agents pending
     * removal is returned.  Agents will be removed in a later redepovery operation, either triggered
     * manually or by the asynchronous agent manager monitoring thread.
     *
     * @param agentManagerID  The server Id of the agent manager
     * @param force    Whether to force the recovery.
     * @return operation result.
     */
    public int recoverAgentManager(String agentManagerID, boolean force);

    /**
     * This method removes the agent manager.  If one or more static or gateway managed resources
     * are manged by this agent manager are no longer manged by other agent managers, the removal is not
     * performed and
     * the number of such managed resources is returned. These managed resources transition to the REMOVING
     * state and are removed on a later attempt to remove the agent manager.
     *
     * @param agentManagerID  The Server Id of the agent manager
     * @return the number of managed resources to be deleted if the agent is not deleted.
     * If the agent manager is deleted the return code is 0.
     */
    public int removeAgentManager(String agentManagerID);

    /**
     * This method removes the Agent Manager. If one or more static or gateway managed resources
     * are manged by this agent manager are no longer manged by other agent managers:
     * <ul>
     *   <li>If the operation is not forced:
     *     the removal is not performed and
     *     the number of such managed resources is returned.
     *     These managed resources transition to the REMOVING
     *     state and are removed on a later attempt to remove the agent manager.
     *   <li>If the operation is forced:
     *     these managed resources are marked as removed and doesn't transition to REMOVING
     *     state in the database.
     * </ul>
     *
     * @param agentManagerID  The Server Id of the agent manager
     * @param force  Whether to use force for removal.
     * @return the number of managed resources to be deleted if the agent is not deleted.
     */
    public int removeAgentManager(String agentManagerID, boolean force);

    /**
     * This method retrieves a list of all registered agent managers.
     *
     * @return    The IP addresses of the CAS registered agent managers.
     */
    public Set<String> getAgentManagers();

    /**
     * This method retrieves a list of all registered agent managers with the properties:
     *  ServerID, address, port, repository Name, userName
     *
     * @return    The data of the CAS registered agent managers.
     */
     public List<ICasAgentManagerData> getAgentManagersWithData();

    /**
     * This method returns the default agent manager.
     *
     * @return  The server id of the default agent manager.
     */
    public String getDefaultAgentManager();

    /**
     * This method sets the default agent manager.
     *
     * @param agentManagerID The server Id of the agent manager
     */
    public void setDefaultAgentManager(String agentManagerID);

    /**
     * This method sets the port where the client will utilize for asynchronous calls.
     *
     * @param port The port number of the asynchronous port.
     */
    public void setAsyncClientPort(int port);

    /**
     * This method returns the port being utilized for asynchronous calls.
     *
     * @return The port number of the asynchronous port.
     */
    public int getAsyncClientPort();

    /**
     * This method retrieves the server id of a hosting agent manager.
     *
     * @param agentID The instance id of an agent
     * @param port The port number. For secure port, add the offset 1 to ignore it.
     * @return serverID of the hosting Agent Manager, ie serverID@repository
     */
    public String getAgentManagerByAgentIPPort(String agentID, int port);

    /**
     * This method retrieves the server id of a hosting agent manager.
     * Return null if fails to find any matching.
     *
     * @param accessInfo The accessInfo of an agent (ie. agentID@agentPort)
     * @return serverID of the hosting Agent Manager, ie serverID@repository
     */
    public String getAgentManagerByAgentAccessInfo(String accessInfo);

    /**
     * This method adds the agents into the database. The added agent instances will retain the
     * relationship to the supplied agent manager. If there are problems with the addition try addAgent again.
     *
     * @param agentID The agent id
     * @param agentManager The supplied agent manager. Leave it as null, if selecting from the registered agent manager.
     * @return True if the agent was processed correctly
     */
    public boolean addAgent(String agentID, String agentManager);

    /**
     * This method adds the agents into the database with given UID (EndpointID). The added agent instances will retain the
     * relationship to the supplied agent manager. If there are problems with the addition try addAgent again.
     *
     * @param agentID The agent id
     * @param uid The UUID of agent
     * @param agentManager The supplied agent manager. Leave it as null, if selecting from the registered agent manager.
     * @return True if the agent was processed correctly
     */
    public boolean addAgentWithUID(String agentID, String uid, String agentManager);

    /**
     * This method adds the agent into the database for a specified protocol.
     *
     * @param agentID The agent Id
     * @param protocolType The protocol type for this agent
     * @param agentManager The agent manager
     * @return True if the agent was processed correctly
     * @see com.ibm.sysmgmt.cim.CimISProtocolTypes
     */
    public boolean addAgent(String agentID, int protocolType, String agentManager);

    /**
     * This method removes the agents into the database.
     * If there are problems with removal, try removeAgent again.
     *
     * @param hostId The agent id
     * @return  True if the agent was processed correctly
     */
    public boolean removeAgent(String hostId);

    /**
     * This method removes the agents into the database for an specified protocol.
     *
     * @param hostId The agent id
     * @param protocolType The protocol type for this agent
     * @return True if the agent was processed correctly
     * @see com.ibm.sysmgmt.cim.CimISProtocolTypes
     */
    public boolean removeAgent(String hostId, int protocolType);

    /**
     * Get the access URI for the agent for the protocol type specified by the system. If the system
     * has multiple access types available for who an agent, only the primary access type will be returned.
     * @param systemId The CIM system Id
     * @return The agent identifier or null
     */
    public URI findAgentAccessURI(String systemId);

    /**
     * This method retrieves a list of unmanaged agents already discovered by agent managers but not
     * added  When browsing agents under an agent manager in Jet Trees in WSDM Editor.
     *
     * @return    The instance ids and agent manager id of unmanaged agents
     *            They are concatened with agent id first and agent manager.
     *            eg.    'agentID@amID,...'
     */
    public List<String> getUnmanagedAgents();

    /**
     * This method retrieves a list of the managed agents. These agents are the
     * same as those returned from the GetAgentId operation, except that the agent's
     * Instance Identifiers are returned rather than the redentifier.
     *
     * @return    The instance ids and agent manager id of all the agents managed by CAS, ie. managed resource
     *            They are concatened accesInfo, regID@uid@hostId
     *            eg.    'accessInfo1', 'reqIdn@uid@hostId',...
     */
    public List<String> getAgents();

    /**
     * This method retrieves the directory of the agent
     * It is the method to get agent data directly from TARM server
     * Return the detailed data of the agent
     *
     * @param accessInfo The access info,eg agentID@amAddr
     * @return  The detailed data of the agent. Null, if nothing found.
     *
     */
    public String getAgentDirectory(String accessInfo);

    /**
     * This method retrieves a list of the managed agents under the specified agent manager.
     *These agents include those that have an instance identifier that correspond
     *to the redentifier AND the agent manager identifier
     *
     * @return    The instance ids of the agents managed by CAS.
     */
    public List<String> getAgents(String agentManagerID);

    /**
     * This method queries agents by the specified ASL query expression
     *
     * @param    andCriterion The andCriterion object
     * @param    prioritizedDetailed The detail level array.
     * @return    The list of agent Directory objects.
     */
    public List<Agent> queryAllAgents(AndCriterion andCriterion, QueryDetailLevel[] prioritizedDetailed);

    /**
     * This method queries agents by the specified ASL query expression
     *
     * @param    amID  The agent manager id to query
     * @param    andCriterion The andCriterion object
     * @param    prioritizedDetailed The detail level array. e.g. QueryDetailLevel.TRANSMISSION_DETAIL
     *
     * @return    The list of agent Directory objects.
     */
    public List<Agent> queryAllAgentsByAM(String amID, AndCriterion andCriterion,
            QueryDetailLevel[] prioritizedDetailed);

    /**
     * This method queries agents by the specified Ip addresses.
     * The query will return all agents manged by the current CAS under the specified IP address.
     *
     * @param    ipAddresses  The IP address to query.
     * @param    prioritizedDetailed The detail level array. e.g. QueryDetailLevel.TRANSMISSION_DETAIL
     * @return    The list of agent Directory objects.
     */
    public List<Agent> queryAgentsByIPAddress(String[] ipAddresses, QueryDetailLevel[] prioritizedDetailed);

    /**
     * This method queries agents by the specified Ip addresses.
     * The query will return all agents manged by the current CAS under the specified IP address and agent manager id.
     *
     * @param    amID  The manager identifier used to manage this specified resource
     * @param    ipAddresses  The IP address to query.
     * @param    prioritizedDetailed The detail level array. e.g. QueryDetailLevel.TRANSMISSION_DETAIL
     * @return    The list of agent Directory objects.
     */
    public List<Agent> queryAgentsByIPAddressByAM(String amID, String[] ipAddresses,
            QueryDetailLevel[] prioritizedDetailed);

    /**
     * This method checks the expiration date of the Agent Manager's SSL Certificate.
     *
     * @param     serverId com.syrerio.agentmgr.elements.ServerID of the Agent Manager
     */
    public boolean hasValidCredentials(String serverId);

    /**
     * This method renews the Agent Manager's Certificate Revocation List
     *
     * @param     serverId The Agent Manager IP address
     */
    public boolean renewCRL(String serverId);

    /**
     * This method renews the Agent Manager's SSL Certificate.
     *
     * @param     orsId  The Server ID of the Agent Manager or Resource
     */
    public void renewAgentManagerCredentials(String orsId);

    /**
     * This method deletes the Agent Manager's SSL Certificate.
     *
     * @param     orsId         The Server ID of the Agent Manager or Resource
     */
    public void deleteAgentManagerCredentials(String orsId);

    /**
     * This method resets the Agent Managers's SSL Certificate with the newly supplied password
     * for a given managed resources
     *
     * @param     managedResourceId  The CAS managed resource id
     * @param     newPassword       The new password provided
     */
    public void resetAgentRegistrationPassword(String managedResourceId, String newPassword);

    /**
     * This method resets the Agent Manager's SSL Certificate with the newly supplied password
     * for a given ORS Id.
     *
     * @param     orsId         The Server ID of the Agent Manager or Resource
     * @param     resources     Comma separated String of Managed Resource Names to reset
     * @param     newPassword   The new password provided
     */
    public void resetManagerRegistrationPassword(String orsId, String resources,  String newPassword);

    /**
     * This method creates a PooledWebService proxy. This is necessary for server side Agent extensions.
     * If no existing Proxy is found then a new one will be instantiated.
     * @param    systemID The id of th system to be accessed
     * @param    ws_class The class of the Web Service to be returned (must have a NAME_SPACE static property)
     * @param    properties The set of properties to be set to the web service generic proxy. Note that this
     * can be a null value.
     * @return The PooledWSProxy. Null if the PooledWebService doesn't exist
     * @exception   Exception if the web service can not be instantiated
     */
    public PooledWSProxy getPooledWebService(String systemID, Class ws_class, Hashtable properties) throws Exception;

    /**
     * This method creates a PooledWebService proxy.
     * @param    systemID The id of th system to be accessed
     * @param    port The port which the system listens to
     * @param    ws_class The class of the Web Service to be returned (must have a NAME_SPACE static property)
     * @param    properties The set of properties to be set to the web service generic proxy.
     *             Note that this can be a null value.
     * @return The PooledWSProxy. Null if the PooledWebService doesn't exist
     * @exception   Exception if the web service can not be instantiated
     */
    public PooledWSProxy getPooledWebService(String systemID, int port, Class ws_class, Hashtable properties)
            throws Exception;

    /**
     * This method releases a PooledWebService proxy.
     * @param    pwsProxy The proxy to be released
     * @exception   Exception if the web service can not be released
     */
    public void returnPooledWebService(PooledWSProxy pwsProxy) throws Exception;

    /**
     * This method creates a webService client to be used to communicate to a system. The web service
     *  of interest MUST have a static field called 'NAME_SPACE'.
     * @param    systemID The id of th system to be accessed
     * @param    ws_class The class of the Web Service to be returned (must have a NAME_SPACE static property)
     * @return    The web service object
     * @exception   Exception if the web service can not be instantiated
     */
    public Object getWebService(String systemID, Class ws_class) throws Exception;

    /**
     * This method creates a webService client to be used to communicate to a system. The web service
     *  of interest MUST have a static field called 'NAME_SPACE'.
     * @param    systemID The id of th system to be accessed
     * @param    port The port which the system listens to
     * @param    ws_class The class of the Web Service to be returned (must have a NAME_SPACE static property)
     * @return    The web service object
     * @exception   Exception if the web service can not be instantiated
     */
    public Object getWebService(String systemID, int port, Class ws_class) throws Exception;

    /**
     * This method creates a webService client to be used to communicate to a system. The web service
     *  of interest MUST have a static field called 'NAME_SPACE'.
     * @param    accessInfo The accessInfo used to connect to the WebService
     * @param    ws_class The class of the Web Service to be returned (must have a NAME_SPACE static property)
     * @return    The web service object
     * @exception   Exception if the web service can not be instantiated
     */
    public Object getWebServiceByWSDL(String accessInfo, Class ws_class) throws Exception;

    /**
     * This method creates a webService client to be used to communicate to a system.
     *  The web service of interest MUST have a static field called 'NAME_SPACE'.
     * @param    systemID The id of th system to be accessed
     * @param    ws_class The class of the Web Service to be returned (must have a NAME_SPACE static property)
     * @param    properties The set of properties to be set to the web service generic proxy. Note that this
     * can be a null value.
     * @return    The web service object
     * @exception   Exception if the web service can not be instantiated
     */
    public Object getWebService(String systemID, Class ws_class, Hashtable properties) throws Exception;

    /**
     * This method creates a webService client to be used to communicate to a system.
     *  The web service of interest MUST have a static field called 'NAME_SPACE'.
     * @param    systemID The id of th system to be accessed
     * @param    port The port which the system listens to
     * @param    ws_class The class of the Web Service to be returned (must have a NAME_SPACE static property)
     * @param    properties The set of properties to be set to the web service generic proxy. Note that this
     * can be a null value.
     * @return    The web service object
     * @exception   Exception if the web service can not be instantiated
     */
    public Object getWebService(String systemID, int port, Class ws_class, Hashtable properties) throws Exception;

    /**
     * This method creates a webService client to be used to communicate to a system.
     *  The web service of interest MUST have a static field called 'NAME_SPACE'.
     * @param    accessInfo The accessInfo used to connect to the WebService
     * @param    ws_class The class of the Web Service to be returned (must have a NAME_SPACE static property)
     * @param    properties The set of properties to be set to the web service generic proxy. Note that this
     * can be a null value.
     * @return    The web service object
     * @exception   Exception if the web service can not be instantiated
     */
    public Object getWebServiceByWSDL(String accessInfo, Class ws_class, Hashtable properties)
            throws Exception;

    /**
     * This method returns an OSGi service for a given managed resource id.<br>
     * This is needed because the default OSGi protocol is pluggable.
     *
     * @param    managedResourceID The CAS managed resource ID
     * @param    serviceClass The qualified name of OSGi service class
     * @return    OSGi service object
     * @exception   Exception if the service can not be instantiated
     */
    public Object getOSGiService(String managedResourceID, Class serviceClass) throws Exception;

    /**
     * This method returns an OSGi service for a given managed resource id and port.<br>
     * This is needed because the default OSGi protocol is pluggable.
     *
     * @param    managedResourceID The CAS managed resource ID
     * @param    port The port which the system listens to
     * @param    serviceClass The qualified name of OSGi service class
     * @return    OSGi service object
     * @exception   Exception if the service can not be instantiated
     */
    public Object getOSGiService(String managedResourceID, int port, Class serviceClass) throws Exception;

    /**
     * This method retrieves a DeployerClient connected to the specified port on the specified agentID.
     *
     * @param    agentID The agent ID
     * @param    port The port which the system listens to
     * @return    DeployerClient object
     * @exception   Exception
     */
    public DeployerClient getDeployerClient(String agentID, int port) throws Exception;

    /**
     * This method gets an OSGiSocket to the remote OSGi framework on the specified CAS managed resource.
     *
     * @param    managedResourceID The CAS managed resource ID
     * @param    serviceName The qualified name of the OSGi service class
     * @return    The Socket for communicating with the OSGi service
     * @exception   IOException
     */
    public Socket getOSGiSocket(String managedResourceID, String serviceName)
           throws IOException;

    /**
     * This method gets an OSGiSocket to the remote OSGi framework on the specified IP address and port.
     *
     * @param    ipAddress The IP address
     * @param    port The port which the system listens to
     * @param    serviceName The qualified name of the OSGi service class
     * @return    The Socket for communicating with the OSGi service
     * @exception   IOException
     */
    public Socket getOSGiSocket(String ipAddress, int port, String serviceName)
           throws IOException;

    /**
     * This method gets an SSLSocketFactory to the remote OSGi framework on the specified CAS managed resource.
     *
     * @param    managedResourceID The CAS managed resource ID
     * @return    The SSLSocketFactory for communicating securely with the OSGi service
     * @exception   IOException
     */
    public SSLSocketFactory getSSLSocketFactory(String managedResourceID)
            throws IOException;

    /**
     * This method gets an SSLSocketFactory to the remote OSGi framework on the specified IP address and port.
     *
     * @param    ipAddress The IP address
     * @param    port The port which the system listens to
     * @return    The SSLSocketFactory for communicating securely with the OSGi service
     * @exception   IOException
     */
    public SSLSocketFactory getSSLSocketFactory(String ipAddress, int port)
            throws IOException;
    /**
     * This method changes the AgentManager's registration password.
     * @param orsId The ORS Managed Resource ID
     * @param password new password
     * @return The operation result.
     */
    public int changeAMRegPassword(String orsId, String password);
    /**
     * This method changes the AgentManager's address, repository name and username.
     * @param orsId The ORS Managed Resource name
     * @param ip  ip address
     * @param repository new or old repository
     * @param username new or old username
     * @return The operation result.
     */
    public int changeAMInfo(String orsId, String ip, String repository, String username);
}
