package com.ibm.usmi.services.localsystem;

import com.ibm.sysmgmt.utils.GlobalizedMessage;
import com.ibm.usmi.services.manageableendpoint.IManageableEndpoint;

import java.util.List;

/**
 * Interface for the LocalSystemService class
 */
public interface ILocalSystemService 
{
    
    public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Northwind Systems\n\n(C) Copyright Northwind Systems 2008, 2010 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nNorthwind Systems.\n\n\n";
    /**
     * The service is identified by the interface's fully qualified class name, so renaming or
     * moving the interface changes the lookup key.
     */
    public static final String SERVICE_NAME = ILocalSystemService.class.getName();
    
    // Constants for setting/getting vertical capacity.
    public static final int HASCAPACITY = -1;
    /**
     * Capacity codes rise with pressure: HASCAPACITY is -1 and CRITICALCAPACITY is 2. A caller can
     * compare with ">= ATCAPACITY" to mean "no spare capacity". Keep this order if values are
     * added.
     */
    public static final int ATCAPACITY = 0;
    public static final int OVERCAPACITY = 1;
    public static final int CRITICALCAPACITY = 2;
    
    // Resource types
    public static final int COMPUTE = 1;
    /**
     * Resource type codes start at 1, so 0 is not a valid resource_type for
     * getAutotuningResourceUsage.
     */
    public static final int NETWORK = 2;
    public static final int LOCALDISK = 3;
    public static final int DATABASE = 4;
    
    /**
     * Get the object id of the ManageableEndpoint that represents this system.
     * 
     * @return The object id of the ManageableEndpoint that represents this system.
     */
    public long getEndpointID();
    
    /**
     * Get the ManageableEndpoint that represents this system.
     * 
     * @return The ManageableEndpoint that represents this system.
     */
    public IManageableEndpoint getEndpoint();
    
    /**
     * Get the primary IP address of this system
     * @return The primary IP address of this system
     */
    public String getPrimaryIPAddress();
    
    /**
     * Get a list of all the IP addresses of this system
     * @return A list of all the IP addresses of this system
     */
    public List<String> getIPAddresses();
    
    /**
     * Get a list of all the MAC addresses of this system
     * @return A list of all the MAC addresses of this system
     */    
    public List<String> getMacAddresses();    
    
    /**
     * Register an ILocalStartupListener to get notifications when the local server starts. 
     * 
     * @param listener The ILocalStartupListener that will listen for notifications that the
     *  server is starting up.
     */
    public void registerStartupListener(ILocalStartupListener listener);
    
    /**
     * Remove an ILocalStartupListener that has been previoulsy registered.
     * 
     * @param listener The ILocalStartupListener that is currently registered.
     */
    public void removeStartupListener(ILocalStartupListener listener);

    /**
     * Notify the listeners that the local server has started.
     * 
     * This should only be used by the LocalSystemService objects and is not intended
     * for use by Manager developers
     * @param serverState The state of the local server.
     */
    public void notifyStartupListener(ServerState serverState);
    
    /**
     * Return true if this is an USMI upgrade.
     * 
     * @return true if this is an USMI upgrade.
     */
    public boolean isUpgrade();
    
    /**
     * Return the version of USMI that was installed.
     * 
     * @return The version of USMI that was installed.
     */
    public String getPreviousProductVersion();
    
    /**
     * Return the version of USMI that is now installed.
     * 
     * @return The version of USMI that is now installed.
     */
    public String getCurrentProductVersion();
    
    /**
     * Get the server startup state of the local server.  Note that if the
     * MS has not yet started, this value will change when the MS has started
     * and the startup state listeners have been notified. 
     * 
     * @return The server startup state of the local server.
     */
    public ServerState getServerStartupState();
 
    
    /**
     * Get the ManageableEndpoint for the local server.
     * 
     * This is equivalent to getEndpoint() if the server is a managed server.
     * If the server is the local management server it returns the 
     * ManageableEndpoint object for the local server.  This implementation
     * is provided to enable management tasks on the management sever
     * and is not recommended in other cases.
     * 
     * @return The ManageableEndpoint object for the local server.
     */
    public IManageableEndpoint getLocalServerMEP();


    /**
     * Access the local health service.
     * 
     * @return The local health service.
     */
    public ILocalHealthService getLocalHealthService();
    
    
    /**
     * Get recommendations guiding the user to take actions on a system to make it operate 
     * more efficiently for given tasks. Recommendations can be per system type or resource (cpu, memory ...)
     * 
     * @return List<GlobalizedMessage> a list of recommedations for possible actions that can be taken
     * on a system to improve system operation.
     */
    public List<GlobalizedMessage> getRecommendations();
    
    /**
     * Enables the hierarchical management on the local system. 
	 * This API should be used on a system where a manager
	 * is hosted.
     */
    public void enableHierarchicalManagement();
    
    /**
     * Returns the status of hierarchical management on the local system.
     * 
     * @return true if hierarchical management is enabled. False otherwise.
     */
    public boolean isHierarchicalManagementEnabled();
    
    /**
     * Disables the hierarchical management on the local system. This API
     * should be used on a system where the manager
     * is hosted.
     */
    public void disableHierarchicalManagement();

    /**
    * Get the resource usage of a system based on its vertical capacity value. 
    * Vertical capacity is the capacity of the current system reported as a 
    * percent of the maximum supported capacity of the system in the cloud. 
    * <br>
    * For an autotuned compute node , a capacity value of 70% will mean that utilization of 
    * CPU and memory resources on the system must be scaled up to at least 70% of the 
    * total system resource capacity.
    * <br>
    * For a database node, a capacity value of 62% may mean that the database resources on the 
    * system must be scaled out to additional systems.
    * <br>
    * The vertical capacity of a system does not consider any resources on the network (switch/
    * router) or storage (disk) to which the system is connected .
    * <p>
    * The <code>resource_type</code> parameter value will be one of the following : <br>
    * COMPUTE, NETWORK, LOCALDISK, DATABASE
    * 
    * The <code>return</code> value will be one of the following : <br>
    * HASCAPACITY = -1 <br>
    * ATCAPACITY = 0 <br>
    * OVERCAPACITY = 1 <br>
    * CRITICALCAPACITY = 2;<br>
    * 
    * @param resource_type  Resource type for vertical scaling 
    * @return capacity value of the system
    */
    public abstract int getAutotuningResourceUsage(int resource_type);

}
