package com.ibm.usmi.client.cas.usmiimpl;

import com.ibm.lwi.security.crypto.PasswordUtil;
import com.ibm.lwi.security.crypto.exceptions.InvalidPasswordEncodingException;
import com.ibm.lwi.security.crypto.exceptions.UnsupportedCryptoAlgorithmException;
import com.ibm.sysmgmt.utils.Copyright;
import com.ibm.sysmgmt.utils.IpAddrUtil;
import com.ibm.tivoli.cas.client.CommunicationException;
import com.ibm.tivoli.cas.client.RegistrationException;
import com.ibm.tivoli.cas.client.RepositoryException;
import com.ibm.tivoli.cas.client.ServiceNotSupportedException;
import com.ibm.tivoli.cas.client.config.PropertiesFileConfig;
import com.ibm.tivoli.cas.client.manager.AMClient;
import com.ibm.tivoli.cas.client.manager.AMClientFactory;
import com.ibm.tivoli.cas.client.proxy.internal.HTTPClientImpl;
import com.ibm.tivoli.cas.utils.GUIDHelper;
import com.ibm.usmi.client.cas.setup.CasSetupUtils;
import com.ibm.usmi.client.cas.setup.TPMCrypto;
import com.ibm.usmi.services.persistence.IPersistentStorage;
import com.ibm.usmi.services.persistence.PersistentStorageException;
import com.ibm.usmi.services.persistence.PersistentStorageKeyNotFoundException;
import com.syrerio.agentmgr.resources.AgentManagerException;
import com.syrerio.agentmgr.resources.ManagerDescription;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class represents an Agent Manager from within USMi.
 *
 */
@Copyright(
	"\n\n" +
	"Licensed Materials - Property of IBM\n\n" +
	"(C) Copyright IBM Corp. 2006, 2010 All Rights Reserved.\n\n" +
	"US Government Users Restricted Rights - Use, duplication or\n" +
	"disclosure restricted by GSA ADP Schedule Contract with\n" +
	"IBM Corp.\n\n\n"
)

public class AgentManager {
	
	/* local constants */
	private static final String CERT_DIR = "cert";
	private static final String CONFIG_DIR = "config";
	private static final String PROP_FILE = "manager.properties";

	private static final String ISEMBEDDED_TRUE = Boolean.TRUE.toString();
	private static final String ISEMBEDDED_FALSE = Boolean.FALSE.toString();
	private static final String ISEMBEDDED_KEY = "isEmbedded";

	private static String LOCALAMINSTANCEID = null;
	private AMClient amClient = null;

	/* local fields */
	private String userName;
	private String password;
	private String registrationPassword;
	private String catalogueServicePort;
	private String managerType;
	private String managerIP;
	private List<String> managerIPAddressList = new ArrayList<String>();
	private String managerID;

	private boolean isRegistered = false;

	private boolean isInitialized = false;
	
	private boolean isEmbedded = false;
	
    private Map<String, URI> allAgents = new HashMap<String, URI>();  // map of Host : main AgentAccess URI 

	/**
	 * Logger for this class
	 */
	private static final String PLUGIN_ID = "com.ibm.usmi.client.cas";

	private static final String CLASSNAME = AgentManager.class.getName();

	private static Logger logger = Logger.getLogger(PLUGIN_ID);
	public static final String AGENT_STRING = "agent";
	
	// Multi-NIC support: query for all IP addresses of an AM
    public static final String AM_MULTINIC_URI = "/AgentMgr/IPAddress";
	public static final String AM_MULTINIC_SCHEME= "http"; 
	
	/**
	 * The default Constructor.
	 */
	public AgentManager() {

		logger.entering(CLASSNAME, "==> AgentManager()");

		logger.log(Level.FINEST, "CoreAgentPlugin.WSproperty " +
							" com.ibm.lwi.ws.admin.client.security.type " + System.getProperty("com.ibm.lwi.ws.admin.client.security.type"));
		logger.log(Level.FINEST, "CoreAgentPlugin.WSproperty " +
							" com.ibm.lwi.ws.featureservices.client.security.type" + System.getProperty("com.ibm.lwi.ws.featureservices.client.security.type"));

		logger.exiting(CLASSNAME, "<== AgentManager()");

	}
	
	/**
	 * The constructor for setting values necessary for identifying which AM 
	 * (embedded or external) this manager object is.
	 * 
	 * @param isEmbedded Set to true if the manager created represents embedded AM. 
	 */
	public AgentManager(boolean isEmbedded) {
		logger.entering(CLASSNAME, "==> AgentManager()");

		logger.log(Level.FINEST, "CoreAgentPlugin.WSproperty " +
							" com.ibm.lwi.ws.admin.client.security.type " + System.getProperty("com.ibm.lwi.ws.admin.client.security.type"));
		logger.log(Level.FINEST, "CoreAgentPlugin.WSproperty " +
							" com.ibm.lwi.ws.featureservices.client.security.type" + System.getProperty("com.ibm.lwi.ws.featureservices.client.security.type"));
		
		this.isEmbedded = isEmbedded;
		
		logger.exiting(CLASSNAME, "<== AgentManager()");
	}

	/**
	 * Constructor used to restore AM from persistent storage
	 * with the AM identified by the AMID
	 * @param amID
	 */
	public AgentManager(String amID) {
		logger.entering(CLASSNAME, "==> AgentManager()");

		setManagerID(amID);
		restoreAgentManager();

		logger.exiting(CLASSNAME, "<== AgentManager()");
	}
	
	private static IPersistentStorage getPersistentStorage(String amID) {
		try{
			IPersistentStorage storage = CasClientPlugin.getPersistenceService()
				.getPersistentStorage("com.ibm.usmi.client.casAgentManager" + amID);
			return storage;
		}catch(PersistentStorageException e){
			logger.logp(Level.SEVERE, CLASSNAME, "AgentManager.<init>", "Unable to initialize persistent storage.  No AMs have been restored");
			return null;
		}
	}


