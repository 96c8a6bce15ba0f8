package com.ibm.usmi.client.cas.remoteaccess.remoteaccessimpl;

import com.ibm.sysmgmt.utils.Copyright;
import com.ibm.tivoli.orchestrator.tca.javaplugin.HTTPHeaderGenerator;
import com.ibm.tivoli.tpm.osgi.service.CopyFileLdoService;
import com.ibm.tivoli.tpm.osgi.service.FileManagementService;
import com.ibm.tivoli.tpm.osgi.service.NetworkConnectionService;
import com.ibm.usmi.client.cas.ICasClient;
import com.ibm.usmi.client.cas.remoteaccess.IRemoteSessionService;
import com.ibm.usmi.client.cas.wsproxy.PooledWSProxy;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.Socket;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

@Copyright("\n\nLicensed Materials - Property of IBM\n\n(C) Copyright IBM Corp. 2007, 2010 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nIBM Corp.\n\n\n")
public class RemoteSessionImpl implements IRemoteSessionService {
	/**
	 * Holds the interface's name, not this class's name, so log records from logger.throwing carry
	 * the interface name.
	 */
	public static final String CLASSNAME = IRemoteSessionService.class.getName();

	static Logger logger = Logger.getLogger("com.ibm.usmi.client.cas");
	private static final int BUFFER_SIZE = 1024;

	/**
	 * These are the return codes for the int-returning methods.
	 */
	public static final int SUCCESS = 0;
	public static final int FAILURE = -1;

	/**
	 * Method to check whether a file exists on a remote system.
	 * 
	 * @param hostName The host name of the remote system that hosts the agent from which we want to
	 *        check file exists.
	 * @param port The port number of the agent on the remote system.
	 * @param filename A fully qualified file path to be checked on the remote system.
	 * @return true if the file exists, false otherwise.
	 */
	public boolean checkFileExists(String hostName, int port, String filename, boolean useBashOnWindows) throws Exception
	{
		// Each remote call here follows the same pattern: borrow a pooled proxy for the service
		// interface, make one call, and return the proxy in the finally block. A proxy is returned
		// only if it was actually obtained, so a failed lookup never returns a null to the pool.
		ICasClient cas = null;
		PooledWSProxy pwsp = null;
		boolean fileexists = false;
		CopyFileLdoService cfs = null;
		try {
			cas = RemoteSessionPlugin.getCasClient();
			// A null proxy skips the call, and the method returns its default (false, null, or
			// FAILURE), the same as when an exception is thrown.
			pwsp = cas.getPooledWebService(hostName, port, 
					CopyFileLdoService.class, null);
			if (null != pwsp) {
				cfs = (CopyFileLdoService)pwsp.getProxy();
				// The useBashOnWindows parameter is not passed on; false is always sent.
				fileexists = cfs.checkFileExists(filename,false);
			}
		} catch (Exception e) {
			logger.log(Level.SEVERE, "checkFileExists: Failed to obtain proxy for "
					+ hostName + ":" + port + ", interface class: "
					+ CopyFileLdoService.class.getName());
			logger.log(Level.SEVERE, "Exception message: " + e.toString());
			e.printStackTrace();
		} finally {
			if (null != cas && null != pwsp) {
				try {
					cas.returnPooledWebService(pwsp);
				} catch (Exception e) {
					logger.log(Level.WARNING, "Failed to return cached proxy: "
							+ e.toString());
				}
			}		}

		return fileexists;
    }
	
	public String copyFileURL(String hostName, int port,
			String source, String target) {
		ICasClient cas = null;
		PooledWSProxy pwsp = null;
		FileManagementService cfs = null;
		String result = null;
		
		try {
			cas = RemoteSessionPlugin.getCasClient();
			pwsp = cas.getPooledWebService(hostName, port,
					FileManagementService.class, null);
			if (null != pwsp) {
				cfs = (FileManagementService) pwsp.getProxy();
				result = cfs.copyFile(source, target);
			}
		} catch (Exception e) {
			logger.log(Level.SEVERE, "copyFileURL: Failed to obtain proxy for "
					+ hostName + ":" + port + ", interface class: "
					+ FileManagementService.class.getName());
			logger.log(Level.SEVERE, "Exception message: " + e.toString());
			e.printStackTrace();
		} finally {
			if (null != cas && null != pwsp) {
				try {
					cas.returnPooledWebService(pwsp);
				} catch (Exception e) {
					logger.log(Level.WARNING, "Failed to return cached proxy: "
							+ e.toString());
				}
			}		}

		return result;
	}

	public String copyFileURL(String accessInfoURL, String source, String target) {
		ICasClient cas = null;
		PooledWSProxy pwsp = null;
		FileManagementService cfs = null;
		String result = null;
		
		try {
			cas = RemoteSessionPlugin.getCasClient();
			pwsp = cas.getPooledWebService(accessInfoURL, FileManagementService.class, null);
			if (null != pwsp) {
				cfs = (FileManagementService) pwsp.getProxy();
				result = cfs.copyFile(source, target);
			}
		} catch (Exception e) {
			logger.log(Level.SEVERE, "copyFileURL: Failed to obtain proxy for "
					+ accessInfoURL + ", interface class: "
					+ FileManagementService.class.getName());
			logger.log(Level.SEVERE, "Exception message: " + e.toString());
			e.printStackTrace();
		} finally {
			if (null != cas && null != pwsp) {
				try {
					cas.returnPooledWebService(pwsp);
				} catch (Exception e) {
					logger.log(Level.WARNING, "Failed to return cached proxy: "
							+ e.toString());
				}
			}		}

		return result;
	}

