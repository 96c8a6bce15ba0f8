/*
 * Holds constants shared by server-side and client-side code: service-location type strings and a
 * CIM namespace, result codes 0 to 3 for adding a system, agent type codes 3 to 5 with matching
 * label strings, and fully qualified access point class names.
 */
package com.syrerio.twg.tier;

/**
 * TieredManagedObjectConstants is used to define statics
 * used for both server side processing and client side viewing.
 */

public class TieredManagedObjectConstants
{
	/**
	 * The private constructor keeps this class from being instantiated; only its static fields are
	 * used.
	 */
	private TieredManagedObjectConstants()
	{
	}

	public static final String CIMOM_SERVICE_TYPE = "service:management-software.IBM:director-agent";
	public static final String CIMOM_NAME_SPACE = "root/ibmsd";

	public static final String CAS_SERVICE_TYPE = "service:management-software.IBM:usma";

	public static final byte ADD_SUCCESS = 0;
	public static final byte INVALID_ADDRESS = 1;
	public static final byte ALREADY_EXISTS = 2;
	public static final byte NO_PROTOCOLS = 3;

//Used to identify the agent type
	public static final int AGENT_TYPE_AGENTLESS = 3;
	/**
	 * The agent type codes pair by position with the AGENT_TYPE_*_STR labels below.
	 */
	public static final int AGENT_TYPE_CORE = 4;
	public static final int AGENT_TYPE_RICH = 5;

	public static final String AGENT_TYPE_AGENTLESS_STR = "Agentless";
	public static final String AGENT_TYPE_CORE_STR = "Core_Services";
	public static final String AGENT_TYPE_RICH_STR = "Rich_Agent";

	/**
	 * The access point classes are named by string, so no compile-time link to those classes is
	 * needed.
	 */
	public static final String ACCESSCLASS_SSH = "com.ibm.usmi.systems.accesspoint.ssh.sshsap";
	public static final String ACCESSCLASS_DCOM = "com.ibm.usmi.systems.accesspoint.windows.windowssap";
	public static final String ACCESSCLASS_CIM = "com.ibm.usmi.systems.accesspoint.cim.cimsap";
	public static final String ACCESSCLASS_CAS = "com.ibm.usmi.systems.accesspoint.cas.cassap";
}
