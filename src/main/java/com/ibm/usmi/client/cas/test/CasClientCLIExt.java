/*
 * Command-line handlers that drive a CAS client from a shell. Each public method takes the parsed
 * argument array and the output writers. Most methods check the argument count, then fetch the
 * client (or the remote session service) from TestCasClientPlugin on every call, run one operation
 * and write the outcome to out. The methods share no instance state and can run in any order. Most
 * return 0 for success, 8 for a syntax error and 125 for a failed or throwing call; help and
 * testCopyFile use their own codes. Agent-manager commands go through ICasClient directly, while
 * the testCoreAgent, command and file methods first get a typed web-service proxy for one agent
 * host and port.
 */
package com.ibm.usmi.client.cas.test;

import com.ibm.sysmgmt.utils.Copyright;
import com.ibm.sysmgmt.utils.PropertyHintList;
import com.ibm.tivoli.tpm.osgi.service.CopyFileLdoService;
import com.ibm.tivoli.tpm.osgi.service.ExecuteLocalCommandService;
import com.ibm.tivoli.tpm.osgi.service.OutputHolder;
import com.ibm.usmi.agent.coreagent.ICoreAgent;
import com.ibm.usmi.client.cas.ICasAgentManagerData;
import com.ibm.usmi.client.cas.ICasClient;
import com.ibm.usmi.client.cas.remoteaccess.IRemoteSessionService;
import com.ibm.usmi.client.cas.wsproxy.PooledWSProxy;
import com.ibm.usmi.services.cli.ICLI;
import com.syrerio.agentmgr.resources.Agent;

import java.io.Reader;
import java.io.Writer;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;

/**
 * <p>CLI commands for the test CAS client
 * </p>
 * 
 */
@Copyright("(C) Copyright Example Corp.")
public class CasClientCLIExt implements ICLI {


	/**
	 * Writes usage lines for addAgentManager, addAgent and testCoreAgentGetName only, and returns
	 * 1 rather than 0 as the command status.
	 */
	public int help(Locale locale, String[] args, String[] fileBuffers,
			Writer out, Writer err, Reader stdin) throws Exception {
		
		out.write("CAS Client Services Test CLI Syntax\n");
		out.write("\taddAgentManager <Agent Manager Host> , <AM User> , <AM Password>\n");
		out.write("\taddAgentManager <Agent Manager Host> , <AM User> , <AM Password>, <Agent Registration Password> <Catalogue service port>\n");
		out.write("\taddAgent <Agent Host/IP>, <Agent Port>, <Agent Manager Host>\n");
		out.write("\ttestCoreAgentGetName <Agent Host/IP>, <Agent Port> \n");
		
		return 1;
	}

	/**
	 * Add a new agent manager, into CAS
	 */
	public int addAgentManager(Locale locale, String[] args,
			String[] fileBuffers, Writer out, Writer err, Reader stdin)
			throws Exception {
		
		// These defaults hold when the optional fourth and fifth arguments are absent; the length
		// checks below overwrite them only when those arguments exist.
		String regpassword = "usmi";
		String catport = "9513";
		String syntax = 
			"Syntax: addAgentManager <Agent Manager Host> , <AM User> , <AM Password>, <Agent Registration Password>, <Catalogue service port>\n";
		// The syntax line is written before validation, so it appears on successful runs as well.
		out.write(syntax);
		// Host, user and password are mandatory; with fewer than three arguments nothing is sent
		// to the client and 8 is returned.
		if( args.length < 3)
		{
			out.write("Invalid syntax\n");
			out.write("Add a new Agent Manager\n");
			out.write(syntax);
			out.flush();
			return 8;
		}
		if( args.length < 4 )
		{
			regpassword = "usmi";
			out.write("Using default registration password : usmi\n");
		}
		
		if( args.length < 5	)
		{
			catport = "9513";
			out.write("Using default catalogue port : 9513\n");
		}
		
		// Example: four arguments keep catport at 9513 but take args[3] as the registration
		// password; five arguments override both, and any extra arguments are ignored.
		if( args.length > 3 )
			regpassword = args[3];
		
		if( args.length > 4 )
			catport = args[4];
		
		String am = args[0];
		String amUser = args[1];
		String amPass = args[2];
		try		
		{
			ICasClient casClient = TestCasClientPlugin.getCasClient();
			// The trailing true is passed unchanged to the client, and the integer result alone
			// selects the message below.
			int returnCode = casClient.addAgentManager(am, amUser, amPass, regpassword, catport, true);
				
			if( returnCode == 0 ) {
				out.write("Added new Agent Manager with ID: " + am);
				return 0;
			}					
					
			  
			// Codes 1 to 6 map to specific failure messages. Any other non-zero code writes
			// nothing, and every non-zero code leaves the switch and reaches the final return 125.
			switch( returnCode )
			{
				case 1 : 
					out.write("Add agent manager failed : invalid ip address passed");					
					break;
				case 2 : 
					out.write("Add agent manager failed : Agent manager already exist");					
					break;
				case 3 : 
					out.write("Add agent manager failed : Invalid repository");					
					break;
				case 4 :
					out.write("Add agent manager failed : Communication error");					
					break;
				case 5 : 
					out.write("Add agent manager failed : Registration error");					
					break;
				case 6 : 
					out.write("Add agent manager failed : Agent manager error");					
					break;
								
			 }
		} 
		catch (Exception e) 
		{
			// printStackTrace writes to the process's standard error stream, not to the err writer
			// passed in.
			e.printStackTrace();
			out.write("Failed to add Agent Manager: " + am);
			return 125;
		}
		
		return 125;
	}
	