	public String copyFileURLEnhanced(String hostName, int port,
			String source, String unixTarget, 
			String windowsTarget, boolean isCreateDirs) {
		ICasClient cas = null;
		PooledWSProxy pwsp = null;
		FileManagementService cfs = null;
		String result = null;
		
		try {
			cas = RemoteSessionPlugin.getCasClient();
			pwsp = cas.getPooledWebService(hostName, port,
					FileManagementService.class, null);
			if (null != pwsp) {
				cfs = (FileManagementService) pwsp.getProxy();
				result = cfs.fileCopy(source, unixTarget, windowsTarget, isCreateDirs);
			}
		} catch (Exception e) {
			logger.log(Level.SEVERE, "copyFileURLEnhanced: Failed to obtain proxy for "
					+ hostName + ":" + port + ", interface class: "
					+ FileManagementService.class.getName());
			logger.log(Level.SEVERE, "Exception message: " + e.toString());
			e.printStackTrace();
		} finally {
			if (null != cas && null != pwsp) {
				try {
					cas.returnPooledWebService(pwsp);
				} catch (Exception e) {
					logger.log(Level.WARNING, "Failed to return cached proxy: "
							+ e.toString());
				}
			}		}

		return result;
	}

	public String copyFileURLEnhanced(String accessInfoURL, String source, 
			String unixTarget, String windowsTarget, boolean isCreateDirs) {
		ICasClient cas = null;
		PooledWSProxy pwsp = null;
		FileManagementService cfs = null;
		String result = null;
		
		try {
			cas = RemoteSessionPlugin.getCasClient();
			pwsp = cas.getPooledWebService(accessInfoURL, FileManagementService.class, null);
			if (null != pwsp) {
				cfs = (FileManagementService) pwsp.getProxy();
				result = cfs.fileCopy(source, unixTarget, windowsTarget, isCreateDirs);
			}
		} catch (Exception e) {
			logger.log(Level.SEVERE, "copyFileURLEnhanced: Failed to obtain proxy for "
					+ accessInfoURL + ", interface class: "
					+ FileManagementService.class.getName());
			logger.log(Level.SEVERE, "Exception message: " + e.toString());
			e.printStackTrace();
		} finally {
			if (null != cas && null != pwsp) {
				try {
					cas.returnPooledWebService(pwsp);
				} catch (Exception e) {
					logger.log(Level.WARNING, "Failed to return cached proxy: "
							+ e.toString());
				}
			}		}

		return result;
	}
	
	/**
	 * Method to copy the file from the URL if the file does not exist
	 * @param hostName
	 * @param port
	 * @param source
	 * @param target
	 * @param readOnly
	 * @return
	 */

	public String copyFileIfNotExist(String hostName, int port, String source, String target, boolean readOnly) {
		ICasClient cas = null;
		PooledWSProxy pwsp = null;
		FileManagementService cfs = null;
		String result = null;
		
		try {
			cas = RemoteSessionPlugin.getCasClient();
			pwsp = cas.getPooledWebService(hostName, port,
					FileManagementService.class, null);
			if (null != pwsp) {
				cfs = (FileManagementService) pwsp.getProxy();
				result = cfs.copyFileIfNotExist(source, target, readOnly);
			}
		} catch (Exception e) {
			logger.log(Level.SEVERE, "copyFileIfNotExist: Failed to obtain proxy for "
					+ hostName + ":" + port + ", interface class: "
					+ FileManagementService.class.getName());
			logger.log(Level.SEVERE, "Exception message: " + e.toString());
			e.printStackTrace();
		} finally {
			if (null != cas && null != pwsp) {
				try {
					cas.returnPooledWebService(pwsp);
				} catch (Exception e) {
					logger.log(Level.WARNING, "Failed to return cached proxy: "
							+ e.toString());
				}
			}		}

		return result;
	}

	public String copyFileIfNotExist(String accessInfoURL, String source, String target, boolean readOnly) {
		ICasClient cas = null;
		PooledWSProxy pwsp = null;
		FileManagementService cfs = null;
		String result = null;
		
		try {
			cas = RemoteSessionPlugin.getCasClient();
			pwsp = cas.getPooledWebService(accessInfoURL, FileManagementService.class, null);
			if (null != pwsp) {
				cfs = (FileManagementService) pwsp.getProxy();
				result = cfs.copyFileIfNotExist(source, target, readOnly);
			}
		} catch (Exception e) {
			logger.log(Level.SEVERE, "copyFileIfNotExist: Failed to obtain proxy for "
					+ accessInfoURL + ", interface class: "
					+ FileManagementService.class.getName());
			logger.log(Level.SEVERE, "Exception message: " + e.toString());
			e.printStackTrace();
		} finally {
			if (null != cas && null != pwsp) {
				try {
					cas.returnPooledWebService(pwsp);
				} catch (Exception e) {
					logger.log(Level.WARNING, "Failed to return cached proxy: "
							+ e.toString());
				}
			}		}

		return result;
	}

	
	/**
	 * Method to compress(zip) a file.
	 * @param hostName
	 * @param port
	 * @param source
	 * @param zipFile
	 * @param checksum
	 * @return
	 */

