package com.ibm.usmi.client.cas.remoteaccess;

import java.net.URL;

/**
 * The CAS remote-session service: file operations on an agent, named by its host and port or by
 * its access URL, through the agent's services.
 */
public interface IRemoteSessionService {

	/**
	 * Every operation has two overloads that name the agent either by host and port or by
	 * access-info URL; both reach the same agent services.
	 */
	public boolean checkFileExists(String hostName, int port, String filename, boolean useBashOnWindows) throws Exception;

	public boolean checkFileExists(String accessInfoUrl, String filename, boolean useBashOnWindows) throws Exception;

	public String copyFileURL(String hostName, int port, String source, String target);

	public String copyFileURL(String accessInfoURL, String source, String target);

	public String copyFileURLEnhanced(String hostName, int port, String source, String unixTarget,
			String windowsTarget, boolean isCreateDirs);

	public String copyFileURLEnhanced(String accessInfoURL, String source, String unixTarget,
			String windowsTarget, boolean isCreateDirs);

	public String copyFileIfNotExist(String hostName, int port, String source, String target, boolean readOnly);

	public String copyFileIfNotExist(String accessInfoURL, String source, String target, boolean readOnly);

	public String compressFile(String hostName, int port, String source, String zipFile, String checksum);

	public String compressFile(String accessInfoURL, String source, String zipFile, String checksum);

	public String computeFileChecksum(String hostName, int port, String source, String checksum);

	public String computeFileChecksum(String accessInfoURL, String source, String checksum);

	/**
	 * RemoteSessionImpl returns 0 for success and -1 for failure here; copyFile uses the same two
	 * codes.
	 */
	public int deleteFile(String hostName, int port, String source);

	public int deleteFile(String accessInfoURL, String source);

	public boolean canConnect(String hostName, int port, String targetHost, int targetPort, int connectTimeOut);

	public boolean canConnect(String accessInfoURL, String targetHost, int targetPort, int connectTimeOut);

	public URL resolveURL(String hostName, int port, URL url);

	public URL resolveURL(String accessInfoURL, URL url);

	public boolean isFirewallSupportEnabled(String hostName, int port);

	public boolean isFirewallSupportEnabled(String accessInfoURL);

	/**
	 * The file arguments are named remote and local here but target and source in the
	 * host-and-port form; the flags and timeout are strings in both.
	 */
	public int copyFile(String accessInfoUrl, String clientIsSource, String remoteFileName,
			String localFileName, String timeOutInSeconds, String useBashOnWindows);

	/**
	 * Copies a file between this server and the agent at the host and port: to the agent when
	 * clientIsSource is "true", from it otherwise. Returns 0 on success.
	 */
	public int copyFile(String hostName, int port, String clientIsSource, String targetFileName,
			String sourceFileName, String timeOutInSeconds, String useBashOnWindows);
}