	public int recoverAgentManager (Locale locale, String[] args,
			String[] fileBuffers, Writer out, Writer err, Reader stdin)
			throws Exception {
			
			// Accepts a manager ID and an optional force flag; any other argument count returns 8
			// before the client is touched.
			if( args.length != 1 && args.length != 2 ) 
			{
				out.write("Invalid syntax\n");
				out.write("Recover a Agent Manager\n");
				out.write("Syntax: recoverAgentManager <Agent Manager ID>\n");
				out.write("Syntax: recoverAgentManager <Agent Manager ID> -f|--force\n");
				out.flush();
				return 8;
			}
			
			boolean forcedelete = false;
			String amID = args[0];
			if ( args.length == 2 ){
				String arg = args[1];
				// A second argument other than -f or --force is accepted silently and leaves
				// forcedelete false, so the call runs unforced.
				if( arg.equalsIgnoreCase("--force") || arg.equalsIgnoreCase("-f")){
					forcedelete = true;
				}
			}
			try 
			{
				ICasClient casClient = TestCasClientPlugin.getCasClient();
				int result = casClient.recoverAgentManager(amID, forcedelete);
				// Result 1 means existing config files blocked recovery without force, 2 means the
				// ID was not found, and both return 125.
				switch ( result ) {
					case 0:
						out.write("Recovered Agent Manager with ID: " + amID);
						return 0;
					case 1:
						out.write("The config files exsit, canceled to recover the Agent Manager with ID: " + amID
								+ ", please use -f|--force option if you really want to do");
						return 125;
					case 2:
						out.write("Not found Agent Manager with ID: " + amID);
						return 125;
					// Unknown codes write a generic failure and fall out of the switch to the
					// final return 125.
					default:
						out.write("Failed to recover Agent Manager: " + amID);
				}
			} catch (Exception e1) 
			{
				e1.printStackTrace();
				out.write("Failed to recover Agent Manager: " + amID);
				return 125;
			}
			
			return 125;
		
	}
	
	public int removeAgentManager( Locale locale, String[] args,
			String[] fileBuffers, Writer out, Writer err, Reader stdin)
			throws Exception {

		// Argument handling matches recoverAgentManager, including the silent acceptance of an
		// unrecognised second argument.
		if( args.length != 1 && args.length != 2 ) {
			
			out.write("Invalid syntax\n");
			out.write("Remove a Agent Manager\n");
			out.write("Syntax: removeAgentManager <Agent Manager ID>\n");
			out.write("Syntax: removeAgentManager <Agent Manager ID> -f|--force\n");
			out.flush();
			return 8;
		}
		
		boolean forcedelete = false;
		String amID = args[0];
		if ( args.length == 2 ){
			String arg = args[1];
			if( arg.equalsIgnoreCase("--force") || arg.equalsIgnoreCase("-f")){
				forcedelete = true;
			}
		}		
		try 
		{
			ICasClient casClient = TestCasClientPlugin.getCasClient();
			int result = casClient.removeAgentManager(amID, forcedelete);
			// Result 1 reports that the default manager cannot be deleted and 2 reports an unknown
			// ID; only 0 returns success.
			switch ( result ) {
				case 0:
					out.write("Deleted Agent Manager with ID: " + amID);
					return 0;
				case 1:
					out.write("Unable to Delete Default Agent Manager with ID: " + amID);
					return 125;
				case 2:
					out.write("Not found Agent Manager with ID: " + amID);
					return 125;
				default:
					out.write("Failed to delete Agent Manager: " + amID);
			}
		} catch (Exception e1) 
		{
			e1.printStackTrace();
			out.write("Failed to delete Agent Manager: " + amID);
			return 125;
		}
		
		return 125;
	}
	
	public int getAgentManagers( Locale locale, String[] args,
			String[] fileBuffers, Writer out, Writer err, Reader stdin)
			throws Exception {

		// args is ignored. A null list throws inside the try and is reported as a failure with
		// 125.
		try 
		{
			ICasClient casClient = TestCasClientPlugin.getCasClient();
			List<ICasAgentManagerData> ams = casClient.getAgentManagersWithData();
			// An empty list writes a notice and then falls through to return 125, so only a
			// non-empty list returns 0.
			if (ams.size() == 0) {
				out.write("No Agent managers added yet.");
			} else {
				for(int i = 0; i < ams.size(); i++){
					ICasAgentManagerData amdata = ams.get(i);
					out.write("\n*******************************************");
					out.write("\nAgent manager id/name : "+amdata.getName());
					out.write("\nAgent manager versoin : "+amdata.getCASVersion());
					out.write("\nAgent manager ip      : "+amdata.getIPAddress());
					out.write("\nIs this default?      : "+amdata.isDefault());
					out.write("\nAgent Manager userid   : "+amdata.getAgentManagerUserName());
					out.write("\nAgent Manager port     : "+amdata.getAgentManagerPort());
					// Each manager's address list is flattened into one line by the helper below.
					out.write("\nAgent Manager ipaddress list: "+convertAMIPaddressListToString(amdata.getIPAddresses()));
					out.write("\nIs this Embedded: "+amdata.isEmbedded());
					out.write("\n*******************************************\n");
				}
				return 0;
			}
			
		} catch (Exception e1) 
		{
			e1.printStackTrace();
			out.write("Failed to get Agent Managers");
			return 125;
		}
		
		return 125;
	}
	
	/**
	 * Appends a separator after every entry, so ["a", "b"] gives "a, b, " and an empty list gives
	 * an empty string.
	 */
	private String convertAMIPaddressListToString(List<String> ipaddressList) {
		StringBuilder ipaddressListStr = new StringBuilder();
		for( String ipaddress : ipaddressList) {
			ipaddressListStr.append(ipaddress).append(", ");
		}
		return ipaddressListStr.toString();
	}

	public int getDefaultAgentManager( Locale locale, String[] args,
			String[] fileBuffers, Writer out, Writer err, Reader stdin)
			throws Exception {

		// Takes no arguments at all; any argument returns 8.
		if( args.length != 0 ) {
			
			out.write("Invalid syntax\n");
			out.write("Get default Agent Manager information\n");
			out.write("Syntax: getDefaultAgentManager\n");
			out.flush();
			return 8;
		}
		
		try 
		{
			ICasClient casClient = TestCasClientPlugin.getCasClient();
			String amID = casClient.getDefaultAgentManager();
			// The returned ID is written as is; a null ID prints as the text null and still
			// returns 0.
			out.write("Default Agent Manager is: " + amID);
			return 0;
		} catch (Exception e1) 
		{
			e1.printStackTrace();
			out.write("Failed to get Default Agent Manager");
			return 125;
		}
		
	}
	