	public String compressFile(String hostName, int port, String source, String zipFile, String checksum) {
		ICasClient cas = null;
		PooledWSProxy pwsp = null; 
		FileManagementService cfs = null;
		String result = null;
		
		try {
			cas = RemoteSessionPlugin.getCasClient();
			pwsp = cas.getPooledWebService(hostName, port,
					FileManagementService.class, null);
			if (null != pwsp) {
				cfs = (FileManagementService) pwsp.getProxy();
				result = cfs.compressFile(source, zipFile, checksum);
			}
		} catch (Exception e) {
			logger.log(Level.SEVERE, "compressFile: Failed to obtain proxy for "
					+ hostName + ":" + port + ", interface class: "
					+ FileManagementService.class.getName());
			logger.log(Level.SEVERE, "Exception message: " + e.toString());
			e.printStackTrace();
		} finally {
			if (null != cas && null != pwsp) {
				try {
					cas.returnPooledWebService(pwsp);
				} catch (Exception e) {
					logger.log(Level.WARNING, "Failed to return cached proxy: "
							+ e.toString());
				}
			}		}

		return result;
	}

	public String compressFile(String accessInfoURL, String source, String zipFile, String checksum) {
		ICasClient cas = null;
		PooledWSProxy pwsp = null;
		FileManagementService cfs = null;
		String result = null;
		
		try {
			cas = RemoteSessionPlugin.getCasClient();
			pwsp = cas.getPooledWebService(accessInfoURL, FileManagementService.class, null);
			if (null != pwsp) {
				cfs = (FileManagementService) pwsp.getProxy();
				result = cfs.compressFile(source, zipFile, checksum);
			}
		} catch (Exception e) {
			logger.log(Level.SEVERE, "compressFile: Failed to obtain proxy for "
					+ accessInfoURL + ", interface class: "
					+ FileManagementService.class.getName());
			logger.log(Level.SEVERE, "Exception message: " + e.toString());
			e.printStackTrace();
		} finally {
			if (null != cas && null != pwsp) {
				try {
					cas.returnPooledWebService(pwsp);
				} catch (Exception e) {
					logger.log(Level.WARNING, "Failed to return cached proxy: "
							+ e.toString());
				}
			}		}

		return result;
	}

	
	/**
	 * Method to compute checksum of a file.
	 * @param hostName
	 * @param port
	 * @param source
	 * @param checksum
	 * @return
	 */

	public String computeFileChecksum(String hostName, int port, String source, String checksum) {
		ICasClient cas = null;
		PooledWSProxy pwsp = null;
		FileManagementService cfs = null;
		String result = null;
		
		try {
			cas = RemoteSessionPlugin.getCasClient();
			pwsp = cas.getPooledWebService(hostName, port, 
					FileManagementService.class, null);
			if (null != pwsp) {
				cfs = (FileManagementService) pwsp.getProxy();
				result = cfs.computeFileChecksum(source, checksum);
			}
		} catch (Exception e) {
			logger.log(Level.SEVERE, "computeFileChecksum: Failed to obtain proxy for "
					+ hostName + ":" + port + ", interface class: "
					+ FileManagementService.class.getName());
			logger.log(Level.SEVERE, "Exception message: " + e.toString());
			e.printStackTrace();
		} finally {
			if (null != cas && null != pwsp) {
				try {
					cas.returnPooledWebService(pwsp);
				} catch (Exception e) {
					logger.log(Level.WARNING, "Failed to return cached proxy: "
							+ e.toString());
				}
			}		}

		return result;
	}

	public String computeFileChecksum(String accessInfoURL, String source, String checksum) {
		ICasClient cas = null;
		PooledWSProxy pwsp = null;
		FileManagementService cfs = null;
		String result = null;
		
		try {
			cas = RemoteSessionPlugin.getCasClient();
			pwsp = cas.getPooledWebService(accessInfoURL, FileManagementService.class, null);
			if (null != pwsp) {
				cfs = (FileManagementService) pwsp.getProxy();
				result = cfs.computeFileChecksum(source, checksum);
			}
		} catch (Exception e) {
			logger.log(Level.SEVERE, "computeFileChecksum: Failed to obtain proxy for "
					+ accessInfoURL + ", interface class: "
					+ FileManagementService.class.getName());
			logger.log(Level.SEVERE, "Exception message: " + e.toString());
			e.printStackTrace();
		} finally {
			if (null != cas && null != pwsp) {
				try {
					cas.returnPooledWebService(pwsp);
				} catch (Exception e) {
					logger.log(Level.WARNING, "Failed to return cached proxy: "
							+ e.toString());
				}
			}		}

		return result;
	}

	
	/**
	 * Method to delete a file.
	 * @param hostName
	 * @param port
	 * @param source
	 * @return
	 */

