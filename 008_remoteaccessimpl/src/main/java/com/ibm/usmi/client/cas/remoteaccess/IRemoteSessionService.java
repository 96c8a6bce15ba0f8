package com.ibm.usmi.client.cas.remoteaccess;

/**
 * The CAS remote-session service: file operations on an agent.
 */
public interface IRemoteSessionService {

	/**
	 * Copies a file between this server and the agent at the host and port: to the agent when
	 * clientIsSource is "true", from it otherwise. Returns 0 on success.
	 */
	public int copyFile(String hostName, int port, String clientIsSource, String targetFileName,
			String sourceFileName, String timeOutInSeconds, String useBashOnWindows);
}