	public int setDefaultAgentManager( Locale locale, String[] args,
				String[] fileBuffers, Writer out, Writer err, Reader stdin)
				throws Exception {
		
		// Needs exactly one manager ID. Success is assumed whenever setDefaultAgentManager does
		// not throw.
		if( args.length != 1 ) {
			
			out.write("Invalid syntax\n");
			out.write("Set default Agent Manager\n");
			out.write("Syntax: setDefaultAgentManager <Agent Manager ID>\n");
			out.flush();
			return 8;
		}
		
		String amID = args[0];
		try 
		{
			ICasClient casClient = TestCasClientPlugin.getCasClient();
			casClient.setDefaultAgentManager(amID);
			out.write("Set Default Agent Manager : " + amID);
			return 0;
		} catch (Exception e1) 
		{
			e1.printStackTrace();
			out.write("Failed to set Default Agent Manager");
			return 125;
		}
		
	}

	public int getAgentManagerByAgentIPPort( Locale locale, String[] args,
			String[] fileBuffers, Writer out, Writer err, Reader stdin)
			throws Exception {

		if( args.length != 2 ) {
			
			out.write("Invalid syntax\n");
			out.write("Get agent manager by agent ip and port\n");
			out.write("Syntax: getAgentManagerByAgentAccessInfo <Agent ip> <Agent port>\n");
			out.flush();
			return 8;
		}
		
		String ip = args[0];
		// The port is parsed before the try, so a non-numeric port throws NumberFormatException
		// out of the method instead of returning 125.
		int port = new Integer(args[1]);
		try 
		{
			ICasClient casClient = TestCasClientPlugin.getCasClient();
			// The lookup result is discarded; 0 here only means the call completed without
			// throwing.
			casClient.getAgentManagerByAgentIPPort(ip, port );
			out.write("Get agent manager by agent ip port: " + ip + " " + port);
			return 0;
		} catch (Exception e1) 
		{
			e1.printStackTrace();
			out.write("Failed to get agent manager by ip port : " + ip + " " + port );
			return 125;
		}
		
	}
	
	public int getAgentManagerByAgentAccessInfo( Locale locale, String[] args,
			String[] fileBuffers, Writer out, Writer err, Reader stdin)
			throws Exception {

		if( args.length != 1 ) {
			
			out.write("Invalid syntax\n");
			out.write("Get agent manager by agent accessinfo\n");
			out.write("Syntax: getAgentManagerByAgentAccessInfo <Agent access info>\n");
			out.flush();
			return 8;
		}
		
		String accessInfo = args[0];
		try 
		{
			ICasClient casClient = TestCasClientPlugin.getCasClient();
			// The returned manager is not written out; the return code reflects only whether the
			// call threw.
			casClient.getAgentManagerByAgentAccessInfo(accessInfo);
			out.write("Deleted Agent Manager credentials with ID: " + accessInfo);
			return 0;
		} catch (Exception e1) 
		{
			e1.printStackTrace();
			out.write("Failed to get agent manager by agent access info : " + accessInfo);
			return 125;
		}
		
	}
	
	/**
	 * Add a new agent to an agent manager in CAS
	 */
	public int addAgent(Locale locale, String[] args,
			String[] fileBuffers, Writer out, Writer err, Reader stdin)
			throws Exception {

		// Requires agent host, port and manager ID in that order.
		if( args.length != 3 ) {
			
			out.write("Invalid syntax\n");
			out.write("Add a new Agent Manager\n");
			out.write("Syntax: addAgent <Agent Host/IP>, <Agent Port>, <Agent Manager Host>\n");
			out.flush();
			return 8;
		}
		
		String agent = args[0];
		// Integer.valueOf runs outside the try, so a non-numeric port escapes as
		// NumberFormatException rather than giving 125.
		int agentPort = Integer.valueOf(args[1]);
		String amID = args[2];
		try 
		{
			ICasClient casClient = TestCasClientPlugin.getCasClient();
			casClient.addAgent(agent, agentPort, amID);
			out.write("Added new Agent with ID: " + agent);
			return 0;
		} catch (Exception e1) 
		{
			e1.printStackTrace();
			out.write("Failed to add Agent: " + agent);
			return 125;
		}
		
	}
	
	public int removeAgent( Locale locale, String[] args,
			String[] fileBuffers, Writer out, Writer err, Reader stdin)
			throws Exception {

		if( args.length != 1 ) {
			
			out.write("Invalid syntax\n");
			out.write("Remove an already managed Agent\n");
			out.write("Syntax: removeAgent <Agent access info>\n");
			out.flush();
			return 8;
		}
		
		// The agent is identified by its access-info string alone; 0 is returned when removeAgent
		// does not throw.
		String accessInfo = args[0];
		try 
		{
			ICasClient casClient = TestCasClientPlugin.getCasClient();
			casClient.removeAgent(accessInfo);
			out.write("Agent Removed: " + accessInfo);
			return 0;
		} catch (Exception e1) 
		{
			e1.printStackTrace();
			out.write("Failed to remove Agent: ");
			return 125;
		}
		
	}
	
	public int getAgents( Locale locale, String[] args,
			String[] fileBuffers, Writer out, Writer err, Reader stdin)
			throws Exception {

		if( args.length != 1 ) {
			
			out.write("Invalid syntax\n");
			out.write("Get Agents by Agent Manager ID\n");
			out.write("Syntax: getAgents <Agent Manager ID>\n");
			out.flush();
			return 8;
		}
		
		String amID = args[0];
		try 
		{
			ICasClient casClient = TestCasClientPlugin.getCasClient();
			// Each element of the raw list is written through its toString, one per line. An empty
			// list writes nothing and still returns 0.
			List agents = casClient.getAgents(amID);
			for(int i = 0; i < agents.size(); i++) {
				out.write("Agent: " + agents.get(i) + "\n");
			}
			return 0;
		} catch (Exception e1) 
		{
			e1.printStackTrace();
			out.write("Failed to add Agent: ");
			return 125;
		}		
	}
	