	public int deleteFile(String hostName, int port, String source) {
		ICasClient cas = null;
		PooledWSProxy pwsp = null;
		FileManagementService cfs = null;
		// rc starts as FAILURE and becomes SUCCESS only after deleteFile returns without throwing.
		// Whatever the remote side reports is not inspected.
		int rc = FAILURE;
		
		try {
			cas = RemoteSessionPlugin.getCasClient();
			pwsp = cas.getPooledWebService(hostName, port, 
					FileManagementService.class, null);
			if (null != pwsp) {
				cfs = (FileManagementService) pwsp.getProxy();
				cfs.deleteFile(source);
				rc = SUCCESS;
			}
		} catch (Exception e) {
			logger.log(Level.SEVERE, "deleteFile: Failed to obtain proxy for "
					+ hostName + ":" + port + ", interface class: "
					+ FileManagementService.class.getName());
			logger.log(Level.SEVERE, "Exception message: " + e.toString());
			e.printStackTrace();
		} finally {
			if (null != cas && null != pwsp) {
				try {
					cas.returnPooledWebService(pwsp);
				} catch (Exception e) {
					logger.log(Level.WARNING, "Failed to return cached proxy: "
							+ e.toString());
				}
			}		}

		return rc;
	}
	
	public int deleteFile(String accessInfoURL, String source) {
		ICasClient cas = null;
		PooledWSProxy pwsp = null;
		FileManagementService cfs = null;
		int rc = FAILURE;
		
		try {
			cas = RemoteSessionPlugin.getCasClient();
			pwsp = cas.getPooledWebService(accessInfoURL, FileManagementService.class, null);
			if (null != pwsp) {
				cfs = (FileManagementService) pwsp.getProxy();
				cfs.deleteFile(source);
				rc = SUCCESS;
			}
		} catch (Exception e) {
			logger.log(Level.SEVERE, "deleteFile: Failed to obtain proxy for "
					+ accessInfoURL + ", interface class: "
					+ FileManagementService.class.getName());
			logger.log(Level.SEVERE, "Exception message: " + e.toString());
			e.printStackTrace();
		} finally {
			if (null != cas && null != pwsp) {
				try {
					cas.returnPooledWebService(pwsp);
				} catch (Exception e) {
					logger.log(Level.WARNING, "Failed to return cached proxy: "
							+ e.toString());
				}
			}		}

		return rc;
	}


	//--- Network connection related

	public boolean canConnect( String hostName, int port, String targetHost, int targetPort, int connectTimeOut ) 
	{
		ICasClient cas = null;
		PooledWSProxy pwsp = null;
		NetworkConnectionService ncs = null;
		boolean connected = false;

		try {
			cas = RemoteSessionPlugin.getCasClient();
			pwsp = cas.getPooledWebService(hostName, port,
					NetworkConnectionService.class, null);			
			if (null != pwsp) {
				ncs = (NetworkConnectionService) pwsp.getProxy();
				connected = ncs.canConnect(targetHost, targetPort, connectTimeOut);
			}
		} catch (Exception e) {
			logger.log(Level.SEVERE, "canConnect: Failed to obtain proxy for "  + hostName + ":" + port + 
					", interface class: " + NetworkConnectionService.class.getName());
			logger.log(Level.SEVERE, "Exception message: " + e.toString());
			e.printStackTrace();
		} finally {
			if (null != cas && null != pwsp) {
				try {
					cas.returnPooledWebService(pwsp);
				} catch (Exception e) {
					logger.log(Level.WARNING, "Failed to return cached proxy: " + e.toString());
				}
			}
		}
		return connected;		
	}
	
	public boolean canConnect( String accessInfoURL, String targetHost, int targetPort, int connectTimeOut ) 
	{
		ICasClient cas = null;
		PooledWSProxy pwsp = null;
		NetworkConnectionService ncs = null;
		boolean connected = false;

		try {
			cas = RemoteSessionPlugin.getCasClient();
			pwsp = cas.getPooledWebService( accessInfoURL, NetworkConnectionService.class, null);
			if (null != pwsp) {
				ncs = (NetworkConnectionService) pwsp.getProxy();
				connected = ncs.canConnect(targetHost, targetPort, connectTimeOut);
			}
		} catch (Exception e) {
			logger.log(Level.SEVERE, "canConnect: Failed to obtain proxy for "  + accessInfoURL + ", interface class: "
					+ NetworkConnectionService.class.getName());
			logger.log(Level.SEVERE, "Exception message: " + e.toString());
			e.printStackTrace();
		} finally {
			if (null != cas && null != pwsp) {
				try {
					cas.returnPooledWebService(pwsp);
				} catch (Exception e) {
					logger.log(Level.WARNING, "Failed to return cached proxy: " + e.toString());
				}
			}
		}
		return connected;		
	}
	
	public URL resolveURL(String hostName, int port, URL url)
	{
		ICasClient cas = null;
		PooledWSProxy pwsp = null;
		NetworkConnectionService ncs = null;
		URL expanded = null;

		try {
			cas = RemoteSessionPlugin.getCasClient();
			pwsp = cas.getPooledWebService(hostName, port, NetworkConnectionService.class, null);
			if (null != pwsp) {
				ncs = (NetworkConnectionService) pwsp.getProxy();
				// The returned value is null when the proxy could not be obtained or the call
				// failed.
				expanded = ncs.resolveUrl(url);
			}
		} catch (Exception e) {
			logger.log(Level.SEVERE, "resolveURL: Failed to obtain proxy for " + hostName + ":" + port + ", interface class: "+ NetworkConnectionService.class.getName());
			logger.log(Level.SEVERE, "Exception message: " + e.toString());
			e.printStackTrace();
		} finally {
			if (null != cas && null != pwsp) {
				try {
					cas.returnPooledWebService(pwsp);
				} catch (Exception e) {
					logger.log(Level.WARNING, "Failed to return cached proxy: " + e.toString());
				}
			}
		}
		return expanded;		
	}
	
