package com.ibm.usmi.client.cas.setup;

import com.ibm.tivoli.cas.client.CommunicationException;
import com.ibm.tivoli.cas.client.ServiceNotSupportedException;
import com.ibm.tivoli.cas.client.proxy.internal.HTTPClientImpl;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Helpers for setting up the CAS client with an agent manager.
 */
public class CasSetupUtils {

	private static final Logger logger = Logger.getLogger("com.ibm.usmi.client.cas");

	/** Where an agent manager tells its instance id. */
	public static final String AM_INSTANCE_ID_URI = "/AgentMgr/InstanceID";

	/**
	 * Asks the agent manager at the host and catalogue port for its instance id; null when no agent
	 * manager answers there.
	 */
	public static String getAgentManagerInstanceId(String host, int port) {
		try {
			String id = new HTTPClientImpl().invoke(new URL("http", host, port, AM_INSTANCE_ID_URI), null, "", 0);
			return id == null || id.trim().length() == 0 ? null : id.trim();
		} catch (MalformedURLException e) {
			logger.log(Level.WARNING, "Bad agent manager address " + host + ":" + port, e);
		} catch (CommunicationException e) {
			logger.log(Level.FINE, "No agent manager at " + host + ":" + port + ": " + e.getMessage());
		} catch (ServiceNotSupportedException e) {
			logger.log(Level.FINE, "The agent manager at " + host + ":" + port + " tells no instance id");
		}
		return null;
	}
}