	public int queryAgents ( Locale locale, String[] args,
			String[] fileBuffers, Writer out, Writer err, Reader stdin)
			throws Exception {
		
		// Alias that forwards its arguments unchanged, so it shares queryAllAgents' no-argument
		// rule and return codes.
		return queryAllAgents(locale, args, fileBuffers, out, err, stdin);
	}
	
	public int queryAllAgents( Locale locale, String[] args,
			String[] fileBuffers, Writer out, Writer err, Reader stdin)
			throws Exception {

		if( args.length != 0 ) {
			
			out.write("Invalid syntax\n");
			out.write("Query an Agent Manager for all of its agents\n");
			out.write("Syntax: queryAllAgents \n");
			out.flush();
			return 8;
		}
		
		try 
		{
			ICasClient casClient = TestCasClientPlugin.getCasClient();
			// Both filter arguments are null. A null or empty result writes a notice and still
			// returns 0.
			List<Agent> agents = casClient.queryAllAgents(null, null);
			if( agents == null || agents.size() <= 0)
			{
				out.write("No agents were found");
			}
			else {
				Iterator i = agents.iterator();
				while( i.hasNext() )
				{
					Agent agent = (Agent)i.next();
					// Agents are written back to back with no separator between entries.
					out.write("Agent " + agent.toString());
				}
			}
			return 0;
		} catch (Exception e1) 
		{
			e1.printStackTrace();
			// Failures write nothing to out, only the stack trace, and return 125.
			return 125;
		}		
	}

	public int queryAgentLocation(Locale locale, String[] args,
			String[] fileBuffers, Writer out, Writer err, Reader stdin)
			throws Exception {

		if( args.length != 1 ) {

			out.write("Invalid syntax\n");
			out.write("Query an Agent location\n");
			out.write("Syntax: queryAgentLocation <Agent IP>\n");
			out.flush();
			return 8;
		}

		String agentIP = args[0];
		try	{
			ICasClient casClient = TestCasClientPlugin.getCasClient();
			// A null directory prints as the text null and still counts as success.
			String location = casClient.getAgentDirectory( agentIP ) ;
			out.write("Location of this agent installation is : " + location);
			return 0;
		} catch (Exception e1)	{
			e1.printStackTrace();
			return 125;
		}
	}

	public int queryAllAgentsByAM( Locale locale, String[] args,
			String[] fileBuffers, Writer out, Writer err, Reader stdin)
			throws Exception {

		if( args.length != 1 ) {
			
			out.write("Invalid syntax\n");
			out.write("Query an Agent Manager for all of its agents\n");
			out.write("Syntax: queryAllAgentsByAM <Agent Manager ID>\n");
			out.flush();
			return 8;
		}
		
		String amID = args[0];
		try 
		{
			ICasClient casClient = TestCasClientPlugin.getCasClient();
			// Same flow as queryAllAgents, narrowed to the one manager ID given.
			List<Agent> agents = casClient.queryAllAgentsByAM(amID, null, null);
			if( agents == null || agents.size() <= 0)
			{
				out.write("No agents for that Agent Manager were found");
			}
			else {
				Iterator i = agents.iterator();
				while( i.hasNext() )
				{
					Agent agent = (Agent)i.next();
					out.write("Agent " + agent.toString());
				}
			}
			return 0;
		} catch (Exception e1) 
		{
			e1.printStackTrace();
			return 125;
		}		
	}
	
	
	public int queryAgentsByIPAddress( Locale locale, String[] args,
			String[] fileBuffers, Writer out, Writer err, Reader stdin)
			throws Exception {
		
		if( args.length != 1 ) {
			out.write("Invalid syntax\n");
			out.write("Queries all Agent Managers for the agent represented by the IP address\n");
			out.write("Syntax: queryAgentsByIPAddress <ip> \n");
			out.write("\tip - the IP address of the agent \n");
			out.flush();
			return 8;
		}
		
		String ip = args[0];
		try {
			// The argument is resolved only to validate it, and the result is discarded. A host
			// name that resolves also passes; input that cannot be resolved returns 8 like a
			// syntax error.
			InetAddress.getByName(ip);
		}
		catch (UnknownHostException e) {			
			out.write("\nIP Address is invalid");
			return 8;
		}
		
		// The client takes an array, so the single address is wrapped in a one-element array.
		String [] ips = new String[1];
		ips[0] = ip;

		
		try 
		{
			ICasClient casClient = TestCasClientPlugin.getCasClient();
			List<Agent> agents = casClient.queryAgentsByIPAddress(ips, null);
			if( agents == null || agents.size() <= 0)
			{
				out.write("No agents were found");
			}
			else {
				Iterator i = agents.iterator();
				while( i.hasNext() )
				{
					Agent agent = (Agent)i.next();
					out.write("Agent " + agent.toString());
				}
			}
			return 0;
		} catch (Exception e1) 
		{
			e1.printStackTrace();
			return 125;
		}		
	}
	
	public int queryAgentsByIPAddressByAM( Locale locale, String[] args,
			String[] fileBuffers, Writer out, Writer err, Reader stdin)
			throws Exception {
		
		if( args.length != 2 ) {
			out.write("Invalid syntax\n");
			out.write("Queries the specified Agent Manager for the agents represented by the IP addresses\n");
			out.write("Syntax: queryAgentsByIPAddressByAM <comma-delimited list of IP Addresses to query> <Agent Manager ID>\n");
			out.flush();
			return 8;
		}
		
		// StringTokenizer skips empty fields and keeps surrounding spaces, so "a,,b" gives two
		// entries and "a, b" gives "a" and " b". countTokens sizes the array exactly before the
		// loop fills it.
		StringTokenizer t = new StringTokenizer(args[0], ",");
		String [] ips = new String[t.countTokens()];
		int count = 0;
		while( t.hasMoreElements() )
		{
			ips[count] = t.nextToken();
			count++;
		}
		// The manager ID is the second argument, after the address list.
		String id = args[1];
		
		try 
		{
			ICasClient casClient = TestCasClientPlugin.getCasClient();
			List<Agent> agents = casClient.queryAgentsByIPAddressByAM(id, ips, null);
			if( agents == null || agents.size() <= 0)
			{
				out.write("No agents were found");
			}
			else {
				Iterator i = agents.iterator();
				while( i.hasNext() )
				{
					Agent agent = (Agent)i.next();
					out.write("Agent " + agent.toString());
				}
			}
			return 0;
		} catch (Exception e1) 
		{
			e1.printStackTrace();
			return 125;
		}		
	}
	