	public URL resolveURL(String accessInfoURL, URL url)
	{
		ICasClient cas = null;
		PooledWSProxy pwsp = null;
		NetworkConnectionService ncs = null;
		URL expanded = null;

		try {
			cas = RemoteSessionPlugin.getCasClient();
			pwsp = cas.getPooledWebService( accessInfoURL, NetworkConnectionService.class, null);
			if (null != pwsp) {
				ncs = (NetworkConnectionService) pwsp.getProxy();
				expanded = ncs.resolveUrl(url);
			}
		} catch (Exception e) {
			logger.log(Level.SEVERE, "resolveURL: Failed to obtain proxy for "  + accessInfoURL + ", interface class: "
					+ NetworkConnectionService.class.getName());
			logger.log(Level.SEVERE, "Exception message: " + e.toString());
			e.printStackTrace();
		} finally {
			if (null != cas && null != pwsp) {
				try {
					cas.returnPooledWebService(pwsp);
				} catch (Exception e) {
					logger.log(Level.WARNING, "Failed to return cached proxy: " + e.toString());
				}
			}
		}
		return expanded;		
	}	

	public boolean isFirewallSupportEnabled( String hostName, int port) 
	{
		ICasClient cas = null;
		PooledWSProxy pwsp = null;
		NetworkConnectionService ncs = null;
		boolean firewall = false;

		try {
			cas = RemoteSessionPlugin.getCasClient();
			pwsp = cas.getPooledWebService( hostName, port,
					NetworkConnectionService.class, null);			
			if (null != pwsp) {
				ncs = (NetworkConnectionService) pwsp.getProxy();
				firewall = ncs.isFirewallSupportEnabled();
			}
		} catch (Exception e) {
			logger.log(Level.SEVERE, "isFirewallSupportEnabled: Failed to obtain proxy for "  + hostName + ":" + port + 
					", interface class: " + NetworkConnectionService.class.getName());
			logger.log(Level.SEVERE, "Exception message: " + e.toString());
			e.printStackTrace();
		} finally {
			if (null != cas && null != pwsp) {
				try {
					cas.returnPooledWebService(pwsp);
				} catch (Exception e) {
					logger.log(Level.WARNING, "Failed to return cached proxy: " + e.toString());
				}
			}
		}
		return firewall;		
	}

	public boolean isFirewallSupportEnabled( String accessInfoURL) 
	{
		ICasClient cas = null;
		PooledWSProxy pwsp = null;
		NetworkConnectionService ncs = null;
		boolean firewall = false;

		try {
			cas = RemoteSessionPlugin.getCasClient();
			pwsp = cas.getPooledWebService( accessInfoURL, NetworkConnectionService.class, null);			
			if (null != pwsp) {
				ncs = (NetworkConnectionService) pwsp.getProxy();
				firewall = ncs.isFirewallSupportEnabled();
			}
		} catch (Exception e) {
			logger.log(Level.SEVERE, "isFirewallSupportEnabled: Failed to obtain proxy for "  + accessInfoURL + ", interface class: "
					+ NetworkConnectionService.class.getName());
			logger.log(Level.SEVERE, "Exception message: " + e.toString());
			e.printStackTrace();
		} finally {
			if (null != cas && null != pwsp) {
				try {
					cas.returnPooledWebService(pwsp);
				} catch (Exception e) {
					logger.log(Level.WARNING, "Failed to return cached proxy: " + e.toString());
				}
			}
		}
		return firewall;		
	}


	/**
	 * Method to check whether a file exists on a remote system.
	 * 
	 * @param accessInfoUrl The URL for access to the remote system where we want
	 *            to check file existence.
	 * @param filename A fully qualified file path to be checked on the remote
	 *            system.
	 * @return true if the file exists, false otherwise.
	 * @throws Exception 
	 */
	public boolean checkFileExists(String accessInfoUrl, String filename, boolean useBashOnWindows) throws Exception {
		ICasClient cas = null;
		PooledWSProxy pwsp = null;
		CopyFileLdoService cfs = null;
		boolean fileExists = false;
		
		try {
			cas = RemoteSessionPlugin.getCasClient();
			pwsp = cas.getPooledWebService(accessInfoUrl, CopyFileLdoService.class, null);
			if (null != pwsp) {
				cfs = (CopyFileLdoService) pwsp.getProxy();
				// As in the host-and-port overload, false is always passed in place of
				// useBashOnWindows.
				fileExists = cfs.checkFileExists(filename, false);
			}
		} catch (Exception e) {
			logger.log(Level.SEVERE, "checkFileExists: Failed to obtain proxy for "
					+ accessInfoUrl + ", interface class: "
					+ CopyFileLdoService.class.getName());
			logger.log(Level.SEVERE, "Exception message: " + e.toString());			
			e.printStackTrace();
		} finally {
			if (null != cas && null != pwsp) {
				try {
					cas.returnPooledWebService(pwsp);
				} catch (Exception e) {
					logger.log(Level.WARNING, "Failed to return cached proxy: "
							+ e.toString());
				}
			}		
		}

		return fileExists;
	}