	/**
	 * Check to see if the AM has been registered.
	 * @return TRUE, if the AM is registered otherwise FALSE.
	 * @ibm-api
	 */
	public boolean isRegistered() {
		return isRegistered;
	}

	/**
	 * Retore an AM and add it to the list of AMs..
	 *
	 */
	private synchronized void restoreAgentManager() {

		logger.logp(Level.INFO, CLASSNAME, "restoreAgentManager", "Restoring agent mgr: " + getManagerID());

		boolean needMigration = false;

		String productdirectory = getProductDirectory();
		File tempfile = new File(productdirectory + File.separator + "upgrade.temp");
		
		try {
	        IPersistentStorage persistStore = getPersistentStorage(getManagerID());
	        persistStore.open();
	        byte[] usertemp = persistStore.readData("userName");
	        userName = new String(usertemp,0,usertemp.length, "UTF-8");
	        
	        byte[] passtemp = persistStore.readData("password");
	        byte[] regpasstemp = persistStore.readData("regpassword");
	        if (tempfile.exists()) {
	        	password = TPMCrypto.decrypt(new String(passtemp,0,passtemp.length, "UTF-8"),  null);
	        	registrationPassword = TPMCrypto.decrypt(new String(regpasstemp,0,regpasstemp.length, "UTF-8"), null);
	        } else {
	        	password = PasswordUtil.decode(
				(new String(passtemp,0,passtemp.length, "UTF-8")));
	        	registrationPassword = PasswordUtil.decode(
				(new String(regpasstemp,0,regpasstemp.length, "UTF-8")));
	        }

	        byte[] porttemp = persistStore.readData("catport");
	        catalogueServicePort = new String(porttemp,0,porttemp.length, "UTF-8");
	        
	        byte[] iptemp = persistStore.readData("managerIP");
	        managerIP = new String(iptemp,0,iptemp.length, "UTF-8");
	        
	        byte[] idtemp = persistStore.readData("managerID");
	        managerID = new String(idtemp,0,idtemp.length, "UTF-8");
	        
	        // isEmbedded may be missing from the store; keep the current value then
	        try {
		        byte[] isEmbeddedtemp = persistStore.readData(ISEMBEDDED_KEY);
		        String isEmbeddedStr = new String(isEmbeddedtemp,0,isEmbeddedtemp.length, "UTF-8");
		        this.isEmbedded = Boolean.valueOf(isEmbeddedStr);
	        } catch (PersistentStorageKeyNotFoundException e) {
	        }

	        Iterator<String> allKeys = persistStore.keySet(AGENT_STRING);
	        while (allKeys.hasNext()) {
	        	String child = allKeys.next();
	        	byte[] agttmp = persistStore.readData(child);
	        	String agt = new String(agttmp,0,agttmp.length, "UTF-8");
	        	logger.log(Level.FINEST, "Restoring agent from AM: " + agt);
	        	// add agent URI to the cache
	        	try {
	        		URI uri = new URI(agt);
	                allAgents.put(uri.getHost(), uri);
	        	} catch(URISyntaxException e) {
	        		logger.log(Level.WARNING, "exception:", e);
	        	}
	        }
	        persistStore.close();

	    }catch(Exception pse){
		logger.logp(Level.SEVERE, CLASSNAME, "restoreAllAgentManagers","Exception reading persistent store" + pse);
	    }

		refreshAgentManagerIPAddresses();

		//protect the AMData directory
		if(isLinuxOSType())
			try {
				String line = null;
				Process process = new ProcessBuilder("chmod", "go-rwx", getRootDirectory()).start();	
				logger.log(Level.FINEST, "AgentManager.restoreAgentManager : Protecting directory : " + getRootDirectory());
				InputStream is = process.getInputStream();
				InputStreamReader isr = new InputStreamReader(is);
				BufferedReader br = new BufferedReader(isr);
				while ((line = br.readLine()) != null) {
					logger.log(Level.FINEST, "AgentManager.restoreAgentManager : " + line);
				}

				br.close();
				isr.close();
				is.close();
			}
			catch (IOException ioe) {
				ioe.printStackTrace();
			}
	}

	private String getCurrentDirectory() {
		String dir = null;
		
		dir = System.getProperty("user.dir");
		File f = new File(dir);
		
		if (!f.isAbsolute()) {
			try {
				dir = f.getCanonicalPath();
			} catch (IOException e) {
				// do nothing
			}
		}

		return dir; 
	}