	public int hasValidCredentials( Locale locale, String[] args,
			String[] fileBuffers, Writer out, Writer err, Reader stdin)
			throws Exception {

		if( args.length != 1 ) {
			
			out.write("Invalid syntax\n");
			out.write("Has valid credentials?\n");
			out.write("Syntax: hasValidCredentials <Agent Manager ID>\n");
			out.flush();
			return 8;
		}
		
		String amID = args[0];
		try 
		{
			ICasClient casClient = TestCasClientPlugin.getCasClient();
			// A false result still returns 0, because only an exception counts as failure.
			boolean result = casClient.hasValidCredentials(amID);
			out.write("Has valid credentials with ID: " + amID + " : " + result);
			return 0;
		} catch (Exception e1) 
		{
			e1.printStackTrace();
			out.write("Failed to get has valid credential for : " + amID);
			return 125;
		}
		
	}

	
	public int renewCRL( Locale locale, String[] args,
			String[] fileBuffers, Writer out, Writer err, Reader stdin)
			throws Exception {

		if( args.length != 1 ) {
			
			out.write("Invalid syntax\n");
			out.write("Renew Agent Manager CRL\n");
			out.write("Syntax: renewCRL <Agent Manager ID>\n");
			out.flush();
			return 8;
		}
		
		String amID = args[0];
		try 
		{
			ICasClient casClient = TestCasClientPlugin.getCasClient();
			// Single-ID operation: 0 when renewCRL returns without throwing, 125 otherwise.
			casClient.renewCRL(amID);
			out.write("Renew Agent Manager CRL with ID: " + amID);
			return 0;
		} catch (Exception e1) 
		{
			e1.printStackTrace();
			out.write("Failed to renew Agent Manager CRL : " + amID);
			return 125;
		}
		
	}
	
	
	public int renewAgentManagerCredentials( Locale locale, String[] args,
			String[] fileBuffers, Writer out, Writer err, Reader stdin)
			throws Exception {

		if( args.length != 1 ) {
			
			out.write("Invalid syntax\n");
			out.write("Renew Agent Manager credentials\n");
			out.write("Syntax: renewAgentManagerCredentials <Agent Manager ID>\n");
			out.flush();
			return 8;
		}
		
		String amID = args[0];
		try 
		{
			ICasClient casClient = TestCasClientPlugin.getCasClient();
			// Same pattern as renewCRL: the only failure signal is an exception from the client.
			casClient.renewAgentManagerCredentials(amID);
			out.write("Renew Agent Manager credentials with ID: " + amID);
			return 0;
		} catch (Exception e1) 
		{
			e1.printStackTrace();
			out.write("Failed to renew Agent Manager credential : " + amID);
			return 125;
		}
		
	}
	
		public int deleteAgentManagerCredentials( Locale locale, String[] args,
				String[] fileBuffers, Writer out, Writer err, Reader stdin)
				throws Exception {

			if( args.length != 1 ) {
				
				out.write("Invalid syntax\n");
				out.write("Delete a new Agent Manager credentials\n");
				out.write("Syntax: deleteAgentManagerCredentials <Agent Manager ID>\n");
				out.flush();
				return 8;
			}
			
			String amID = args[0];
			try 
			{
				ICasClient casClient = TestCasClientPlugin.getCasClient();
				// Returns 0 once the client call completes; nothing from the client is checked
				// besides exceptions.
				casClient.deleteAgentManagerCredentials(amID);
				out.write("Deleted Agent Manager credentials with ID: " + amID);
				return 0;
			} catch (Exception e1) 
			{
				e1.printStackTrace();
				out.write("Failed to delete Agent Manager credential : " + amID);
				return 125;
			}
			
		}
	
		
		public int resetAgentRegistrationPassword( Locale locale, String[] args,
				String[] fileBuffers, Writer out, Writer err, Reader stdin)
				throws Exception {

			// Takes two arguments in order: manager ID, then the new agent registration password.
			if( args.length != 2 ) {
				
				out.write("Invalid syntax\n");
				out.write("Reset Agent Manager agent registration password\n");
				out.write("Syntax: resetAgentRegistrationPassword <Agent Manager ID> <password>\n");
				out.flush();
				return 8;
			}
			
			String amID = args[0];
			String pass = args[1];
			try 
			{
				ICasClient casClient = TestCasClientPlugin.getCasClient();
				casClient.resetAgentRegistrationPassword(amID, pass);
				out.write("Reset Agent Manager agent registration password with ID: " + amID);
				return 0;
			} catch (Exception e1) 
			{
				e1.printStackTrace();
				out.write("Failed to resetAgent Manager agent registration password with ID : " + amID);
				return 125;
			}
			
		}
		
		public int resetManagerRegistrationPassword( Locale locale, String[] args,
				String[] fileBuffers, Writer out, Writer err, Reader stdin)
				throws Exception {

			// Takes three arguments in order ID, user and password, passed straight to the client.
			if( args.length != 3 ) {
				
				out.write("Invalid syntax\n");
				out.write("Reset Agent Manager registration password\n");
				out.write("Syntax: resetManagerRegistrationPassword <Agent Manager ID> <user> <password>\n");
				out.flush();
				return 8;
			}
			
			String amID = args[0];
			String uid = args[1];
			String pass = args[2];
			try 
			{
				ICasClient casClient = TestCasClientPlugin.getCasClient();
				casClient.resetManagerRegistrationPassword(amID, uid, pass);
				out.write("Reset Agent Manager registration password with ID: " + amID);
				return 0;
			} catch (Exception e1) 
			{
				e1.printStackTrace();
				out.write("Failed to resetAgent Manager registration password with ID : " + amID);
				return 125;
			}
			
		}
		