	/**
	 * Copies a file between the client and the agent reached through an
	 * access URL. Not implemented; always returns FAILURE.
	 * 
	 * @param accessInfoUrl The URL for access to a remote agent.
	 * @param clientIsSource Whether the client is the source of the copy.
	 * @param remoteFileName The name and path of the destination file.
	 * @param localFileName The name and path of the source file.
	 * @param timeOutInSeconds The amount of time the client will listen before
	 *            abandoning the socket connection.
	 * @param useBashOnWindows Indicates we will open window's bash instead of cmd shell.
	 * @return Always FAILURE (-1).
	 */
	public int copyFile(String accessInfoUrl, String clientIsSource, String remoteFileName, 
		     String localFileName, String timeOutInSeconds, String useBashOnWindows) {
		logger.log(Level.FINEST, "Not implemented yet");
		return FAILURE;
	}
	
	public int copyFile(String hostName, int port, String clientIsSource, String targetFileName, 
		     String sourceFileName, String timeOutInSeconds, String useBashOnWindows) {

		// The string flags are parsed the way Boolean parses strings: only "true", in any case,
		// gives true. Null or any other text gives false, so a malformed clientIsSource picks the
		// download branch.
		boolean clientIsSrc = new Boolean(clientIsSource).booleanValue();
		boolean shellFlag = new Boolean(useBashOnWindows).booleanValue();
		logger.log(Level.FINEST, "Agent " + hostName + ":" + port);
		logger.log(Level.FINEST, "Client is source? " + clientIsSrc);
		logger.log(Level.FINEST, "Timeout " + timeOutInSeconds);
		logger.log(Level.FINEST, "Use bash on windows? " + shellFlag);
		// Read the timeout
		int timeout = 0;
		// An unparsable timeout is logged and left at 0, which means no socket read timeout is
		// set. The seconds are turned into milliseconds for setSoTimeout, so "30" becomes 30000.
		// Values over about 2147483 seconds overflow int and come out negative, so they are
		// skipped by the timeout > 0 checks below.
		try {
			timeout = Integer.parseInt(timeOutInSeconds);
			timeout = timeout * 1000;
		} catch (Exception e) {
			logger.log(Level.SEVERE, "invalid timeout {0}", timeOutInSeconds);
			logger.log(Level.SEVERE, "invalid timeout", e);
		}
		// We are copying the client file to the agent.
		if (clientIsSrc) {
			// Check whether the local source file exists.
			sourceFileName = convertToDOSPath(sourceFileName);
			
			// A size of -1 checks only that the file exists. The upload fails early, before any
			// socket is opened, if the local source is missing or is a directory.
			if (!checkLocalFileExists(sourceFileName, -1)) {
				logger.log(Level.FINEST, "The source file could not be found on the local system: "
						+ sourceFileName);
				return FAILURE;
			}
			Socket socket = null;
			OutputStream os = null;
			BufferedInputStream bis = null;

			File inputFile = new File(sourceFileName);

			try {

				logger.log(Level.FINEST, "Opening socket to "
						+ hostName + " port : " + port);

				// The socket comes from the CAS client, keyed by the CopyFileLdoService interface
				// name, rather than from new Socket.
				socket = getSocket(hostName, port);

				if ( socket == null) {
					logger.log(Level.FINEST, "Socket is null. Invalid connection attempted.");
					return FAILURE;
				}
				if (timeout > 0) {
					socket.setSoTimeout(timeout);
				}
				// Output stream to send the HTTP request to the agent
				os = socket.getOutputStream();

				// Initiate the upload operation
				HTTPHeaderGenerator hhg = new HTTPHeaderGenerator();
				// The HTTP request header is written raw to the socket before the file bytes. The
				// agent reads the body straight after this header, so nothing else may be written
				// in between.
				String header = hhg.getPOSTRequest(targetFileName, sourceFileName, useBashOnWindows);
				logger.log(Level.FINEST, "HTTP header: " + header);

				// send the header to the plugin
				os.write(header.getBytes());

				// Open input stream and send the source file through our sockets
				// output stream.

				bis = new BufferedInputStream(new FileInputStream(sourceFileName));

				byte[] buf = new byte[BUFFER_SIZE];
				int len;
				// Each 1024-byte chunk is flushed as it is written. No Content-Length framing is
				// added here; the stream is closed in the finally block after the loop.
				while ((len = bis.read(buf)) != -1) {
					os.write(buf, 0, len);
					os.flush();
				}

			} catch (IOException ioe) {
				// On an IOException the method returns FAILURE right away, and the finally block
				// still closes the streams and the socket. The remote check after the block then
				// does not run.
				logger.throwing(CLASSNAME, "copyFile", ioe);
				return FAILURE;
			} finally {
				if (bis != null) {
					try {
						bis.close();
					} catch (Exception ignored) {
						logger.log(Level.FINEST, "Trouble closing input stream: "
								+ ignored.toString());
					}
				}
				if (os != null) {
					try {
						os.close();
					} catch (Exception ignored) {
						logger.log(Level.FINEST, "Trouble closing output stream: "
								+ ignored.toString());
					}
				}
				if (socket != null) {
					try {
						socket.close();
						logger.log(Level.FINEST, "Closed socket for " + hostName);
					} catch (Exception ignored) {
						logger.log(Level.FINEST, "Trouble closing socket: "
								+ ignored.toString());
					}
				}
			}

			/*Check that the copy succeeded.*/
			if (checkRemoteFileExists(hostName, port, targetFileName, inputFile
					.length(), shellFlag)) {
				return SUCCESS;
			}
			return FAILURE;

		} else { // Client is the destination
			// Check whether the remote source file exists.
			targetFileName = convertToDOSPath(targetFileName);
			// Passing -1 as the size checks only that the remote source exists. The download is
			// not attempted if the agent says it does not exist or cannot be reached.
			if (!checkRemoteFileExists( hostName, port, sourceFileName, -1, shellFlag)) {
				logger.log(Level.FINEST, "Remote file does not exist " + sourceFileName);
				return FAILURE;
			}
			Socket socket = null;
			OutputStream os = null;
			InputStream is = null;
			BufferedInputStream bis = null;
			BufferedOutputStream bos = null;
			long contentLength = 0;

			try {
				// Get the socket
				logger.log(Level.FINEST, "Opening socket to " + hostName);
				socket = getSocket(hostName, port);
				// As in the upload branch, no socket means no connection to the agent.
				if (socket == null) {
					logger.log(Level.FINEST, "Socket is null. Invalid connection attempted.");
					return FAILURE;
				}
				if (timeout > 0) {
					socket.setSoTimeout(timeout);
				}
				// Output stream to send the HTTP request to the agent
				os = socket.getOutputStream();

				// HttpInputStream to read the result.

				is = socket.getInputStream();

				// Initiate the Download operation

				HTTPHeaderGenerator hhg = new HTTPHeaderGenerator();
				String header = hhg.getGETRequest(sourceFileName, Boolean
						.valueOf(useBashOnWindows).toString());
				logger.log(Level.FINEST, "HTTP header: " + header);

				// send the header to the plugin
				os.write(header.getBytes());

				// Parsing the plugin's response header

				contentLength = parseResponseHeader(is);

				File file = new File(targetFileName);
				File dirs = file.getParentFile();
				// Missing parent directories of the local target are created. If they cannot be
				// created, the method returns FAILURE before any local file is opened.
				if (dirs != null && !dirs.exists()) {
					boolean madeDirs = dirs.mkdirs();
					if (!madeDirs) {
						logger.log(Level.FINEST, "Could not create directories on the remote system");
						return FAILURE;
					}
				}

				bos = new BufferedOutputStream(new FileOutputStream(
						targetFileName));

				bis = new BufferedInputStream(is);

				// Read the file from the socket's input stream and write it
				// to the local destination file.
				byte[] buf = new byte[BUFFER_SIZE];
				int len;
				// The body is copied until the agent closes the connection, not until
				// contentLength bytes have arrived. The size check after the finally block is what
				// catches a short or long transfer.
				while ((len = bis.read(buf)) != -1) {
					bos.write(buf, 0, len);
				}
				bos.flush();
			} catch (IOException ioe) {
				logger.throwing(CLASSNAME, "copyFile", ioe);
				return FAILURE;
			} finally {
				if (bis != null) {
					try {
						bis.close();
					} catch (Exception ignored) {
						logger.log(Level.FINEST, ignored.toString());
					}
				}
				if (bos != null) {
					try {
						bos.close();
					} catch (Exception ignored) {
						logger.log(Level.FINEST, ignored.toString());
					}
				}

				if (is != null) {
					try {
						is.close();
					} catch (Exception ignored) {
						logger.log(Level.FINEST, ignored.toString());
					}
				}

				if (os != null) {
					try {
						os.close();
					} catch (Exception ignored) {
						logger.log(Level.FINEST, ignored.toString());
					}
				}
				if (socket != null) {
					try {
						socket.close();
						logger.log(Level.FINEST, "Closed socket for " + hostName);
					} catch (Exception ignored) {
						logger.log(Level.FINEST, ignored.toString());
					}
				}
			}

			/** Client is the destination. Check local file size against what
			 * the content length value that we got from the request.
			 */
			if (checkLocalFileExists(targetFileName, contentLength)) {
				return SUCCESS;
			}
			logger.log(Level.WARNING, "copy source file {0} failed due to dest "
					+ "file {1} size is not equal source file size {2}",
					new Object[] { sourceFileName, targetFileName,
							Long.valueOf(contentLength) });
			return FAILURE;

		}

	}