	/**
	 * Initializes the <code>AgentManager</code> object with the information
	 * specified. Upon completion, the <code>AgentManager</code> should contain enough
	 * information to position itself in the CAS registry and communicate with the
	 * Core.
	 * @param ipAddress IPv4 or IPv6 address of the AM.
	 * @param amID AM ID
	 * @param rmUser AM user ID
	 * @param rmPassword AM password
	 * @param catalogueServicePort AM catalogue service port
	 *  @ibm-api
	 */
	public void initializeAgentManager (
		String ipAddress,
		String amID,
		String rmUser,
		String rmPassword,
		String rmregistrationPassword,
		String catalogueServicePort,
		ManagerDescription desciption
	) {
		logger.entering(CLASSNAME, "==> initializeAgentManager()");

		logger.logp(Level.FINER, CLASSNAME, "<==> initializeAgentManager", "AM Info");
		logger.logp(Level.FINER, CLASSNAME, "<==> initializeAgentManager", "ipAddress: " + ipAddress);
		logger.logp(Level.FINER, CLASSNAME, "<==> initializeAgentManager", "rmUser: " + rmUser);

		setManagerIP(ipAddress);
		setUserName(rmUser);
		setPassword(rmPassword);
		setRegistrationPassword(rmregistrationPassword);
		setCatalogueServicePort(catalogueServicePort);
		if(amID!=null){
			setManagerID(amID);
		}else{
			setManagerID(ipAddress);
		}
		isInitialized = true;

		//
		// Create the directory structure needed to maintain certificates
		//
		try {

			Properties rmProperties = new Properties();

			rmProperties.setProperty(
					"CatalogueService.Host",
					getManagerIP());

			rmProperties.setProperty(
					"CatalogueService.Port",
					getCatalogueServicePort());

			rmProperties.setProperty(
					"CatalogueService.URI",
					"/AgentMgr/ServiceCatalogueRequest");

			rmProperties.setProperty(
					"agent.ssl.truststore.download",
					"true");

			rmProperties.setProperty(
					"SSL.Key.Alias",
					"rmkey");

			rmProperties.setProperty(
					"SSL.TrustStore.Name",
					".." + File.separator + ".." + 
					File.separator + ".." +
					File.separator + "data" +
					File.separator + "AMData" +
					File.separator + getManagerID() +
					File.separator + CERT_DIR + 
					File.separator + "rmTrust.jks");

			rmProperties.setProperty(
					"SSL.Certificate.Alias",
					"rmcert");

			rmProperties.setProperty(
					"SSL.KeyRing.Name",
					".." + File.separator + ".." + 
					File.separator + ".." +
					File.separator + "data" +
					File.separator + "AMData" +
					File.separator + getManagerID() +
					File.separator + CERT_DIR + 
					File.separator + "rmKeys.jks");

			rmProperties.setProperty(
					"SSL.Pwd.Name",
					".." + File.separator + ".." + 
					File.separator + ".." +
					File.separator + "data" +
					File.separator + "AMData" +
					File.separator + getManagerID() +
					File.separator + CERT_DIR + 
					File.separator + "rmpwd");

			rmProperties.setProperty(
					"CA.CRL.Filename",
					".." + File.separator + ".." + 
					File.separator + ".." +
					File.separator + "data" +
					File.separator + "AMData" +
					File.separator + getManagerID() +
					File.separator + CERT_DIR + 
					File.separator + "amRevocationList.crl");

			rmProperties.setProperty(
					"CA.Key.Size",
					"2048");

			rmProperties.setProperty(
					"base.directory",
					getCurrentDirectory());

			File configDir = new File(getConfigDirectory());
			File certDir = new File(getCertDirectory());
			configDir.mkdirs();
			certDir.mkdirs();
			
			File configFile = new File(getConfigFile());
			configFile.createNewFile();
			//The AM manager property file should be protect when the creation is complete
			if(isLinuxOSType()){
				new ProcessBuilder("chmod", "go-rwx", getConfigFile()).start();
				logger.log(Level.FINEST, "AgentManager.initializeAgentManager : chmod 600 : " + getConfigFile());
			}
			FileOutputStream configFOS =
				new FileOutputStream(configFile);

			rmProperties.store(configFOS, "Config File for Agent Manager");

			configFOS.close();

		} catch (IOException e) {
		}

		//protect the AMData directory
		if(isLinuxOSType())
		try {
			String line = null;
			Process process = new ProcessBuilder("chmod", "go-rwx", getRootDirectory()).start();	
			logger.log(Level.FINEST, "AgentManager.initializeAgentManager : Protecting directory : " + getRootDirectory());
			InputStream is = process.getInputStream();
			InputStreamReader isr = new InputStreamReader(is);
			BufferedReader br = new BufferedReader(isr);
			while ((line = br.readLine()) != null) {
				logger.log(Level.FINEST, "AgentManager.initializeAgentManager : " + line);
			}

			br.close();
			isr.close();
			is.close();
		}
		catch (IOException ioe) {
			ioe.printStackTrace();
		}

		logger.exiting(CLASSNAME, "<== initializeAgentManager()");

	}

	/**
	 * Returns  a boolean to indicate whether the OS is unix/linux or windows/OS400 type.
	 * @return true for Linux or AIX, otherwise false
	 */
	private static boolean isLinuxOSType() {
		boolean isLinux=false;
		String osName=System.getProperty("os.name").toLowerCase();
		if(osName.indexOf("windows")!=-1)
			//windows
			isLinux=false;
		else if(osName.indexOf("os/400")!=-1)
			//ios400
			isLinux=false;
		else if(osName.indexOf("linux")!=-1)
			//linux
			isLinux=true;
		else if(osName.indexOf("aix")!=-1)
			//aix
			isLinux=true;
		else
			isLinux=false;
		
		return isLinux;
	}

	/**
	 * Store the information required to restore the AM and updates
	 * the list of active AMs.
	 */
	private synchronized void saveAgentManager() {

		logger.logp(Level.INFO, CLASSNAME, "saveAgentManager", "Saving Agent Manager: " + getManagerID());

		try {
	        IPersistentStorage persistStore = getPersistentStorage(getManagerID());
	        if (persistStore == null) {
	        	logger.logp(Level.SEVERE, CLASSNAME, "saveAgentManager", "Persistent store unavailable; Agent Manager not saved");
	        	return;
	        }
	        persistStore.open();
	        persistStore.writeData("userName",userName.getBytes());
	        persistStore.writeData("password", PasswordUtil.encode(password).getBytes());
	        persistStore.writeData("regpassword", PasswordUtil.encode(registrationPassword).getBytes());
	        persistStore.writeData("catport", catalogueServicePort.getBytes());
	        persistStore.writeData("managerIP", managerIP.getBytes());
	        persistStore.writeData("managerID", managerID.getBytes());
	        persistStore.writeData(ISEMBEDDED_KEY, this.getIsEmbeddedStr().getBytes());
	        persistStore.close();
	        
	    }catch(PersistentStorageException pse){
			logger.logp(Level.SEVERE, CLASSNAME, "saveAgentManager","Exception reading persistent store" + pse);
	    }catch(InvalidPasswordEncodingException ipee){
			logger.logp(Level.SEVERE, CLASSNAME, "saveAgentManager","Exception reading persistent store" + ipee);
		}catch(UnsupportedCryptoAlgorithmException ucae){
			logger.logp(Level.SEVERE, CLASSNAME, "saveAgentManager","Exception reading persistent store" + ucae);
		}
		return;
	}