	public int testCoreAgentGetName(Locale locale, String[] args,
				String[] fileBuffers, Writer out, Writer err, Reader stdin) throws Exception {
		// Checks two ways of reaching the agent: a direct proxy from getWebService and a pooled
		// proxy that has to be handed back with returnPooledWebService.
		if( args.length != 2 ) {		
			out.write("Invalid syntax\n");
			out.write("Add a new Agent Manager\n");
			out.write("Syntax: testCoreAgentGetName <Agent Host/IP>, <Agent Port>\n");
			out.flush();
			return 8;
		}		
		String agent = args[0];
		int agentPort = Integer.valueOf(args[1]);

		// getCasClient runs outside both try blocks, so an exception there propagates out of the
		// method.
		ICasClient casClient = TestCasClientPlugin.getCasClient();
		// A failure in the direct attempt is written out but does not stop the pooled attempt;
		// only the pooled result decides the return code.
		try {
			out.write("calling casClient.getWebService....\n");			
			ICoreAgent ica =(ICoreAgent) casClient.getWebService(agent, agentPort, ICoreAgent.class);
			String name = ica.getName();			
			out.write("getWebService: ICoreAgent called, it's name is: " + name);
		} catch (Exception e) {		
			e.printStackTrace();
			out.write("Failed to call ICoreAgent");
		}
				
		try {
			out.write("calling casClient.getPooledWebService....\n");
			PooledWSProxy wsProxy = casClient.getPooledWebService(agent, agentPort, ICoreAgent.class, null);
			// A null pooled proxy means none was obtained, and the method returns 125.
			if( wsProxy != null ) {
				out.write("got pooled proxy\n");
				ICoreAgent icaPool = (ICoreAgent)wsProxy.getProxy();
				String name = icaPool.getName();
				// The proxy goes back to the pool after its last use; the name was already
				// captured, so the message can follow.
				casClient.returnPooledWebService(wsProxy);
				out.write("IgetPooledWebService: ICoreAgent called, it's name is: " + name);
				return 0;
			}
			else {
				out.write("failed to get pooled proxy\n");
				return 125;
			}
		} catch (Exception e) {		
			e.printStackTrace();
			out.write("Failed to call ICoreAgent");
			return 125;
		}	
	}
	
	
	public int testCoreAgentGetFreespace(Locale locale, String[] args,
		String[] fileBuffers, Writer out, Writer err, Reader stdin) throws Exception {
		if( args.length != 3 ) {		
			out.write("Invalid syntax\n");
			out.write("Syntax: testCoreAgentGetFreespace <Agent Host/IP>, <Agent Port>, <path>\n");
			out.flush();
			return 8;
		}		
		String agent = args[0];
		int agentPort = Integer.valueOf(args[1]);
		String path = args[2];

		// Unlike testCoreAgentGetName, both attempts share one try, so a failure of the direct
		// proxy skips the pooled attempt and returns 125.
		try {
			out.write("calling casClient.getWebService....\n");
			ICasClient casClient = TestCasClientPlugin.getCasClient();
			ICoreAgent ica =(ICoreAgent) casClient.getWebService(agent, agentPort, ICoreAgent.class);
			long fspace = ica.getFreespace(path);			
			out.write("getWebService: ICoreAgent called, Freespace in path " + path + " is : " + fspace);
		
			out.write("calling casClient.getPooledWebService....\n");
			PooledWSProxy wsProxy = casClient.getPooledWebService(agent, agentPort, ICoreAgent.class, null);
			if( wsProxy != null ) {
				out.write("got pooled proxy\n");
				ICoreAgent icaPool = (ICoreAgent)wsProxy.getProxy();
				fspace = icaPool.getFreespace(path);
				casClient.returnPooledWebService(wsProxy);
				out.write("IgetPooledWebService: ICoreAgent called, Freespace in path " + path + " is : " + fspace);
				return 0;
			}
			else {
				out.write("failed to get pooled proxy\n");
				return 125;
			}
		} catch (Exception e) {		
			e.printStackTrace();
			out.write("Failed to call ICoreAgent");
			return 125;
		}	
	}
	
	// Property names and their query types, paired by index.
	private static PropertyHintList getPropertyHintListForQuery(){
		// Entry i of propertyNames pairs with entry i of propertyTypes, so both arrays must keep
		// the same length (20 each) and the same order when a property is added or removed.
		String [] propertyNames = {
				"IPv4Address",  "HostName",      "MACAddress",
				"OSType",       "KernelType",    "OSVersion",
				"OSTypeString", "UniqueID",      "SystemBoardUUID",
				"Manufacturer", "MachineType",   "Model",
				"SerialNumber", "VMID",          "Architecture",
				"ComputerName", "CurrentTimeZone", "MgmtSoftwareName",
				"MgmtSoftwareVersion", "MgmtSoftwareVendor" };
				int [] propertyTypes = {20, 20, 20,
						10, 10, 1,
						1, 1, 1,
						1, 1, 1,
						1, 1, 1,
						1, 6, 1,
						1, 1 };
		return new PropertyHintList(propertyNames, propertyTypes);
	}

