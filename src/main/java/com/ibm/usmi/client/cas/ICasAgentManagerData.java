package com.ibm.usmi.client.cas;

import java.util.List;

/**
 * 
 * This is an interface for CAS client to use.  It is used for retriving all the required information
 * for a give Agent Manager from callers that uses CASClient class.
 * 
 */
public interface ICasAgentManagerData {
	
	/**
	 * Returns the name of the Agent Manager
	 * @return
	 */
	public String getName() ;		
	/**
	 * Returns IP address associated with the Agent Manager.  
     * @return IP address of the Agent Manager
     * 
	 */
	public String getIPAddress() ;
	/**
	 * CAS version supported by the agent manager.
	 * @return
	 */
	public String getCASVersion() ;
	
	/**
	 * Specify if the Agent Manager is default or non-default 
	 * @return true for default Agent Manager else false.
	 */
	public boolean isDefault();
	
	/**
	 * Returns UserName needed to register the Agent Manager.
	 * @return
	 */
	public String getAgentManagerUserName() ;
	
	/**
	 * Returns Password needed to register the Agent Manager.
	 * @return
	 */
	public String getAgentManagerPassword() ;
	
	/**
	 * Returns Password needed to register an agent to the specified Agent Manager.
	 * @return
	 */
	public String getAgentManagerRegistrationPassword();
	
	/**
	 * Returns Port Number needed to register the Agent Manager.
	 * @return
	 */
	public int getAgentManagerPort() ;
	
	/**
	 * Returns Port Number needed to create shared secret (registration port) with the Agent.
	 * @return
	 */
	public int getAgentManagerRegistrationPort() ;
	
	/**
	 * Returns a list of IP addresses on this managed system
	 * @return
	 */
	public List<String> getIPAddresses();
	
	/**
	 * Returns <code>true</code> if the agent manager is embedded
	 * and <code>false</code> otherwise
	 * 
	 * @return a boolean
	 */
	public boolean isEmbedded();
}