	/**
	 * Initializes for Core communication. This requires that 
	 * the AgentManager be fully initialized.  Typically 
	 * this would be called after restoring the AgentManager from 
	 * persistent storage.
	 *
	 */
	public void init() {
		logger.entering(CLASSNAME, "==> init()");

		if (!isInitialized) {
			logger.logp(Level.FINER, CLASSNAME, "<==> init", "Loading config " + getConfigFile());

			FileInputStream fis1 = null;
			try {

				fis1 = new FileInputStream(getConfigFile());
				Properties rmProperties = new Properties();
				rmProperties.load(fis1);

			} catch (Exception e) {
				e.printStackTrace();
				return;
			} finally {
				if (fis1 != null)
					try {fis1.close(); }  catch (IOException e1) {	}
				
			}

			isInitialized = true;
		} 

		logger.exiting(CLASSNAME, "<== init()");

	}

	/**
	 * Registers this manager with the Agent Manager. The manager
	 * must be registered in order for further communications
	 * to take place.
	 *
	 * @return integer containing the error code (2 if already registered)
	 * @ibm-api
	 */
	public int registerAgentManager() {

		int returnCode = 0;

		if (!isRegistered) {

			init();

			logger.entering(CLASSNAME, "==> registerAgentManager()");

			try {

				/* create a CAS config object using our configuration file */
				logger.logp(Level.FINEST, CLASSNAME, "registerAgentmanager", "Conf is : " + getConfigFile());
				amClient = AMClientFactory.getAMClient(getConfigFile());

				try {
					/* init CAS runtime */
					amClient.init();
					
					isRegistered = true;

				} catch (RepositoryException e) {
					/* register manager */
					amClient.registerManager(
						getManagerDescription(),
						getUserName(),
						getPassword());

					isRegistered = true;
				}

			} catch (RepositoryException e) {

				e.printStackTrace();
				isRegistered = false;
				returnCode = 3;

				logger.logp(Level.FINEST, CLASSNAME, "registerAgentManager", "RepositoryException " + e);

			} catch (CommunicationException e) {

				e.printStackTrace();
				isRegistered = false;
				returnCode = 4;

				logger.logp(Level.FINEST, CLASSNAME, "registerAgentManager", "CommunicationException " + e);

			} catch (RegistrationException e) {

				e.printStackTrace();
				isRegistered = false;
				returnCode = 5;

				logger.logp(Level.FINEST, CLASSNAME, "registerAgentManager", "RegistrationException " + e);

			} catch (AgentManagerException e) {

				e.printStackTrace();
				isRegistered = false;
				returnCode = 6;

				logger.logp(Level.FINEST, CLASSNAME, "registerAgentManager", "AgentManagerException " + e);

			}

			/* If we registered without throwing an exception, we need persist this AM */
			if (isRegistered) {
				try {
					PropertiesFileConfig propCfg = new PropertiesFileConfig(getConfigFile());
					setManagerIP(propCfg.getCatalogHost());
				} catch (Exception e) {
					logger.log(Level.WARNING, "Failed to load CatalogueService.Host: ", e);
				}
				setManagerIPAddressList(retrieveAgentManagerIPAddressList());
				
    			saveAgentManager();

			} else
				return returnCode;

			logger.exiting(CLASSNAME, "<== registerAgentManager()");

			return returnCode;

		} else

			return 2;

	}

	/**
	 * Does nothing.
	 *
	 * @param amID
	 * @return always true
	 * @ibm-api
	 */
	public boolean unregisterAgentManager(String amID) {

		return true;

	}

	/**
	 * This method marks the AgentManager instance as not being registered.
	 *
	 * @ibm-api
	 */
	public void unregisterAgentManager() {
		isRegistered = false;
	}

	/**
	 * Does nothing.
	 * @param user
	 * @param password
	 */
	public void resetAgentRegistrationPassword(String user, String password) {


	}


	/**
	 * @param managerPassword
	 */
	public void resetManagerRegistrationPassword(String managerUser, String managerPassword) {

		try {

			/* create a CAS config object using our configuration file */
			logger.logp(Level.FINEST, CLASSNAME, "registerAgentmanager", "Conf is : " + getConfigFile());
			amClient = AMClientFactory.getAMClient(getConfigFile());

			try {

				/* renew certs */
				amClient.resetManagerCredentials(
					getManagerDescription(),
					managerUser,
					managerPassword);
					
			} catch (RepositoryException e) {
				e.printStackTrace();
				throw new IllegalStateException(e);
			}

		} catch (RepositoryException e) {

			e.printStackTrace();
			throw new IllegalStateException(e);

		} catch (CommunicationException e) {

			e.printStackTrace();
			throw new IllegalStateException(e);

		} catch (RegistrationException e) {

			e.printStackTrace();
			throw new IllegalStateException(e);

		} catch (AgentManagerException e) {

			e.printStackTrace();
			throw new IllegalStateException(e);

		}
		return;
	}
	/**
	 * Renew the CRL.  This involves renewing the certificates for the
	 * Agent Manager.
	 */
	public boolean renewCRL() {
		logger.entering(CLASSNAME, "==> renewCRL()");

		boolean result = true;
		
		
		try {

			/* create a CAS config object using our configuration file */
			logger.logp(Level.FINEST, CLASSNAME, "registerAgentmanager", "Conf is : " + getConfigFile());
			amClient = AMClientFactory.getAMClient(getConfigFile());

			try {

				/* renew certs */
				amClient.resetManagerCredentials(
					getManagerDescription(),
					getUserName(),
					getPassword());
					
			} catch (RepositoryException e) {
				result = false;
			}

		} catch (RepositoryException e) {

			e.printStackTrace();
			result = false;

		} catch (CommunicationException e) {

			e.printStackTrace();
			result = false;

		} catch (RegistrationException e) {

			e.printStackTrace();
			result = false;

		} catch (AgentManagerException e) {

			e.printStackTrace();
			result = false;

		}
		
		logger.exiting(CLASSNAME, "<== renewCRL()");

		return result;
	}
	