	/**
	 * Reads the agent's response header one byte at a time so the stream is left at the first body
	 * byte for the caller to copy. The header ends at the first blank line: a '\n' seen while
	 * foundNL is still set. A '\r' leaves foundNL unchanged, so both "\n\n" and "\r\n\r\n" end the
	 * header. Any other byte clears it.
	 */
	private long parseResponseHeader(InputStream is) throws IOException {

		StringBuffer sb = new StringBuffer();
		boolean foundNL = false, foundEnd = false;
		byte[] readChar = new byte[1];
		// Read byte by byte until an empty line ends the header
		while ((!foundEnd) && ((is.read(readChar)) != -1)) {
			// Every byte, '\r' and '\n' included, is appended to sb so the BufferedReader below
			// can split the header into lines. If the stream ends before a blank line, the loop
			// stops and the partial header is parsed anyway.
			if (((char) readChar[0]) == '\n') {
				if (foundNL) {
					foundEnd = true;
				}
				foundNL = true;

			} else {
				if (((char) readChar[0]) != '\r') {
					foundNL = false;
				}
			}
			sb.append((char) readChar[0]);
		}
		StringReader sr = new StringReader(sb.toString());
		BufferedReader inStream = new BufferedReader(sr);

		long contentLength = 0;
		// The first line, the status line, is read and discarded. The content length is taken from
		// the second line only, so the agent must put that field there. If the header holds fewer
		// than two lines, an IOException is thrown.
		String responseHeader = inStream.readLine();
		responseHeader = inStream.readLine();
		if (responseHeader == null) {
			throw new IOException("Incomplete response header");
		}
		// The second line is split on single whitespace characters and the second token is parsed
		// as the length. For example, "Content-Length: 2048" gives ["Content-Length:", "2048"] and
		// a length of 2048. Two spaces in a row give an empty token, which is reported as an
		// IOException. With one token only, the length stays 0.
		String result[] = responseHeader.split("\\s");
		if (result.length > 1) {
			try {
				contentLength = Long.parseLong(result[1]); /* Read the content
															 * length value */
			} catch (NumberFormatException nfe) {
				throw new IOException("Invalid content length in response header");
			}
		}
		logger.log(Level.FINEST, "ContentLength from reponse header is : {0}", 
				Long.valueOf(contentLength));

        /* Skip the remaining response header text */
		inStream.readLine();

		// A result of 0 means no length was found. The download path then accepts the local file
		// only if it is also 0 bytes long.
		return contentLength;
	}