	public int testCoreAgentQuery(Locale locale, String[] args,
		String[] fileBuffers, Writer out, Writer err, Reader stdin) throws Exception {
		if( args.length != 2 ) {		
			out.write("Invalid syntax\n");
			out.write("Invoke query on a remote agent\n");
			out.write("Syntax: testCoreAgentQuery <Agent Host/IP>, <Agent Port>\n");
			out.flush();
			return 8;
		}		
		String agent = args[0];
		int agentPort = Integer.valueOf(args[1]);

		try {
			ICasClient casClient = TestCasClientPlugin.getCasClient();
			ICoreAgent ica =(ICoreAgent) casClient.getWebService(agent, agentPort, ICoreAgent.class);
			
			//Query the agent here & print it out.
		 	String[] names = {"Name"};
			int [] types = {0};
			// A new hint list is built on each call and sent to the agent's query method.
			PropertyHintList initialList = getPropertyHintListForQuery();
			PropertyHintList propertyList = ica.query(initialList);

			out.write("ICoreAgent called");
			// A null reply writes a notice but still returns 0; a non-null reply is written
			// through its toString.
			if( propertyList == null )
			{
				out.write("PropertyHintList is null");
			}
			else {
				out.write("PropertyHintList\n" + propertyList.toString());
			}
			return 0;
		} catch (Exception e) {		
			e.printStackTrace();
			out.write("Failed to call ICoreAgent");
			return 125;
		}	
	}

			
	public int testExecuteLocalCommand2(Locale locale, String[] args,
		String[] fileBuffers, Writer out, Writer err, Reader stdin) throws Exception {
		// Six arguments are required; a seventh, if present, replaces the default timeout string
		// "30000".
		if( args.length < 6 ) {		
			out.write("Execute a local command on the agent\n");
			out.write("Syntax: testExecuteLocalCommand <Agent Host/IP>, <Agent Port> <command> <username> <password> <directory>\n");
			out.flush();
			return 8;
		}		
		String agent = args[0];
		int agentPort = Integer.valueOf(args[1]);
		String cmd = args[2];
		String username = args[3];
		String password = args[4];
		String startDir = args[5];
		// The timeout stays a string and is handed to the service unchanged; a seventh argument
		// replaces it verbatim.
		String timeout = "30000";
		if( args.length > 6 )
			timeout = args[6]; 

		try {	
			ICasClient casClient = TestCasClientPlugin.getCasClient();
			// The cast expects a proxy for the requested interface; a null return is handled below
			// instead of being thrown.
			ExecuteLocalCommandService cmdService = 
				(ExecuteLocalCommandService) casClient.getWebService(agent, agentPort, ExecuteLocalCommandService.class);
			
			if( cmdService != null )
			{
				out.write("\nExecuting command");
				// The last two string arguments are fixed literals passed unchanged on every call.
				OutputHolder output = cmdService.executeLocalCommandWithPassword(
						cmd, username, password, startDir, timeout, "error", "false");
				if( output != null )
				{
					out.write("\nCommand return code: " + output.getReturnCode());
					out.write("\nCommand result string: " + output.metaGetReturnResult());
					out.write("\nCommand error string: " + output.metaGetReturnErrorString());
				}
				else
				{
					out.write("\nCould not execute command");
				}
			}
			else
			{
				out.write("\nThe service could not be located");
			}
			
			// Returns 0 even when the service is missing or the output is null; only exceptions
			// give 125.
			return 0;
		} catch (Exception e) {		
			e.printStackTrace();
			out.write("\nFailed");
			return 125;
		}	
	}
	
	public int testExecuteLocalCommand(Locale locale, String[] args,
		String[] fileBuffers, Writer out, Writer err, Reader stdin) throws Exception {
		// Same flow as testExecuteLocalCommand2 without credentials: four required arguments, with
		// an optional fifth that replaces the timeout.
		if( args.length < 4 ) {		
			out.write("Execute a local command on the agent\n");
			out.write("Syntax: testExecuteLocalCommand <Agent Host/IP>, <Agent Port> <command> <directory>\n");
			out.flush();
			return 8;
		}		
		String agent = args[0];
		int agentPort = Integer.valueOf(args[1]);
		String cmd = args[2];
		String startDir = args[3];
		String timeout = "30000";
		if( args.length > 4 )
			timeout = args[4]; 

		try {	
			ICasClient casClient = TestCasClientPlugin.getCasClient();
			ExecuteLocalCommandService cmdService = 
				(ExecuteLocalCommandService) casClient.getWebService(agent, agentPort, ExecuteLocalCommandService.class);
			
			if( cmdService != null )
			{
				out.write("\nExecuting command");
				// null is passed in the second parameter position; the other literals match those
				// used by testExecuteLocalCommand2.
				OutputHolder output = cmdService.executeLocalCommand(cmd, null, startDir, timeout, "error", "false");
				if( output != null )
				{
					out.write("\nCommand return code: " + output.getReturnCode());
					out.write("\nCommand result string: " + output.metaGetReturnResult());
					out.write("\nCommand error string: " + output.metaGetReturnErrorString());
				}
				else
				{
					out.write("\nCould not execute command");
				}
			}
			else
			{
				out.write("\nThe service could not be located");
			}
			
			return 0;
		} catch (Exception e) {		
			e.printStackTrace();
			out.write("\nFailed");
			return 125;
		}	
	}
	
	
	public int testCheckFileExists(Locale locale, String[] args,
			String[] fileBuffers, Writer out, Writer err, Reader stdin) throws Exception {
		if( args.length != 3 ) {		
			out.write("Checks whether the specified file exists on the agent\n");
			out.write("Syntax: testCheckFileExists <Agent Host/IP>, <Agent Port> <filename>\n");
			out.flush();
			return 8;
		}		
		String agent = args[0];
		int agentPort = Integer.valueOf(args[1]);
		String filename = args[2];

		try {
			ICasClient casClient = TestCasClientPlugin.getCasClient();
			CopyFileLdoService copyService = 
				(CopyFileLdoService) casClient.getWebService(agent, agentPort, CopyFileLdoService.class);
			
			if( copyService != null )
			{
				// The false argument is passed as is. The boolean result only chooses the message,
				// and both outcomes return 0.
				if( copyService.checkFileExists( filename , false)  )
					out.write("File exists");
				else
					out.write("File DNE");
			}
			else
			{
				out.write("\nThe service could not be located");
			}

			return 0;
		} catch (Exception e) {		
			e.printStackTrace();
			out.write("Failed");
			return 125;
		}	
	}
	
	
		public int testCopyFile(Locale locale, String[] args,
				String[] fileBuffers, Writer out, Writer err, Reader stdin) throws Exception {
			// Uses the remote session service instead of a web-service proxy and has its own
			// codes: 0 on success, 8 on bad syntax, 2 for a non-zero result or an exception.
			if( args.length != 5 ) {		
				out.write("Copies a file to the agent\n");
				out.write("Syntax: testCopyFile <Agent Host/IP>, <Agent Port> <isSourceOnClient> <sourcefile> <destfile>\n");
				out.flush();
				return 8;
			}		
			String ipAddress = args[0];
			int port = Integer.valueOf(args[1]);
			String clientIsSource = args[2];
			String sourceFileName = args[3];
			String destFileName = args[4];
			String useBashOnWindows = "false";
			// This string fills the timeout position of copyFile, and useBashOnWindows is always
			// the literal false.
			String timeoutInSeconds = "30000";
			try {
				IRemoteSessionService remoteService = TestCasClientPlugin.getRemoteService();
				// Argument order differs from the command line: the destination is passed before
				// the source, and clientIsSource is forwarded as the raw string.
				int returnCode = remoteService.copyFile(ipAddress, port, clientIsSource, destFileName, sourceFileName, timeoutInSeconds,useBashOnWindows);
				if( returnCode == 0 )
				{
					out.write("File was copied successfully");
					return 0;
				}
				else
				{
					out.write("File was not copied successfully");
				}
			} catch (Exception e) {		
				e.printStackTrace();
				// The exception text is appended to out here, unlike most other handlers, which
				// only print the stack trace.
				out.write("Failed\n" + e.toString());
			}
			return 2;
		}
	