	/**
	 * Check if the AM has a valid CRL.  Meaning, do we think we
	 * have valid certiciates.
	 */
	public boolean hasValidCredentials() {
		logger.entering(CLASSNAME, "==> hasValidCredentials()");

		boolean result = true;
		
		
		try {

			/* create a CAS config object using our configuration file */
			logger.logp(Level.FINEST, CLASSNAME, "registerAgentmanager", "Conf is : " + getConfigFile());
			amClient = AMClientFactory.getAMClient(getConfigFile());

			try {

				/* init CAS runtime */
				amClient.init();
					
			} catch (RepositoryException e) {
				result = false;
			}

		} catch (RepositoryException e) {

			e.printStackTrace();
			result = false;

		} catch (CommunicationException e) {

			e.printStackTrace();
			result = false;

		}
		
		logger.exiting(CLASSNAME, "<== hasValidCredentials()");

		return result;
	}
	
	private boolean deleteDir(File dir) {
		if (dir.isDirectory()) {
			String[] children = dir.list();
			for (int i=0; i<children.length; i++) {
				boolean success = deleteDir(new File(dir, children[i]));
				if (!success) {
					return false;
				}
			}
		}
		return dir.delete();
	}

	/**
	 * Delete the AgentManager from the system. This method involves
	 * deleting the directories that contain the configurable information
	 * required by the Agent Manager in order to exchanging information
	 * with the backend.
	 */
	public void destroyAgentManager() {
		logger.entering(CLASSNAME, "==> destroyAgentManager()");

			if (deleteDir(new File(getRMBaseDirectory()))) {
				logger.log(Level.FINEST, "Successfully deleted RM directory");
			} else {
				logger.log(Level.WARNING, "Could not delete RM directory");
			}

		isInitialized = false;

		logger.exiting(CLASSNAME, "<== destoryAgentManager()");

	}


	public void renewCredentials() {

		logger.entering(CLASSNAME, "==> renewCredentials()");

		renewCRL();

		logger.exiting(CLASSNAME, "<== renewCredentials()");

		return;
	}
	
	public boolean addAgent(String accessInfoURL) {
	    try {                     
	        URI uri = new URI(accessInfoURL);
	        // add Agent URI to the cache
	        URI existing = allAgents.get(uri.getHost());
	        // add if doesn't exist yet, or if URI has changed
	        if ((existing == null) || (!uri.equals(existing))) {
    	        IPersistentStorage persistStore = getPersistentStorage(getManagerID());
    	        persistStore.open();
    	        // persist agent
    	        persistStore.writeData(AGENT_STRING, uri.getHost(), uri.toString().getBytes("UTF-8"));
    	        persistStore.close();
    	        // add agent URI to the cache
                allAgents.put(uri.getHost(), uri);
	        }
	    } catch (Exception e) {
	        logger.log(Level.WARNING, "exception:", e);
	    }
		return true;
	}
	
	public boolean removeAgent(String accessInfoURL) {
	    boolean removed = false;
	    try {
          URI uri = new URI(accessInfoURL);
          URI existing = allAgents.get(uri.getHost());
	      if (existing != null) {
              IPersistentStorage persistStore = getPersistentStorage(getManagerID());
              persistStore.open();
              // delete Agent
              persistStore.deleteData(AGENT_STRING, uri.getHost());
              persistStore.close();
              // delete from the cache
              allAgents.remove(uri.getHost());
              removed = true;
	      }
        } catch (Exception e) {
            logger.log(Level.WARNING, "exception:", e);
        }
	    return removed;
	}
	
	public boolean managesAgent(String accessInfoURL) {
	    boolean managesAgent = false;
	    try {
            URI uri = new URI(accessInfoURL);
            managesAgent = allAgents.containsValue(uri);
	    } catch (Exception e) {
	        logger.log(Level.WARNING, "exception:", e);
	    }
	    return managesAgent;
	}
	
    public URI findAgentAccessURI(String ipAddress) {
        return allAgents.get(ipAddress);
    }
       
    public List<String> getAgents() {
        List<String> agents = new ArrayList<String>(allAgents.size());
        for (URI agentURI : allAgents.values()) {
            agents.add(agentURI.toString());
        }
        
        return agents;
    }
	

	private String getProductDirectory() {
		String path = System.getProperty("twg.directory.root");
		return path;
	}
	
	private String getRootDirectory() {
		String path = System.getProperty("twg.directory.data") +  File.separator + "AMData";
		return path;
	}
	
	public String getRMBaseDirectory() {
		return getRootDirectory() +	File.separator + getManagerID() + File.separator;
	}
	
	private String getConfigDirectory() {

		return getRootDirectory() +
			   File.separator + getManagerID() +
			   File.separator + CONFIG_DIR;
	}
	
	public String getCertDirectory() {

		return getRootDirectory() +
			   File.separator + getManagerID() +
			   File.separator + CERT_DIR;
	}


	public String getConfigFile() {
		return getConfigDirectory() + File.separator + PROP_FILE;
	}
	
	public String getPassword() {
		return password;
	}

	private void setPassword(String password) {
		this.password = password;
	}
	