	private Socket getSocket(String agentHostName, int agentPort)
			throws IOException {
			// Each call asks the CAS client for a new socket. Closing it is the caller's job.
			return RemoteSessionPlugin.getCasClient().getOSGiSocket(agentHostName, agentPort, CopyFileLdoService.class.getName());
	}


	/**
	 * Checks through the agent's CopyFileLdoService whether a file exists on
	 * the remote system.
	 * 
	 * @param sourceFileSizeInBytes If this value is greater than -1, we verify
	 *            not only that the file exists but also its size on disk.
	 * @return true if the file is on disk, false otherwise.
	 */
	private boolean checkRemoteFileExists(String agentHostName, int agentPort, String filename,
			long sourceFileSizeInBytes, boolean useBashOnWindows) {

		ICasClient cas = null;
		PooledWSProxy pwsp = null;
		CopyFileLdoService cfs = null;
		boolean remoteFileExists = false;
		
		try {
			cas = RemoteSessionPlugin.getCasClient();
			pwsp = cas.getPooledWebService(agentHostName, agentPort, CopyFileLdoService.class, null);
			if (null != pwsp) {
				cfs = (CopyFileLdoService) pwsp.getProxy();
				// Unlike checkFileExists, this call passes the size and the caller's
				// useBashOnWindows flag to the agent's fileExists. If the agent or the proxy
				// fails, the result is false.
				remoteFileExists = cfs.fileExists(filename, sourceFileSizeInBytes, useBashOnWindows);
			}
		} catch (Exception e) {
			logger.log(Level.SEVERE, "checkRemoteFileExists: Failed to obtain proxy for "
					+ agentHostName + ":" + agentPort + ", interface class: "
					+ CopyFileLdoService.class.getName());
			logger.log(Level.SEVERE, "Exception message: " + e.toString());			
			e.printStackTrace();
		} finally {
			if (null != cas && null != pwsp) {
				try {
					cas.returnPooledWebService(pwsp);
				} catch (Exception e) {
					logger.log(Level.WARNING, "Failed to return cached proxy: "
							+ e.toString());
				}
			}		
		}

        return remoteFileExists;
    }

	/**
	 * This is a utility method called to check the existence of a local file
	 * and/or that it is of a certain size. This is valuable after a copy to
	 * ensure that the entire file was coppied without error.
	 * 
	 * @param filename The file we want to check
	 * @param filesize The expected size of the file in bytes, or -1 if we
	 *            simply test for existence.
	 * @return Return true if the file exists and/or is of the proper size.
	 */
	private boolean checkLocalFileExists(String filename, long filesize) {
		File file = new File(filename);
		// A path that exists but is a directory counts as missing.
		if (!file.exists() || !file.isFile()) {
			return false;
		} else if (filesize == -1 || file.length() == filesize) {
			return true;
		}
		return false;
	}

	/**
	 * Returns the given path unchanged; no cygwin-to-Windows conversion is
	 * performed.
	 * 
	 * @param cygwinPath The path to convert.
	 * @return The same path.
	 */

	private String convertToDOSPath(String cygwinPath) {
		// Both copy branches call this on the local path. Because the path is returned as is,
		// callers must already pass a path the local File API accepts.
		return cygwinPath;
	}
}