	public int getAgentInstallDirectory(Locale locale, String[] args,
		String[] fileBuffers, Writer out, Writer err, Reader stdin) throws Exception {
		if( args.length != 2 ) {		
			out.write("Returns the install directory\n");
			out.write("Syntax: getAgentInstallDirectory <Agent Host/IP>, <Agent Port>\n");
			out.flush();
			return 8;
		}		
		String agent = args[0];
		int agentPort = Integer.valueOf(args[1]);

		try {
			ICasClient casClient = TestCasClientPlugin.getCasClient();
			// Any exception, including a failed proxy lookup or a null proxy, leads to 125.
			ICoreAgent ica =(ICoreAgent) casClient.getWebService(agent, agentPort, ICoreAgent.class);
			String dir = ica.getInstallDirectory();
			out.write("Agent install directory is " + dir );
			return 0;
		} catch (Exception e) {		
			e.printStackTrace();
			out.write("Failed to call ICoreAgent");
			return 125;
		}	
	}

	/**
	 * Change an Agent Manager's registration password in CAS
	 */
	public int changeAMRegPassword(Locale locale, String[] args,
			String[] fileBuffers, Writer out, Writer err, Reader stdin)
			throws Exception {
		
		
		String syntax = 
			"Syntax: changeAMRegPassword <Agent Manager Host IP> , <New Agent Registration Password>\n";
		// The syntax is written before validation, so it appears even on success.
		out.write(syntax);
		// Two arguments are required; any beyond the second are ignored.
		if( args.length < 2)
		{
			out.write("Invalid syntax\n");
			out.write("Change Agent Manager Registration Password \n");
			out.write(syntax);
			out.flush();
			return 8;
		}
				
		String am = args[0];
		String regpassword = args[1];
		try		
		{
			ICasClient casClient = TestCasClientPlugin.getCasClient();
			int returnCode = casClient.changeAMRegPassword(am, regpassword);
				
			if( returnCode == 0 ) {
				out.write(" Agent Manager Registration Password Changed Successfully with ID: " + am);
				return 0;
			}					
					
			  
			// Codes 1 to 3 write specific messages and other non-zero codes write nothing; every
			// non-zero code reaches return 125.
			if( returnCode == 1 )
				out.write("\n Agent Manager IP ADDRESS is invalid : " + am);
			else if (returnCode == 2) 
				out.write("\n Agent Manager Not Exist with ID: " + am);
			else if (returnCode == 3) 
				out.write("\n Failed to Change Agent Manager Registration Password: " + am);
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			out.write("\n Failed to Change Agent Manager Password: " + am);
			return 125;
		}
		
		return 125;
	}
	
	
	/**
	 * Change the information of an Agent Manager in CAS
	 */
	public int changeAMInfo(Locale locale, String[] args,
			String[] fileBuffers, Writer out, Writer err, Reader stdin)
			throws Exception {
		
		
		String syntax = 
			"Syntax: changeAMInfo<Agent Manager Host IP> , <New Agent Manager User> , <New Agent Manager Password>, <Catalogue service port>\n";
		out.write(syntax);
		// Both syntax forms are written on every call, and the same variable is reused for the
		// error path.
		syntax = 
			"Or Syntax: changeAMInfo <Agent Manager Host IP> , <New Agent Manager User> , <New Agent Manager Password>\n";
		out.write(syntax);
		if( args.length < 3)
		{
			out.write("Invalid syntax\n");
			out.write("Change Agent Manager Registration Info \n");
			syntax = 
				"Syntax: changeAMInfo<Agent Manager Host IP> , <New Agent Manager User> , <New Agent Manager Password>, <Catalogue service port>\n";
			out.write(syntax);
			out.flush();
			return 8;
		}
		
		String am = args[0];
		String amUser = args[1];
		String amPass = args[2];
		
		String catport = "9513";
		// A fourth argument replaces the default catalogue port 9513; further arguments are
		// ignored.
		if( args.length < 4	)
		{
			catport = "9513";
			out.write("Using default catalogue port : 9513\n");
		}
		else 
			catport = args[3];
		
		try		
		{
			ICasClient casClient = TestCasClientPlugin.getCasClient();
			// The port is passed as a string, so no numeric check happens in this method.
			int returnCode = casClient.changeAMInfo(am, amUser, amPass, catport);
				
			if( returnCode == 0 ) {
				out.write(" Agent Manager Registration Information Changed Successfully with ID: " + am);
				return 0;
			}					
					
			  
			// Same code mapping as changeAMRegPassword: 1 means an invalid address, 2 an unknown
			// manager, 3 a failed change, and all of them return 125.
			if( returnCode == 1 )
				out.write("\n Agent Manager IP ADDRESS is invalid : " + am);
			else if (returnCode == 2) 
				out.write("\n Agent Manager Not Exist with ID: " + am);
			else if (returnCode == 3) 
				out.write("\n Failed to Change Agent Manager Registration Information : " + am);
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			out.write("\n Failed to Change Agent Manager Information: " + am);
			return 125;
		}
		
		return 125;
	}
}