	public String getRegistrationPassword() {
		return registrationPassword;
	}

	private void setRegistrationPassword(String registrationPassword) {
		this.registrationPassword = registrationPassword;
	}

	public String getCatalogueServicePort() {
		return catalogueServicePort;
	}

	private void setCatalogueServicePort(String catalogueServicePort) {
		this.catalogueServicePort = catalogueServicePort;
	}
	
	public String getUserName() {
		return userName;
	}

	private void setUserName(String userName) {
		this.userName = userName;
	}

	public String getManagerIP() {
		return managerIP;
	}
	
	private void setManagerIP(String managerIP) {
		this.managerIP = managerIP;
	}
	
	public String getManagerID() {
			return managerID;
	}
	
	private void setManagerID(String managerID) {
		this.managerID = managerID;
	}
	
	public String getManagerType() {
			return managerType;
	}
	
	private ManagerDescription getManagerDescription() {
		ManagerDescription desc = new ManagerDescription();
		
		desc.setProductName("USMi Resource Manager");
		desc.setFeatureName("USMi Resource Manager Feature");
		desc.setID(GUIDHelper.getInstanceId());
			
		return desc;
	}
	
	/**
	 * @return the AMClient for this manager's configuration file, or null if it could not be created
	 */
	public AMClient getAMClient() {
		
		logger.entering(CLASSNAME, "==> getAMClient()");
		
		AMClient ac = null;	
		
		try {
			
			logger.logp(Level.FINEST, CLASSNAME, "registerAgentmanager", "Conf is : " + getConfigFile());
			ac = AMClientFactory.getAMClient(getConfigFile());
			ac.init();
			
		} catch (RepositoryException e) {	
			logger.logp(Level.SEVERE, CLASSNAME, "getAMClient","Repository exception : " + e);
		} catch (CommunicationException ce) {	
			logger.logp(Level.SEVERE, CLASSNAME, "getAMClient","CommunicationException : " + ce);
		}
		
		logger.exiting(CLASSNAME, "<== getAMClient()");
		
		return ac;
	}

	public List<String> getManagerIPAddressList() {
		if(!isRegistered){
			registerAgentManager();
		}
		return managerIPAddressList;
	}

	private void setManagerIPAddressList(List<String> managerIPAddressList) {
		this.managerIPAddressList = managerIPAddressList;
	}
	
	/**
	 * Check to see if the agent manager is embedded. If it is, then it will return true.
	 * Otherwise, return false.
	 * 
	 * @return true if the agent manager is embedded, otherwise, false.
	 * @ibm-internal-api
	 */
	public boolean isEmbedded() {
		return isEmbedded;
	}
	
	/**
	 * @ibm-internal-api
	 * @param isEmbedded
	 */
	public void setEmbedded(boolean isEmbedded) {
		this.isEmbedded = isEmbedded;
	}
	
	/**
	 * Query am v2 extension to get all ipaddresses of given AM.
	 * @return the sorted list of AM IP addresses
	 */
	private List<String> retrieveAgentManagerIPAddressList() {
		
		final String METHODNAME = "retrieveAgentManagerIPAddressList";
		
		logger.entering(CLASSNAME,"retrieveAgentManagerIPAddressList");
		
		List<String> ipaddressList = new ArrayList<String>();
		Collection<String> amIPAddresses = new HashSet<String>();
		try {
			int catPort = 9513;
			try {
				catPort = Integer.parseInt (catalogueServicePort);
			} catch (Exception e) {
				logger.logp(Level.SEVERE, CLASSNAME, METHODNAME, "failed to parse cas port for am with ID: {0}", new Object[]{managerID});
				logger.logp(Level.SEVERE, CLASSNAME, METHODNAME, "failed to parse cas port", e);
			}
			

			URL amIPAddressURL = new URL(AM_MULTINIC_SCHEME, managerIP, catPort, AM_MULTINIC_URI);
			HTTPClientImpl httpclient = new HTTPClientImpl();
			String output = httpclient.invoke(amIPAddressURL, null, "", 0);
			logger.logp(Level.FINEST, CLASSNAME, METHODNAME, "AM raw ipaddresses is: {0} for am with ID: {1}", new Object[] { output, managerID });
			
			// keep only the part before '#'
			int index = output.indexOf("#");
			if (index != -1) {
				output = output.substring(0, index);
			}

			String[] ipaddressesRaw = output.split(",");
			amIPAddresses.addAll(Arrays.asList(ipaddressesRaw));
		} catch (MalformedURLException e1) {
			logger.logp(Level.SEVERE, CLASSNAME, METHODNAME, "url marformed for am with ID: {0}", new Object[]{managerID});
			logger.logp(Level.SEVERE, CLASSNAME, METHODNAME, "url marformed for am!", e1);
		} catch (ServiceNotSupportedException snse) {
			logger.logp(Level.FINEST, CLASSNAME, METHODNAME, "ServiceNotSupportedException, it's old level AM with ID: {0}", new Object[]{managerID});
		} catch (CommunicationException e) {
			logger.logp(Level.SEVERE, CLASSNAME, METHODNAME, "communication exception for am with ID: {0}", new Object[]{managerID});
			logger.logp(Level.SEVERE, CLASSNAME, METHODNAME, "communication exception for am!", e);
		}
		
		ipaddressList = this.sortAndAdjustIPAddressList(amIPAddresses);
		
		dumpIPAddressList(ipaddressList);
		logger.exiting(CLASSNAME,"retrieveAgentManagerIPAddressList");
		
		return ipaddressList;
	}
	
	private void dumpIPAddressList(List<String> ipaddressList) {
		final String METHOD = "dumpIPAddressList";
		if (logger.isLoggable(Level.FINEST)) {
			logger.logp(Level.FINEST, CLASSNAME, METHOD, "isEmbedded: {0}", new Object[]{isEmbedded});
			logger.logp(Level.FINEST, CLASSNAME, METHOD, "managerIP is: {0}", new Object[]{managerIP});
			int i=0;
			for (String ipaddress : ipaddressList) {
				logger.logp(Level.FINEST, CLASSNAME, METHOD, "IPAddress List element {0} is: {1}", new Object[]{i, ipaddress});
				i++;
			}
		}
	}
	
	/**
	 * Determines whether this AM is the local (embedded) AM and then
	 * registers it, which refreshes its IP address list.
	 */
	private void refreshAgentManagerIPAddresses() {
	       final String METHODNAME = "refreshAgentManagerIPAddresses";
	       logger.entering(CLASSNAME,"refreshAgentManagerIPAddresses");
	      
	       
	       if(LOCALAMINSTANCEID==null){
	         LOCALAMINSTANCEID=getLocalAMInstanceID();
	       }
	 
	       if((LOCALAMINSTANCEID!=null) && (LOCALAMINSTANCEID.equals(this.managerID))){
	           this.isEmbedded = true;
	       }    
	 
	      registerAgentManager();
	      
	       logger.exiting(CLASSNAME,"refreshAgentManagerIPAddresses");   
	}

	private String getLocalAMInstanceID() {
		final String METHODNAME = "getLocalAMInstanceID";

	       logger.entering(CLASSNAME,"getLocalAMInstanceID");
	       
	       int catPort = 9513;
	       
	       try {
	          catPort = Integer.parseInt (catalogueServicePort);
	       } catch (Exception e) {
	      		    	
	       }
	       String amID = null;
	       for(int trycount=0; trycount<60; trycount++) {
	           // always try ipaddress "127.0.0.1" first
	        logger.logp(Level.FINEST, CLASSNAME, METHODNAME, "Try to get local AM by ip address 127.0.0.1");
	        amID = CasSetupUtils.getAgentManagerInstanceId("127.0.0.1", catPort);
	        if(amID!=null) break;
	        
	        logger.logp(Level.FINEST, CLASSNAME, METHODNAME, "Try to get local AM by ip address ::1");
	        amID = CasSetupUtils.getAgentManagerInstanceId("::1", catPort);
	           if(amID!=null) break;
	           
	        logger.logp(Level.WARNING, CLASSNAME, METHODNAME, "Failed to get local AM by ip address 127.0.0.1 or ::1");
	        try {
	            Thread.sleep(10000);       
	            logger.logp(Level.WARNING, CLASSNAME, METHODNAME, "Trying again to get GUID of local AM...");
	         } catch (InterruptedException ie) {}
	       }
	              
	       // Try localhost IP address as well
	       if(amID==null) {
	           String localhostIP = null;
	            try {
	               InetAddress localhost = InetAddress.getLocalHost();          
	               localhostIP = localhost.getHostAddress();
	               logger.logp(Level.FINEST, CLASSNAME, METHODNAME, "Localhost ip address is: {0}", new Object[]{localhostIP});
	            } catch (UnknownHostException e) {
	              logger.logp(Level.SEVERE, CLASSNAME, METHODNAME, "Failed to get localhost ip address");
	            }            
	         
	            if(localhostIP==null || localhostIP.equals("") || localhostIP.equals("127.0.0.1") || localhostIP.equals("0:0:0:0:0:0:0:1")) {
	               // localhostIP can't be null, "" or "127.0.0.1" or ipv6 loopback address
	            } else {
	                // retry with the local host's own address
	                for(int trycount=0; trycount<10; trycount++) {
	                   logger.logp(Level.FINEST, CLASSNAME, METHODNAME, "Try to get local AM by ip address {0}", new Object[]{localhostIP});
	                   amID = CasSetupUtils.getAgentManagerInstanceId(localhostIP, catPort);               
	                   if(amID!=null) break;
	                   logger.logp(Level.WARNING, CLASSNAME, METHODNAME, "Failed to get local AM by ip address {0}", new Object[]{localhostIP});
	                   
	                   try {
	                       Thread.sleep(10000);       
	                       logger.logp(Level.WARNING, CLASSNAME, METHODNAME, "Trying again to get GUID of local AM...");
	                     } catch (InterruptedException ie) {}                  
	                 }
	             }
	       }      
	      
	      if(amID!=null) {
	          logger.logp(Level.FINEST, CLASSNAME, METHODNAME, "Local AM InstanceID is: {0}", new Object[]{amID});
	      } else {
	          logger.logp(Level.SEVERE, CLASSNAME, METHODNAME, "Failed to get local AM InstanceID");
	      }

	       logger.exiting(CLASSNAME,"getLocalAMInstanceID");
	       return amID;
	}
	/**
	 * High level logic for sort and adjust the order of IPAddress by isEmbedded, actual IP, and loopback.
	 * @param ipaddressList
	 * @return the sorted list of IP addresses
	 */
	private List<String> sortAndAdjustIPAddressList(Collection<String> ipaddressList) {
		final String METHODNAME = "sortIPAddressList";
		
		logger.entering(CLASSNAME, "sortIPAddressList");
		List<String> sortedIPAddressList = new ArrayList<String>();
		Set<String> secondaryAddresses = new HashSet<String>();
		Set<String> localhostAddresses = new HashSet<String>();
		Set<String> linkLocalAddresses = new HashSet<String>();
		
		
		// the list can be empty; for an embedded AM fall back to
		// the IP addresses of the local machine
		if (ipaddressList.isEmpty() && isEmbedded) {
			logger.logp(Level.WARNING, CLASSNAME, METHODNAME, "Embedded AM, no ipaddresses return from AM query, directly query local ipaddresses for am: {0}", new Object[]{managerID});
			ipaddressList.addAll(getLocalIPAddress());
		}
		
		// perform normalization for IP addresses
		Set<String> normalizedIPs = new HashSet<String>();
		for(String ipaddress: ipaddressList) {
			if(ipaddress!=null) {
				ipaddress = ipaddress.trim();
				ipaddress = IpAddrUtil.retrieveIPAddressFromLocalOrScope(ipaddress);
				normalizedIPs.add(ipaddress);	
			}
		}
		// replace the list
		ipaddressList = normalizedIPs;
	    // boolean value indicate whether the current managerIP is existing in latest AMIPAddessList.
		// if not existing, previous managerIP is replaced with a new one from the list.
		boolean isManagerIPExistingInList = true;
		
		// if managerIP is set and is an actual address, put it first in the list
		if(managerIP!=null) {
			try {
				String normalizedManagerIP = IpAddrUtil.retrieveIPAddressFromLocalOrScope(managerIP);
				if (!ipaddressList.contains(normalizedManagerIP) && !ipaddressList.isEmpty()) {
					// current managerIP is not existing in latest AMIPAddessList
					logger.logp(Level.INFO, CLASSNAME, METHODNAME, "previous managerIP {0} is not existing in current ipadress list", managerIP);
					isManagerIPExistingInList = false;
				} else {
					// managerIP is existing in latest AMIPAddessList or the list is empty, still safe to trust the previous managerIP
					InetAddress inetAddr = InetAddress.getByName(normalizedManagerIP);		
					if (!inetAddr.isLoopbackAddress() && !inetAddr.isLinkLocalAddress()) {
						// we want actual ipaddress in the top of the list
						sortedIPAddressList.add(normalizedManagerIP);
					}else if (inetAddr.isLoopbackAddress()) {
						// loopback address (127.x.x.x for IPv4, ::1 for IPv6)
						localhostAddresses.add(normalizedManagerIP);
					} else if (inetAddr.isLinkLocalAddress()) {
						// link local address (169.254.x.x, fe80::...)
						linkLocalAddresses.add(normalizedManagerIP);
					}
				}
			} catch (UnknownHostException e) {
				logger.logp(Level.SEVERE, CLASSNAME, METHODNAME, "failed to sort ipaddress!", e);
			}
		}
		
		for(String ipaddress : ipaddressList) {
			if(sortedIPAddressList.contains(ipaddress)) {
				continue;
			}
			
			try {
				InetAddress inetAddr = InetAddress.getByName(ipaddress);
				if (inetAddr.isLoopbackAddress()) {
					localhostAddresses.add(ipaddress);
				} else if (inetAddr.isLinkLocalAddress()) {
					linkLocalAddresses.add(ipaddress);
				} else {
					secondaryAddresses.add(ipaddress);
				}
			} catch (UnknownHostException e) {
				logger.logp(Level.SEVERE, CLASSNAME, METHODNAME, "failed to sort ipaddress!", e);
			}
			
		}
		// Ultimate arrangement of ipaddress list
		// 1. managerIP (actual ipaddress preferred. same as above)
		// 2. all secondaryAddresses
		// 3. all linklocal addresses
		// 4. localhost address
		sortedIPAddressList.addAll(secondaryAddresses);
		sortedIPAddressList.addAll(linkLocalAddresses);
		sortedIPAddressList.addAll(localhostAddresses);
		
		if (isManagerIPExistingInList == false && sortedIPAddressList.size()>0) {
			// go with 1st ipaddress in current list
			String newManagerIP = sortedIPAddressList.get(0);
			logger.logp(Level.INFO, CLASSNAME, METHODNAME, "previous managerIP {0} would be replaced with new managerIP {1}", new Object[]{this.managerIP, newManagerIP});
			this.managerIP = newManagerIP;
			// persist the modified AM since managerIP is changed
			saveAgentManager();
		}
		
		// for an embedded AM, the preferred director server IP list, if set, replaces the sorted list
		if (isEmbedded) {
			if(!IpAddrUtil.getPreferredDirectorServerIP().isEmpty()) {
				sortedIPAddressList.clear();
				sortedIPAddressList = IpAddrUtil.getPreferredDirectorServerIP();
				// if the preferred IP list does not contain the managerIP, update the managerIP in persistent storage
				if (!sortedIPAddressList.contains(this.managerIP)) {
					this.managerIP = sortedIPAddressList.get(0);
					saveAgentManager();
				}
			}
		}
		
		logger.exiting(CLASSNAME, "sortIPAddressList");
		
		return sortedIPAddressList;		
	}
	
	private Set<String> getLocalIPAddress() {
		final String METHODNAME = "getLocalIPAddress";
		logger.entering(CLASSNAME, "getLocalIPAddress");
		Set<String> localIpaddresses = new HashSet<String>();
		try {
			Enumeration<NetworkInterface> nics = NetworkInterface.getNetworkInterfaces();
			if (nics != null) {
				while (nics.hasMoreElements()) {
					NetworkInterface nif = nics.nextElement();
					Enumeration<InetAddress> inetAddresses = nif.getInetAddresses();
					while (inetAddresses!=null && inetAddresses.hasMoreElements()) {
							InetAddress inetAddr = inetAddresses.nextElement();
							String ipaddressStr = inetAddr.getHostAddress();
							if (ipaddressStr != null) {
								ipaddressStr = ipaddressStr.trim();
								localIpaddresses.add(ipaddressStr);
							}
					}
				}		
			}
		} catch (SocketException e) {
			logger.logp(Level.SEVERE, CLASSNAME, METHODNAME, "Failed to get all ipaddresses of the local machine!", e);
		}
		logger.exiting(CLASSNAME, "getLocalIPAddress");		
		return localIpaddresses;
	}

	private String getIsEmbeddedStr() {
		if (this.isEmbedded) {
			return ISEMBEDDED_TRUE;
		} else {
			return ISEMBEDDED_FALSE;
		}
	}

}
