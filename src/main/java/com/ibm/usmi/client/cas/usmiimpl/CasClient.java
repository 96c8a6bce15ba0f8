/*
 * Keeps a registry of agent managers, each wrapped in an AgentManager and keyed by its ID, plus a
 * list of unmanaged agent access URLs. It uses them to add, remove and move agents and to hand out
 * web service, OSGi, deployer, socket and SSL clients for remote agents. The registry, the default
 * manager ID and the storage handle are static and shared by every instance, while the unmanaged
 * list, the async port and the server socket belong to one instance. initialize() must run first:
 * it binds the persistent store and rebuilds managers, the default and unmanaged agents from it,
 * and later changes are written back with an open, write, close sequence around each update. Every
 * client lookup for a remote agent goes through getAgentManagerForAgent, which returns the default
 * manager, and that manager's certificates also back a client-authenticated TLS server socket that
 * is rebuilt whenever the default changes.
 */
package com.ibm.usmi.client.cas.usmiimpl;

import com.ibm.pvc.webcontainer.service.SocketConfigException;
import com.ibm.sysmgmt.resource.caching.ResourceCachingException;
import com.ibm.sysmgmt.resource.collection.ResourceFilter;
import com.ibm.sysmgmt.resource.collection.ResourceListCriteria;
import com.ibm.sysmgmt.resource.collection.ResourceReference;
import com.ibm.sysmgmt.utils.Copyright;
import com.ibm.tivoli.cas.client.CommunicationException;
import com.ibm.tivoli.cas.client.ImmutableRepository;
import com.ibm.tivoli.cas.client.RepositoryException;
import com.ibm.tivoli.cas.client.agent.AgentClient;
import com.ibm.tivoli.cas.client.agent.AgentClientFactory;
import com.ibm.tivoli.cas.client.agent.DeployerClient;
import com.ibm.tivoli.cas.client.manager.AMClient;
import com.ibm.tivoli.cas.client.service.CommonAgentQueryServiceClient;
import com.ibm.tivoli.cas.manager.query.agent.client.AgentState;
import com.ibm.tivoli.cas.manager.query.agent.client.AndCriterion;
import com.ibm.tivoli.cas.manager.query.agent.client.CompositeCriterion;
import com.ibm.tivoli.cas.manager.query.agent.client.CriterionFactory;
import com.ibm.tivoli.cas.manager.query.agent.client.QueryDetailLevel;
import com.ibm.usmi.agent.coreagent.ICoreAgent;
import com.ibm.usmi.client.cas.ICasAgentManagerData;
import com.ibm.usmi.client.cas.ICasClient;
import com.ibm.usmi.client.cas.setup.CasSetupUtils;
import com.ibm.usmi.client.cas.usmiimpl.wsproxypool.ServerWSProxyKey;
import com.ibm.usmi.client.cas.usmiimpl.wsproxypool.WSProxyPoolUtil;
import com.ibm.usmi.client.cas.wsproxy.PooledWSProxy;
import com.ibm.usmi.services.IActionListener;
import com.ibm.usmi.services.manageableelement.IManageableElement;
import com.ibm.usmi.services.manageableendpoint.IManageableEndpoint;
import com.ibm.usmi.services.persistence.IPersistentStorage;
import com.ibm.usmi.services.persistence.PersistentStorageException;
import com.syrerio.agent.utils.ConfigurationConstants;
import com.syrerio.agentmgr.resources.Agent;
import com.syrerio.agentmgr.resources.AgentQueryResults;
import com.syrerio.agentmgr.resources.GUIDHelper;
import com.syrerio.agentmgr.resources.ManagerDescription;
import com.syrerio.twg.libs.TWGEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509KeyManager;
import javax.net.ssl.X509TrustManager;

@Copyright("\n\nLicensed Materials - Property of IBM\n\n" +
			"(C) Copyright IBM Corp. 2006, 2010 All Rights Reserved.\n\n" +
			"US Government Users Restricted Rights - Use, duplication or\n" +
			"disclosure restricted by GSA ADP Schedule Contract with\n" +
			"IBM Corp.\n\n\n")
public class CasClient implements ICasClient {
	/**
	 * ID of the default agent manager, or null until one is added or restored. It is static, so
	 * all instances share it, and its persisted copy lives under the single key
	 * "defaultAgentManager".
	 */
	private static String defaultAgentManager = null;
	/**
	 * Registered managers keyed by manager ID, shared by all instances. Most methods lock on this
	 * map, and helpers called from inside those blocks take the same lock again, which simply
	 * re-enters for the same thread. HashMap iteration order is unspecified, so every "first
	 * manager that matches" scan depends on it.
	 */
	private static Map<String, AgentManager> agentManagers = new HashMap<String, AgentManager>();
	/**
	 * Access URLs of agents that no manager owns; the list also serves as its own lock.
	 * getUnmanagedAgents and getAgents(UNMANAGED_STRING) return this list itself, so callers see
	 * later changes and iterate it outside the lock.
	 */
	private List<String> unmanagedAgents = new ArrayList<String>();

	private static final String CLASSNAME = CasClient.class.getName();
	private static final String PLUGIN_ID = "com.ibm.usmi.client.cas";
	private static final String PERSIST_STORE_KEY = "com.ibm.usmi.client.cas.CasClient";
	/**
	 * Set to true by initialize() even when restoring from storage failed.
	 */
	boolean isInit;
	private static Logger logger = Logger.getLogger(PLUGIN_ID);
	/**
	 * Bound in initialize(); every persistence step opens it, reads or writes, and closes it
	 * again. Methods that persist (addAgentManager, removeAgentManager, setDefaultAgentManager,
	 * addAgent for unmanaged agents) need initialize() to have run first.
	 */
	private static IPersistentStorage persistStore = null;
	/**
	 * Passed as the result limit to every queryAgents call in this class.
	 */
	public static final int NO_MAX = -1;
	/**
	 * At most one listening socket, tied to the current default manager; openServerSocket replaces
	 * it and closeServerSocket clears it.
	 */
	private SSLServerSocket serverSocket;

	/**
	 * Property key names, all under the "cas.rm." prefix.
	 */
	public static interface RMProperties {
		public static final String RM_FEATURE = "cas.rm.feature";
		public static final String RM_PRODUCT = "cas.rm.product";
		public static final String RM_OWNER = "cas.rm.owner";
		public static final String RM_LABEL = "cas.rm.label";
		public static final String RM_USER = "cas.rm.user";
		public static final String RM_PASSWD = "cas.rm.password";
		public static final String RM_HOST = "cas.rm.host";
		public static final String RM_PORT = "cas.rm.port";
		public static final String RM_DIRECTORY = "cas.rm.dir";
	}	

	public static final String OPERATION_CONTEXT = "DEFAULT";

	public static final char[] REGISTRY_PW = new char[]{'p', 'w'};

	/**
	 * System property read once in the constructor; a value that does not parse as an int leaves
	 * ASYNC_PORT_DEFAULT in place.
	 */
	public static final String ASYNC_PORT_PROP_NAME = "com.ibm.usmi.client.cas.asyncClientPort";
	public static final int ASYNC_PORT_DEFAULT = 20000;
	private int asyncClientPort = ASYNC_PORT_DEFAULT;

	public static final String UNMANAGED_STRING = "unmanaged";
	public static final String AGENT_MGR_STRING = "agentmgr";
	/**
	 * Name of the marker file kept in the product data directory by storeDefaultAMIsExternalFlag;
	 * it exists exactly when the default manager is not embedded.
	 */
	public static final String DEFAULT_AM_IS_EXTERNLA_FLAG_FILE = "defaultAMIsExternal.lck";

	/**
	 * Constructor
	 */
	public CasClient() {
		logger.entering(CLASSNAME, "==> Cas Client()");
		isInit = false;

		// Example: a property value of " 20001 " is trimmed and gives port 20001, while "abc" logs
		// a warning and leaves 20000. setAsyncClientPort can still change the port, but only the
		// next openServerSocket call binds the new value.
		String asyncPortProp = System.getProperty(ASYNC_PORT_PROP_NAME);
		if (asyncPortProp != null) {
			try {
				asyncClientPort = Integer.parseInt(asyncPortProp.trim());
			} catch (NumberFormatException nfe) {
				logger.log(Level.WARNING, "exception:", nfe);
			}
		}

		logger.exiting(CLASSNAME, "<== Cas Client()");
	}
	
	/**
	 * This method is to be called to initialize the Component Agent Solution Client.
	 */
	public void initialize(){
		IPersistentStorage persistentstorage = null;
		try {
			// The handle is kept in the static field because later add, remove and default changes
			// write through it long after this method returns.
			persistentstorage = CasClientPlugin.getPersistenceService().getPersistentStorage(PERSIST_STORE_KEY );
			persistStore = persistentstorage;
			persistStore.open();
			// Managers are restored first because that step also rebuilds the default, opens the
			// server socket and may re-register broken managers; unmanaged agents come after and
			// are appended to whatever the manager restore already put in the list.
			restoreAllAgentManagers();
			restoreUnmanagedAgents();
			persistStore.close();
		}
		catch (PersistentStorageException cppse) {
			logger.log(Level.SEVERE, "Error restoring agent managers and/or unmanaged agents");
		} 
		
		// Marked initialized even if getting, opening or closing the store failed; in that case
		// the registry and default may be partly or wholly unrestored.
		isInit = true;
	}
	
	/**
	 * 
	 * @param String ipAddress
	 * @param String resManagerUser
	 * @param String resManagerPassword
	 * @param boolean isDefault
	 */
	public int addAgentManager(String ipAddress, String resManagerUser, String resManagerPassword, boolean isDefault){
		// Shorthand that registers a non-embedded manager with a fixed registration password and
		// catalogue port "9513"; the call goes through the overload that derives the manager ID
		// from address and port.
		return addAgentManager(ipAddress, resManagerUser, resManagerPassword, "usmi", "9513", isDefault);
	}
	
	/**
	 * Registers a manager under amID, or re-registers one already known. Return codes: 6 when amID
	 * is null, 1 when ipAddress does not resolve, 2 when amID was already known (the fresh
	 * registration result is not returned), otherwise the code from registerAgentManager, where 0
	 * means the manager was added. The restore log below treats 3, 4 and 5 from that call as
	 * repository, communication and registration errors.
	 */
	public int addAgentManager (String amID, String ipAddress, String resManagerUser, String resManagerPassword, String registrationPassword, String catalogueServicePort, boolean isDefault, boolean isEmbedded){
		logger.entering(CLASSNAME, "==> addAgentManager()");
		int returnCode = 6;

		if (amID == null)
			return returnCode;

		try {
			// Only checks that the address resolves, which may involve a name lookup; the
			// resulting InetAddress is discarded.
			InetAddress.getByName(ipAddress);
		} catch (UnknownHostException e) {
			logger.logp(Level.SEVERE,CLASSNAME, "<==> addAgentManager","Exception parsing ipAddress", e);
			return 1;
		}

		// The whole check-and-register runs under the map lock, so two callers adding the same ID
		// cannot both create a manager.
		synchronized (agentManagers) {
			// An existing entry is reinitialized with the new settings, unregistered and
			// registered again, while the map, the default and the store stay as they were.
			if (agentManagers.containsKey(amID)) {
				logger.log(Level.WARNING,"Agent manager already exists, going to reregister!");
				AgentManager am = agentManagers.get(amID);
				am.initializeAgentManager(ipAddress, amID, resManagerUser, resManagerPassword, registrationPassword, 
						catalogueServicePort, getManagerDescription());

				am.unregisterAgentManager();
				returnCode = am.registerAgentManager();
				return 2;
			}
			AgentManager am = new AgentManager(isEmbedded);
			am.initializeAgentManager(ipAddress, amID, resManagerUser, resManagerPassword, registrationPassword, 
					catalogueServicePort, getManagerDescription());

			returnCode = am.registerAgentManager();
			// Nothing is stored when registration fails, so a failed add leaves no entry in the
			// map or the store.
			if (returnCode == 0){        	
				agentManagers.put(amID, am);
				String previousDefaultAgentManager = defaultAgentManager;
				// Worked cases: with no default yet, the new manager becomes default whatever
				// isDefault says and nothing is migrated; with default A and isDefault true, A's
				// agents are migrated to the new manager first; with default A and isDefault
				// false, A stays default.
				if (isDefault || (defaultAgentManager == null)) {
					if (previousDefaultAgentManager != null && isDefault) {
						// migrate workload to the new AM
						try {
							// Migration runs while defaultAgentManager still names the old
							// manager, so proxies to the agents are built with the old manager's
							// configuration; a failure is only logged and the switch goes ahead.
							migrateAgents(previousDefaultAgentManager, amID);
						} catch (Exception e) {
							logger.logp(Level.WARNING, CLASSNAME, "addAgentManager",
									"migrate failed", e);
						}
					}
					// The marker file is updated before the default changes; its own failures are
					// logged inside and do not stop the switch.
					storeDefaultAMIsExternalFlag(isEmbedded);

					defaultAgentManager = amID;
					try {
						persistStore.open();
						persistStore.writeData("defaultAgentManager", amID.getBytes());
						persistStore.close();
					} catch (PersistentStorageException pse) {
						logger.logp(Level.SEVERE,CLASSNAME,"<==> addAgentManager","Exception adding to persistent store" + pse);
					}
					// The async server socket is rebuilt from the new default's key and trust
					// managers; any previous socket is released inside.
					openServerSocket(defaultAgentManager);
					configureEmbeddedAgent(ipAddress, "9513", resManagerUser, resManagerPassword);
				}
				try {
					persistStore.open();
					// Every successfully registered manager is recorded under AGENT_MGR_STRING
					// keyed by its ID, which restoreAllAgentManagers reads back at the next
					// initialize().
					persistStore.writeData(AGENT_MGR_STRING, amID, amID.getBytes());
					persistStore.close();
				} catch (PersistentStorageException pse) {
					logger.logp(Level.SEVERE,CLASSNAME,"<==> addAgentManager","Exception adding to persistent store" + pse);
				}
			}
		}

		logger.exiting(CLASSNAME, "<== addAgentManager()");
		return returnCode;
	}

	/**
	 * An addAgentManager call without passing AMID. AMID will be calculated by 
	 * combining the passed in IPAddress and port
	 * 
	 * @param String ipAddress
	 * @param String resManagerUser
	 * @param String resManagerPassword
	 * @param boolean isEmbedded
	 */
	private int addAgentManagerForReRegister(String ipAddress, String resManagerUser, String resManagerPassword, String registrationPassword, 
			String catalogueServicePort, boolean isDefault, boolean isEmbedded){

		logger.entering(CLASSNAME, "==> addAgentManagerForReRegister()");
		int returnCode = 6;

		int catPort = 9513;
		try {
			catPort = Integer.parseInt(catalogueServicePort);
		} catch (Exception e) {

		} 

		// Example: a port string that is not an integer falls back to 9513 for the derived ID,
		// while the original string is still passed to initializeAgentManager.
		String amID = CasSetupUtils.getAgentManagerInstanceId(ipAddress, catPort);

		if (amID == null)
			return returnCode;

		try {
			InetAddress.getByName(ipAddress);
		} catch (UnknownHostException e) {
			logger.logp(Level.SEVERE,CLASSNAME, "<==> addAgentManagerForReRegister","Exception parsing ipAddress", e);
			return 1;
		}

		synchronized (agentManagers) {
			if (agentManagers.containsKey(amID)) {
				logger.log(Level.WARNING,"Agent manager already exists, going to reregister!");
				AgentManager am = agentManagers.get(amID);
				am.initializeAgentManager(ipAddress, amID, resManagerUser, resManagerPassword, registrationPassword, 
						catalogueServicePort, getManagerDescription());

				am.unregisterAgentManager();
				returnCode = am.registerAgentManager();
				return 2;
			}
			AgentManager am = new AgentManager(isEmbedded);
			am.initializeAgentManager(ipAddress, amID, resManagerUser, resManagerPassword, registrationPassword, 
					catalogueServicePort, getManagerDescription());

			returnCode = am.registerAgentManager();
			// Unlike addAgentManager, a new manager is only put into the map: the default is not
			// changed and nothing is written to the store, since the persisted entry of the
			// manager being replaced is still there.
			if (returnCode == 0){        	
				agentManagers.put(amID, am);
				String previousDefaultAgentManager = defaultAgentManager;

			}
		}
		// Reopens the server socket for whatever manager is default now, even when the add failed;
		// if the re-added manager is the default, the socket is rebuilt from its repository.
		openServerSocket(defaultAgentManager);
		logger.exiting(CLASSNAME, "<== addAgentManagerForReRegister()");
		return returnCode;

	}

	public int addAgentManager (String ipAddress, String resManagerUser, String resManagerPassword, String registrationPassword, String catalogueServicePort, boolean isDefault, boolean isEmbedded){
		int catPort = 9513;
		try {
			catPort = Integer.parseInt(catalogueServicePort);
		} catch (Exception e) {

		} 

		// The ID comes from CasSetupUtils for this address and parsed port; a null result makes
		// the delegate return 6.
		String amID = CasSetupUtils.getAgentManagerInstanceId(ipAddress, catPort);

		return addAgentManager(amID, ipAddress, resManagerUser, 
				resManagerPassword, registrationPassword, catalogueServicePort, isDefault,  isEmbedded);
	}

	public int addAgentManager (String amID, String ipAddress, String resManagerUser, String resManagerPassword, String registrationPassword, String catalogueServicePort, boolean isDefault){
		return addAgentManager(amID, ipAddress, resManagerUser, 
				resManagerPassword, registrationPassword, catalogueServicePort,isDefault,  false);
	}

	public int addAgentManager (String ipAddress, String resManagerUser, String resManagerPassword, String registrationPassword, String catalogueServicePort, boolean isDefault){
		return addAgentManager(ipAddress, resManagerUser, 
				resManagerPassword, registrationPassword, catalogueServicePort,isDefault,  false);
	}

	/**
	 * Re-registers a known manager with its stored settings. Returns 2 for a null or unknown ID, 1
	 * when its config file and certificate directory both exist and force is false, 0 when
	 * re-registration succeeds and 3 otherwise. The map is read here without the agentManagers
	 * lock.
	 */
	public int recoverAgentManager(String amID, boolean force) {
		logger.entering(CLASSNAME, "==> recoverAgentManager()");

		if (amID != null && agentManagers.containsKey(amID)) {
			AgentManager am = agentManagers.get(amID);

			File configFile = new File(am.getConfigFile());
			File certDir = new File(am.getCertDirectory());
			// With force set the file checks are bypassed, so a manager whose files are present is
			// still unregistered and registered again.
			if (configFile.exists() && certDir.exists() && force == false){
				logger.log(Level.FINEST, "Not need to recover this Agent Manager");
				return 1;
			} else {
				String ipAddress = am.getManagerIP(); 
				String resManagerUser = am.getUserName(); 
				String resManagerPassword = am.getPassword(); 
				String registrationPassword = am.getRegistrationPassword();
				String catalogueServicePort = am.getCatalogueServicePort();

				logger.log(Level.FINEST, "Recover the Agent Manager with ID" + amID);

				am.initializeAgentManager(ipAddress, amID, resManagerUser, resManagerPassword, registrationPassword,
						catalogueServicePort, getManagerDescription());

				am.unregisterAgentManager();
				int resultCode = am.registerAgentManager();
				if (resultCode == 0)
					return resultCode; // agent manager recovered
				else
					return 3;
			}
		} else {
			logger.exiting(CLASSNAME, "<== recoverAgentManager()");
			return 2;
		}
	}

	public int removeAgentManager(String amID) {
		return removeAgentManager(amID, false);
	}

	/**
	 * Returns 2 for an unknown ID, 1 for the default manager unless force is set, 3 when the store
	 * entry cannot be deleted (by then the manager is already destroyed and out of the map) and 0
	 * on success.
	 */
	public int removeAgentManager(String amID, boolean force) {
		logger.entering(CLASSNAME, "==> removeAgentManager()");

		synchronized (agentManagers) {
			AgentManager am = agentManagers.get(amID);

			if (am == null)
				return 2;

			// A forced removal leaves defaultAgentManager and its persisted key as they are;
			// restoreAllAgentManagers later skips a default that has no persisted manager entry.
			if (amID.equals(defaultAgentManager) && force == false)
				return 1;

			if (am != null) {
				am.destroyAgentManager();
			}

			agentManagers.remove(amID);
			try {
				persistStore.open();
				persistStore.deleteData(AGENT_MGR_STRING, amID);
				persistStore.close();
			} catch (PersistentStorageException pse) {
				logger.logp(Level.SEVERE,CLASSNAME,"<==> removeAgentManager","Exception removing from persistent store" + pse);
				return 3;
			}
		}

		logger.exiting(CLASSNAME, "<== removeAgentManager()");
		return 0;
	}

	/**
	 * Remove a Agent Manager specified by its ID without removing it from persistent storage
	 * must be called  when trying to re-register a default agent manager.
	 * @param amID
	 * @return
	 */
	private int removeAgentManagerForReRegister(String amID) {
		// Returns 2 for an unknown ID and 0 otherwise; no default check is made, so
		// restoreAllAgentManagers can replace the default manager too.
		logger.entering(CLASSNAME, "==> removeAgentManagerForReRegister()");

		synchronized (agentManagers) {
			AgentManager am = agentManagers.get(amID);

			if (am == null)
				return 2;

			if (am != null) {
				am.destroyAgentManager();
			}
			agentManagers.remove(amID);				
		}

		logger.exiting(CLASSNAME, "<== removeAgentManagerForReRegister()");
		return 0;
	}
	/**
	 * Retrieves a collection of all Agent Managers
	 * 
	 * @return
	 */
	public Set<String> getAgentManagers() {
		logger.entering(CLASSNAME, "==> getAgentManagers()");

		logger.exiting(CLASSNAME, "<== getAgentManagers()");

		synchronized (agentManagers) {
			// Returns the map's live key set, so the lock covers only obtaining the view;
			// iterating it while another thread adds or removes managers happens outside that
			// lock.
			return agentManagers.keySet();
		}
	}

	/**
	 * Builds one snapshot object per manager under the lock, with version fixed at "1.4" and the
	 * default flag set when the manager's ID equals defaultAgentManager. The stored catalogue port
	 * string is converted to an int here, so a non-numeric port throws NumberFormatException to
	 * the caller. migrateAgents, restoreAllAgentManagers, queryAllAgentsByAM and getAgentDirectory
	 * use it to map names to addresses and credentials.
	 */
	public List<ICasAgentManagerData> getAgentManagersWithData() {
		List<ICasAgentManagerData> ams = new ArrayList<ICasAgentManagerData>();
		synchronized (agentManagers) {
			Iterator allAMs = agentManagers.entrySet().iterator();
			String amID = null;

			// Counting to size() while pulling from the iterator visits each entry once, because
			// the map cannot change while the lock is held.
			for (int i = 0; i < agentManagers.size(); i++) {
				Map.Entry entry = (Map.Entry) allAMs.next();
				amID = (String) entry.getKey();
				AgentManager am = (AgentManager) entry.getValue();

				String name = am.getManagerID();
				String ip = am.getManagerIP();
				String version = "1.4";
				boolean def = false;
				// The default is compared exactly here, while setDefaultAgentManager compares
				// ignoring case.
				if (defaultAgentManager.equals(name)) {
					def = true;
				}

				String username = am.getUserName();
				String password = am.getPassword();
				String regpassword = am.getRegistrationPassword();
				int catport = new Integer(am.getCatalogueServicePort());
				List<String> ipaddressList = am.getManagerIPAddressList();
				boolean isEmbeded = am.isEmbedded();

				CasAgentManagerDataImpl camdi = new CasAgentManagerDataImpl(name, ip, version, def, username, password, regpassword, catport, ipaddressList, isEmbeded);
				ams.add(camdi);
			}
		}
		return ams;
	}

	/**
	 * Gets the url to the default Agent Manager
	 * 
	 * @return the url to the default Agent Manager
	 */
	public String getDefaultAgentManager() {
		logger.entering(CLASSNAME, "==> getDefaultAgentManager()");

		logger.exiting(CLASSNAME, "<== getDefaultAgentManager()");
		return defaultAgentManager;
	}

	/**
	 * Sets the Default Agent Manager
	 * 
	 * @param amID
	 */
	public void setDefaultAgentManager(String amID) {
		// Only logs unless amID is registered. The comparison with the current default ignores
		// case, so "AM1" and "am1" count as the same and nothing happens. On a real switch it
		// updates the marker file, migrates agents from the old default, then updates and persists
		// the new ID and rebuilds the server socket.
		if (agentManagers.containsKey(amID)){
			logger.entering(CLASSNAME, "==> setDefaultAgentManager()");
			String previousDefaultAgentManager = defaultAgentManager;

			if (!defaultAgentManager.equalsIgnoreCase(amID)) {

				storeDefaultAMIsExternalFlag(agentManagers.get(amID).isEmbedded());

				try {
					// Because defaultAgentManager still names the old manager during migration,
					// the agents' ICoreAgent proxies are built from the old manager's
					// configuration.
					migrateAgents(previousDefaultAgentManager, amID);
				} catch (Exception e) {
					logger.logp(Level.WARNING, CLASSNAME, "setDefaultAgentManager",
							"migrate failed", e);
				}

				defaultAgentManager = amID;
				try {
					persistStore.open();
					persistStore.writeData("defaultAgentManager", defaultAgentManager.getBytes());
				} catch (PersistentStorageException pse) {
					logger.logp(Level.SEVERE,CLASSNAME,"<==> setDefaultAgentManager()","Exception adding to persistent store" + pse);
				} finally {
					// The store is closed in finally, so a failed write still releases it; close
					// failures are only logged.
					try {
						persistStore.close();
					} catch (PersistentStorageException pse) {
						logger.logp(Level.WARNING,CLASSNAME,"<==> setDefaultAgentManager()","Exception while closing persistent store" + pse);
					}
				}
				openServerSocket(defaultAgentManager);
			}
		} else {
			logger.log(Level.FINEST, "Agent manager does not exist");
		}

		logger.exiting(CLASSNAME, "<== setDefaultAgentManager()");
	}

	/**
	 * Keeps the marker file in step with the default manager: created when the manager is not
	 * embedded, deleted when it is. createNewFile leaves an existing file alone, so repeating a
	 * call is harmless. A null product data directory or any error is logged and ignored, so
	 * callers never see a failure.
	 */
	public void storeDefaultAMIsExternalFlag(boolean isEmbedded) {
		String proddataFolder = TWGEnvironment.getProdDataDirectory();
		if (proddataFolder == null) {
			logger.logp(Level.SEVERE, CLASSNAME,
					"storeDefaultAMIsExternalFlag", "Failed to get director proddata folder!");
			return;
		}
		try {
			File defaultAMIsExternalFlag = new File(proddataFolder + File.separator + DEFAULT_AM_IS_EXTERNLA_FLAG_FILE);
			if (!isEmbedded) {
				defaultAMIsExternalFlag.createNewFile();
				logger.log(Level.FINEST, "created flag file for default AM that is external AM");
			} else {
				logger.log(Level.FINEST, "default AM is external AM");
				if (defaultAMIsExternalFlag.exists()) {
					defaultAMIsExternalFlag.delete();
					logger.log(Level.FINEST, "deleted flag file for default AM that is not external AM");
				} else {
					logger.log(Level.FINEST, "no flag file for external AM");
				}
			}
		} catch (Throwable t) {
			// This is NOT fatal, log the exception
			logger.logp(Level.SEVERE, CLASSNAME,
					"storeDefaultAMIsExternalFlag", "Failed to process default AM's external flag!", t);
		}
	}

	/**
	 * Removes an agent from the named owner only. For UNMANAGED_STRING the match is case-sensitive
	 * and only the in-memory list changes; for a manager ID the result is that manager's
	 * removeAgent result. An invalid URL, an unknown agent or an unknown manager gives false.
	 */
	private boolean removeAgent(String casAccessInfoUrl, String previousAMID) {
		logger.entering(CLASSNAME, "==> removeAgent(String casAccessInfoUrl, String previousAMID)");

		try {
			new URI(casAccessInfoUrl);
		} catch (URISyntaxException e) {
			logger.logp(Level.WARNING,CLASSNAME,"<==> removeAgent(String casAccessInfoUrl, String previousAMID)","Exception parsing ipAddress" + e);
			return false;
		}

		if (previousAMID.equals(UNMANAGED_STRING)) {
			synchronized (unmanagedAgents) {
				if (unmanagedAgents.contains(casAccessInfoUrl)) {
					logger.log(Level.FINEST, "Removing unmanaged agent: " + casAccessInfoUrl);
					unmanagedAgents.remove(casAccessInfoUrl);
					return true;
				} else {
					logger.log(Level.WARNING, "Cannot remove agent: Agent is unknown: " + casAccessInfoUrl);
				}
			}
		} else {
			synchronized (agentManagers) {
				AgentManager am = agentManagers.get(previousAMID);
				if (am != null) {
					return am.removeAgent(casAccessInfoUrl);
				}
			}
		}

		logger.exiting(CLASSNAME, "<== removeAgent(String casAccessInfoUrl, String previousAMID)");
		return false;
	}

	/**
	 * Moves every agent of previousAMID to newAMID in three steps per agent: ask the agent itself
	 * to migrate through its ICoreAgent web service, then add it to the new manager and remove it
	 * from the old one. Equal IDs return at once, and if the new manager's address or registration
	 * password cannot be found no agent is touched.
	 */
	private void migrateAgents(String previousAMID, String newAMID) {
		if (previousAMID.equals(newAMID))
			return;

		List<String> agents = getAgents(previousAMID);

		String newAMagentregistrationpwd = null;
		String newAMipaddress = null;
		logger.log(Level.FINEST, "CasClient:migrateAgents: Getting details of new agent manager");
		List<ICasAgentManagerData> ams = getAgentManagersWithData();
		for (int ii =0 ; ii < ams.size(); ii++) {
			ICasAgentManagerData amdata = ams.get(ii);
			if (amdata.getName().equals(newAMID)) {
				newAMagentregistrationpwd = amdata.getAgentManagerRegistrationPassword();
				newAMipaddress = amdata.getIPAddress();
				break;
			}
		}
		// Both values come from the new manager's snapshot; either one missing ends the migration
		// with nothing moved.
		if (newAMipaddress == null || newAMagentregistrationpwd == null) {
			logger.log(Level.FINEST, "ip address or registraiton password is null - ip: " + newAMipaddress + " pwd : " + newAMagentregistrationpwd);
			return;
		}

		// we now have the new agent manager information
		logger.log(Level.INFO, "Migrate {0} agents under old AM {1} to new AM {2}", new Object[]{new Integer(agents.size()), previousAMID, newAMID});
		for (int i = 0; i < agents.size(); i++) {
			String migrateagentaccessinfo = agents.get(i);

			logger.log(Level.FINEST, "Migrating {0} to AM {1}", new Object[]{migrateagentaccessinfo, newAMID});
			ICoreAgent coreagent = null;
			try {
				// A null proxy skips this agent entirely, including the add and remove steps
				// below, because continue jumps to the next agent. An exception from the proxy or
				// migrate call, by contrast, is logged and the bookkeeping still runs.
				coreagent = (ICoreAgent) getWebService(migrateagentaccessinfo, ICoreAgent.class);
				if(coreagent == null){
					logger.log(Level.WARNING, "CasClient:Migrate Coreagent is null for {0}.", new Object[]{migrateagentaccessinfo});
					continue;
				}
				coreagent.migrate(newAMipaddress, newAMagentregistrationpwd);
			} catch (Exception e) {
				logger.logp(Level.WARNING, "CasClient", "migrateAgents", "Exception happen for " + migrateagentaccessinfo + ", moving on to next agent", e);
			}

			if (addAgent(migrateagentaccessinfo, newAMID)) {
				logger.log(Level.FINEST, "CAS client was added to default AM");
			} else {
				logger.log(Level.FINEST, "CAS client addition to default AM failed : "
						+ migrateagentaccessinfo);
			}

			if (removeAgent(migrateagentaccessinfo, previousAMID)) {
				logger.log(Level.FINEST, "CAS client removed from old AM");
			} else {
				logger.log(Level.FINEST, "CAS client removal from old AM failed : "
						+ migrateagentaccessinfo);
			}
		}
	}

	/**
	 * Sets the client port used in asynchronous service invocations.
	 * @param port
	 */
	public void setAsyncClientPort(int port) {
		this.asyncClientPort = port;
	}

	/**
	 * Gets the client port for asynchronous service invocations.
	 * @return
	 */
	public int getAsyncClientPort() {
		return this.asyncClientPort;
	}

	public String getAgentManagerByAgentIPPort(String ipAddress, int portNumber) {
		logger.entering(CLASSNAME, "==> getAgentManagerByAgentIPPort()");
		String agentID = "https://" + ipAddress + ":" + portNumber + "/";

		try {
			new URI(agentID);
		} catch (URISyntaxException e) {
			logger.logp(Level.SEVERE,CLASSNAME,"<==> getAgentManagerByAgentIPPort","Exception parsing ipAddress" + e);
			return null;
		}

		logger.exiting(CLASSNAME, "<== getAgentManagerByAgentIPPort()");
		return getAgentManagerByAgentAccessInfo(agentID);
	}

	/**
	 * Returns the ID of the first manager whose managesAgent accepts the URL, or null for an
	 * invalid URL or an agent no manager claims, which includes unmanaged agents. Scan order
	 * follows the HashMap, so if two managers claim the same URL either may be returned.
	 */
	public String getAgentManagerByAgentAccessInfo(String accessInfoURL) {
		logger.entering(CLASSNAME, "==> getAgentManagerByAgentAccessInfo() for " + accessInfoURL);

		try {
			new URI(accessInfoURL);
		} catch (URISyntaxException e) {
			logger.logp(Level.SEVERE,CLASSNAME,"<==> getAgentManagerByAgentIPPort","Exception parsing ipAddress" + e);
			return null;
		}

		synchronized (agentManagers) {
			Iterator allAMs = agentManagers.entrySet().iterator();

			logger.log(Level.FINEST, "AM count " + agentManagers.size());
			String amID = null;
			for (int i = 0; i < agentManagers.size(); i++) {
				Map.Entry entry = (Map.Entry) allAMs.next();
				amID = (String) entry.getKey();
				AgentManager am = (AgentManager) entry.getValue();

				if (am.managesAgent(accessInfoURL)) {
					logger.log(Level.FINEST, "Agent is managed by " + amID);
					return amID;
				}
			}
			logger.log(Level.FINEST, "Agent is unmanaged");

			logger.exiting(CLASSNAME, "<== getAgentManagerByAgentAccessInfo()");
			return null;
		}
	}

	/**
	 * Reads every entry under UNMANAGED_STRING, decodes it as UTF-8 and appends them all in one
	 * step, so the list is extended only when the whole scan succeeds. No duplicate check is made.
	 * The store must already be open; initialize() opens it around this call.
	 */
	private void restoreUnmanagedAgents() {
		logger.logp(Level.INFO,CLASSNAME,"restoreUnmanagedAgents","Restoring all unmanaged agents");

		List<String> agents = new ArrayList<String>();
		try {
			Iterator it = persistStore.keySet(UNMANAGED_STRING);
			while (it.hasNext()) {
				byte[] temp = persistStore.readData((String) it.next());
				String unmanagedAgent = new String(temp, 0, temp.length, "UTF-8");
				agents.add(unmanagedAgent);
				logger.log(Level.FINEST, "Restored unmanaged agent: " + unmanagedAgent);
			}
			synchronized (unmanagedAgents) {
				unmanagedAgents.addAll(agents);
			}
			logger.log(Level.INFO, "Number of unmanaged agents restored: " + agents.size());

		} catch (PersistentStorageException e) {
			logger.log(Level.SEVERE, "Could not restore unmanaged agents " + e.toString());
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		logger.exiting(CLASSNAME, "<== restoreUnmanagedAgents()");
	}

	/**
	 * Inserts an agent into an Agent Manager. Maintains the list of managed and unmanaged agents.
	 * @param casAccessInfoUrl CAS access InfoUrl for the agent
	 * @param amID ID of the Agent Manager
	 */
	public boolean addAgent(String casAccessInfoUrl, String amID) { 
		return addAgentInternal(casAccessInfoUrl, amID, null);
	}

	public boolean addAgentWithUID(String casAccessInfoUrl, String amID, String uid) {
		return addAgentInternal(casAccessInfoUrl, amID, uid);
	}

	/**
	 * Moves an agent URL to the owner named by amID. For "unmanaged" in any case it adds the URL
	 * to the list and store if new, then takes it from the first manager that manages it and, when
	 * uid finds an endpoint, revokes that endpoint's access; this branch returns true whatever
	 * happened. For a manager ID it drops the URL from the unmanaged list and store and returns
	 * that manager's addAgent result, or false for an unknown manager. An invalid URI gives false
	 * before anything changes.
	 */
	private boolean addAgentInternal(String casAccessInfoUrl, String amID, String uid) {
		logger.entering(CLASSNAME, "==> addAgentInternal() for " + casAccessInfoUrl);

		try {
			new URI(casAccessInfoUrl);
		} catch (URISyntaxException e) {
			logger.logp(Level.SEVERE,CLASSNAME,"<==> addAgentInternal","Exception parsing ipAddress" + e);
			return false;
		}

		synchronized (agentManagers) {

			// Unmanaged agents
			if (amID.equalsIgnoreCase(UNMANAGED_STRING)) {

				synchronized (unmanagedAgents) {
					logger.log(Level.FINEST, "Adding unmanaged agent: " + casAccessInfoUrl);
					if (!unmanagedAgents.contains(casAccessInfoUrl)) {
						unmanagedAgents.add(casAccessInfoUrl);
						try {
							persistStore.open();
							persistStore.writeData(UNMANAGED_STRING, casAccessInfoUrl, casAccessInfoUrl.getBytes());
							persistStore.close();
						} catch (PersistentStorageException e) {
							e.printStackTrace();
						}
					}						
				}

				// managed agent changed to unmanaged, remove it from the agentManager
				synchronized (agentManagers) {
					Iterator it = agentManagers.entrySet().iterator();
					while (it.hasNext()) {
						Map.Entry entry = (Map.Entry) it.next();
						AgentManager am = (AgentManager) entry.getValue();

						if (am.managesAgent(casAccessInfoUrl)) {
							logger.log(Level.FINEST, "Agent changed from managed to unmanaged: "
									+ "removing managed agent from AM " + casAccessInfoUrl);
							am.removeAgent(casAccessInfoUrl);
							try {
								// uid is null for plain addAgent calls and findMEPByUID returns
								// null for it, so only addAgentWithUID can start a revoke. The
								// revoke's listener puts the URL into the unmanaged list when its
								// result arrives, which changes nothing if it is still there from
								// above.
								IManageableEndpoint mep = findMEPByUID(uid);
								if (mep != null) {
									logger.log(Level.FINEST, "Revoking access to relock with RSAP {0} on MEP {1}", 
											new Object[]{casAccessInfoUrl, mep});
									mep.revokeAccess("CasClient_" + casAccessInfoUrl,
											new RevokeAccessListener(casAccessInfoUrl));
								} else {
									logger.log(Level.FINEST, "Could not find MEP for revoke access {0} with uid {1}", 
											new Object[]{casAccessInfoUrl, uid});
								}
							} catch (ResourceCachingException ex) {
								logger.log(Level.SEVERE, "", ex);
							}
							// Stops after the first manager that owned the agent; other managers
							// are not checked.
							break;
						}
					}
					return true;
				}
			} else {

				// No matter a new agent or an agent removed from unknown agents, we want to list a new agent here
				synchronized (unmanagedAgents) {
					// The unmanaged entry is removed both in memory and in the store before the
					// manager takes the agent, so a later restore does not bring it back as
					// unmanaged.
					if (unmanagedAgents.contains(casAccessInfoUrl)) {
						logger.log(Level.FINEST, "Agent changed from unmanaged to managed: "
								+ "Removing from unmanaged agents " + casAccessInfoUrl);

						unmanagedAgents.remove(casAccessInfoUrl);
						try {
							persistStore.open();
							persistStore.deleteData(UNMANAGED_STRING, casAccessInfoUrl);
							persistStore.close();
						} catch (PersistentStorageException e) {
							e.printStackTrace();
						}
					}
				}

				// insert a brand new agent or update an agent from unmanaged to managed
				synchronized (agentManagers) {
					AgentManager am = agentManagers.get(amID);
					if (am != null) {
						return am.addAgent(casAccessInfoUrl);
					} else {
						logger.log(Level.WARNING, "The agent manager ID of the agent is not registered to the Server: " + amID);
					}
				}
			}
		}
		logger.exiting(CLASSNAME, "<== addAgent()");
		return false;
	}

	private String getAgentID(String ipAddress, int portNumber) {
		String agentID = null;
		try {
			InetAddress addr = InetAddress.getByName(ipAddress);
			if (addr instanceof Inet6Address)
				agentID = "https://[" + ipAddress + "]:" + portNumber + "/";
			else
				agentID = "https://" + ipAddress + ":" + portNumber + "/";
			return agentID;
		} catch (UnknownHostException e) {
			logger.log(Level.WARNING, "add a CAS agent with invalid ip address : " + ipAddress, e);
			return null;
		}
	}

	/**
	 * Inserts an agent into an Agent Manager.
	 * @param ipAddress of the agent to install
	 * @param portNumber the port number for CAS on the agent
	 * @param amID ID of the Agent Manager
	 */
	public boolean addAgent(String ipAddress, int portNumber, String amID) { 
		logger.entering(CLASSNAME, "==> addAgent()");
		String agentID = getAgentID(ipAddress, portNumber);

		if (agentID == null) {
			return false;
		}
		return addAgent(agentID, amID);
	}

	/**
	 * Removes an agent from the AM that manages it. If the agent is unmanaged,
	 * it is removed from the unmanaged list 
	 * @param casAccessInfoUrl
	 */
	public boolean removeAgent(String casAccessInfoUrl) {
		// Tries the owning manager first and returns its result; only when no manager claims the
		// URL is the unmanaged list checked, and that removal changes the in-memory list but not
		// the store.
		logger.entering(CLASSNAME, "==> removeAgent()");

		try {
			new URI(casAccessInfoUrl);
		} catch (URISyntaxException e) {
			logger.logp(Level.SEVERE,CLASSNAME,"<==> removeAgent","Exception parsing ipAddress" + e);
			return false;
		}

		synchronized (agentManagers) {
			// getAgentManagerByAgentAccessInfo gives null for an agent no manager claims,
			// HashMap.get(null) then gives null, and the code falls through to the unmanaged list.
			AgentManager am = agentManagers.get(getAgentManagerByAgentAccessInfo(casAccessInfoUrl));
			if (am != null)
				return am.removeAgent(casAccessInfoUrl);
		}

		synchronized (unmanagedAgents) {
			if (unmanagedAgents.contains(casAccessInfoUrl)) {
				logger.log(Level.FINEST, "Removing unmanaged agent: " + casAccessInfoUrl);
				unmanagedAgents.remove(casAccessInfoUrl);
				return true;
			} else {
				logger.log(Level.WARNING, "Cannot remove agent: Agent is unknown: " + casAccessInfoUrl);
			}
		}

		logger.exiting(CLASSNAME, "<== removeAgent()");
		return false;
	}

	/**
	 * Removes an agent from the AM that manages it. If the agent is unmanaged,
	 * it is removed from the unmanaged list 
	 * @param ipAddress of the agent to remove
	 * @param portNumber the port number for CAS on the agent
	 */
	public boolean removeAgent(String ipAddress, int portNumber) {
		logger.entering(CLASSNAME, "==> removeAgent()");

		String agentID = getAgentID(ipAddress, portNumber);
		if (agentID == null) {
			return false;
		}
		return removeAgent(agentID);
	}    

	/**
	 * Asks each manager in map order and returns the first non-null URI, or null when none knows
	 * the address.
	 */
	public URI findAgentAccessURI(String ipAddress) {
		URI uri = null;
		synchronized (agentManagers) {
			for (AgentManager agentMgr : agentManagers.values()) {
				uri = agentMgr.findAgentAccessURI(ipAddress);
				if (uri != null) {
					break;
				}
			}
		}
		return uri;
	}

	public List<String> getUnmanagedAgents() {
		logger.entering(CLASSNAME, "==> getUnmanagedAgents()");

		synchronized (unmanagedAgents) {
			return unmanagedAgents;
		}    	
	}

	/**
	 * Gets all the agents under all the agent managers and
	 * all unmanaged agents
	 * @return all the agents
	 */
	public List<String> getAgents() {
		// Returns a new list holding every manager's agents followed by the unmanaged agents, each
		// part gathered under its own lock.
		logger.entering(CLASSNAME, "==> getAgents()");

		List<String> agents = new ArrayList<String>();
		synchronized (agentManagers) {
			Iterator allAMs = agentManagers.entrySet().iterator();

			int mapsize = agentManagers.size();
			for (int i = 0; i < mapsize; i++) {
				Map.Entry entry = (Map.Entry) allAMs.next();
				AgentManager am = (AgentManager) entry.getValue();
				agents.addAll(am.getAgents());
			}
		}

		synchronized (unmanagedAgents) {
			agents.addAll(unmanagedAgents);
		}

		logger.exiting(CLASSNAME, "<== getAgents()");
		return agents;
	}

	/**
	 * Gets all the agents under a certain agent manager or
	 * all unmanaged agents
	 * @param String agent managerID
	 * @return all the agents under the agent manager or unmanaged
	 */
	public List<String> getAgents (String amID) {
		// "unmanaged" is matched ignoring case and returns the live unmanaged list; a manager ID
		// returns that manager's own list, and an unknown ID gives null after a warning.
		logger.entering(CLASSNAME, "==> getAgents()");

		if (amID.equalsIgnoreCase(UNMANAGED_STRING)) {
			synchronized (unmanagedAgents) {
				return unmanagedAgents;
			}
		} else {
			synchronized (agentManagers) {
				AgentManager am = agentManagers.get(amID);
				if (am != null) {
					return am.getAgents();
				} else {
					logger.log(Level.WARNING, "No agent mgr with that ID exists: " + amID);
				}
			}
		}

		return null;
	}

	/**
	 * Unknown IDs are passed over with nothing but the trace log.
	 */
	public void renewAgentManagerCredentials(String amID) {
		logger.entering(CLASSNAME, "==> renewAgentManagerCredentials()");

		synchronized (agentManagers) {
			AgentManager am = agentManagers.get(amID);
			if (am != null)
				am.renewCredentials();
		}

		logger.exiting(CLASSNAME, "<== renewAgentManagerCredentials()");
	}

	/**
	 * Calls destroyAgentManager but leaves the entry in the map and the store, unlike
	 * removeAgentManager.
	 */
	public void deleteAgentManagerCredentials(String amID) {
		logger.entering(CLASSNAME, "==> deleteAgentManagerCredentials()");

		synchronized (agentManagers) {
			AgentManager am = agentManagers.get(amID);
			if (am != null)
				am.destroyAgentManager();
		}

		logger.exiting(CLASSNAME, "<== deleteAgentManagerCredentials()");
	}

	/**
	 * Destroys the agent manager; agentPassword is not used
	 * @param amID
	 * @param agentPassword
	 */
	public void resetAgentRegistrationPassword(String amID,String agentPassword) {
		// Has the same effect as deleteAgentManagerCredentials.
		logger.entering(CLASSNAME, "==> resetAgentRegistrationPassword()");

		synchronized (agentManagers) {
			AgentManager am = agentManagers.get(amID);
			if (am != null)
				am.destroyAgentManager();
		}

		logger.exiting(CLASSNAME, "<== resetAgentRegistrationPassword()");
	}


	/**
	 * Resets manager registration password on Common Agent Manager
	 * @param amID
	 * @param managerUser
	 * @param managerPassword
	 */
	public void resetManagerRegistrationPassword(String amID,String managerUser, String managerPassword) {
		logger.entering(CLASSNAME, "==> resetManagerRegistrationPassword()");

		synchronized (agentManagers) {
			AgentManager am = agentManagers.get(amID);
			if (am != null) {
				am.resetManagerRegistrationPassword(managerUser, managerPassword);
			}
		}

		logger.exiting(CLASSNAME, "<== resetManagerRegistrationPassword()");
	}

	/**
	 * Returns true if the agent manager has valid credentials
	 */
	public boolean hasValidCredentials(String amID) {
		// A null or unknown ID and any exception from the check all give false; the exception is
		// printed, not rethrown.
		logger.entering(CLASSNAME, "==> hasValidCredentials()");

		synchronized (agentManagers) {
			try {
				AgentManager am = agentManagers.get(amID);
				
				if (am == null) {
					return false;
				}

				return am.hasValidCredentials();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				logger.exiting(CLASSNAME, "<== hasValidCredentials()");
			}
			return false;
		}
	}

	/**
	 * Renews the CRL with the agent manager
	 * @return true if the renewal is successful,
	 * otherwise false
	 */
	public boolean renewCRL(String amID) {
		// Same shape as hasValidCredentials: unknown IDs and exceptions both give false.
		logger.entering(CLASSNAME, "==> renewCRL()");

		synchronized (agentManagers) {
			try {
				AgentManager am = agentManagers.get(amID);
				
				if (am == null) {
					return false;
				}

				return am.renewCRL();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				logger.exiting(CLASSNAME, "<== hasValidCredentials()");
			}
			return false;
		}
	}

	/**
	 * Query for agents over all agent manager
	 * @param criterion
	 * @param detailLevel
	 * @return
	 */
	public List<Agent> queryAllAgents(AndCriterion criterion, QueryDetailLevel[] detailLevel) {
		// Returns null when no managers exist, but an empty list when managers exist and every
		// query fails or finds nothing. Null arguments take defaults: detail level AGENT only, and
		// a criterion requiring agents that are not deleted and are running. Each unregistered
		// manager is registered first; a failing manager is logged at FINER through
		// logger.throwing and skipped, so the others' results are still returned.
		logger.entering(CLASSNAME, "==> queryAllAgents()");

		ArrayList<Agent> agents = new ArrayList<Agent>();
		synchronized (agentManagers) {
			Collection<AgentManager> ams = agentManagers.values();
			if (ams == null || ams.size() <= 0) {
				logger.log(Level.WARNING, "There are no Agent Managers to query");
				return null;
			}

			if (detailLevel == null) {
				detailLevel = new QueryDetailLevel[]{QueryDetailLevel.AGENT};
			}

			if (criterion == null) {
				CriterionFactory factory = CriterionFactory.getInstance();

				criterion = factory.createEmptyAndCriterion();
				criterion.setCriteria(new CompositeCriterion[]{
						factory.createNotDeletedCriterion(true),
						factory.createAgentStateCriterion(AgentState.RUNNING.getState())
				});
			}

			Iterator i = ams.iterator();
			while (i.hasNext()) {
				AgentManager am = (AgentManager) i.next();
				if (!am.isRegistered()) {
					am.registerAgentManager();
				}

				logger.log(Level.FINEST, "Querying Agent Manager " + am.getManagerIP());
				try {
					// Each manager is queried through its own AM client and its results are
					// appended in map order, with no merging across managers.
					CommonAgentQueryServiceClient queryClient = am.getAMClient().getCommonAgentQueryServiceClient();
					AgentQueryResults agentQueryResults = queryClient.queryAgents(criterion, detailLevel, NO_MAX, "");

					Agent[] results = agentQueryResults.getAgents();
					if (results != null) {
						agents.addAll(Arrays.asList(results));
					} 
				} catch (Exception e) {
					logger.throwing(CLASSNAME, "queryAllAgentsByAM", e);
				}
			}

			return agents;
		}
	}

	/**
	 * Query for agents of a specific agent manager
	 * @param agent manager ID
	 * @param criterion
	 * @param detailLevel
	 * @return
	 */
	public List<Agent> queryAllAgentsByAM(String amID, AndCriterion criterion, QueryDetailLevel[] detailLevel) {
		logger.entering(CLASSNAME, "==> queryAllAgentsByAM()");

		if (amID.contains(".")) {
			List<ICasAgentManagerData> ams = this.getAgentManagersWithData();
			for (int i =0; i < ams.size(); i++) {
				ICasAgentManagerData amdata = ams.get(i);
				String amipaddress = amdata.getIPAddress();
				// Addresses are compared exactly, and the first manager with that address wins.
				if (amipaddress.equals(amID)) {
					amID = amdata.getName();
					break;
				}
			}
		}

		synchronized (agentManagers) {
			AgentManager am = agentManagers.get(amID);
			if (am == null) {
				logger.log(Level.WARNING, "No Agent Manager was found by that ID: " + amID);
				return null;
			}

			if (!am.isRegistered()) {
				am.registerAgentManager();
			}

			if (detailLevel == null) {
				detailLevel = new QueryDetailLevel[]{QueryDetailLevel.AGENT};
			}

			if (criterion == null) {
				CriterionFactory factory = CriterionFactory.getInstance();

				criterion = factory.createEmptyAndCriterion();
				criterion.setCriteria(new CompositeCriterion[]{
						factory.createNotDeletedCriterion(true),
						factory.createAgentStateCriterion(AgentState.RUNNING.getState())
				});
			}

			try {
				CommonAgentQueryServiceClient queryClient = am.getAMClient().getCommonAgentQueryServiceClient();
				AgentQueryResults agentQueryResults = 
					queryClient.queryAgents(criterion, detailLevel, NO_MAX, "");
				Agent[] results = agentQueryResults.getAgents();
				if (results == null)
					return null;
				return Arrays.asList(results);
			} catch (Exception e) {
				logger.throwing(CLASSNAME, "queryAllAgentsByAM", e);
			}
		}
		return null;
	}


	/**
	 * Query for agents by IP address over all agent managers
	 * @param ipAddresses
	 * @param detailLevel
	 * @return
	 */
	public List<Agent> queryAgentsByIPAddress (String [] ipAddresses, QueryDetailLevel[] detailLevel) {
		// Builds one address criterion per entry and combines them as (ip1 OR ip2 OR ...) AND
		// running AND not deleted; two addresses give an OR of two criteria inside the AND.
		// detailLevel is passed on as given, with no default. Like queryAllAgents it returns null
		// only when no managers exist and collects results from every manager that answers.
		logger.entering(CLASSNAME, "==> queryAgentsByIPAddress()");
		synchronized (agentManagers) {
			Collection<AgentManager> ams = agentManagers.values();
			if (ams == null || ams.size() <= 0) {
				logger.log(Level.WARNING, "There are no Agent Managers to query");
				return null;
			}

			CriterionFactory factory = CriterionFactory.getInstance();

			CompositeCriterion [] ipCriteria = new CompositeCriterion[ipAddresses.length];
			for (int ii = 0; ii < ipAddresses.length; ii++) {
				ipCriteria[ii] = factory.createInetAddressCriterion(ipAddresses[ii]);
			}

			CompositeCriterion orCriteria = factory.createOrCriterion(ipCriteria);
			AndCriterion andCriteria = factory.createEmptyAndCriterion();
			andCriteria.setCriteria(new CompositeCriterion[]{
					orCriteria,
					factory.createAgentStateCriterion(AgentState.RUNNING.getState()),
					factory.createNotDeletedCriterion(true)
			});

			List<Agent> agents = new ArrayList<Agent>();
			Iterator i = ams.iterator();
			while (i.hasNext()) {
				AgentManager am = (AgentManager) i.next();
				if (!am.isRegistered()) {
					am.registerAgentManager();
				}

				logger.log(Level.FINEST, "Querying Agent Manager " + am.getManagerIP());
				try {
					CommonAgentQueryServiceClient queryClient = am.getAMClient().getCommonAgentQueryServiceClient();
					AgentQueryResults agentQueryResults = queryClient.queryAgents(andCriteria, detailLevel, NO_MAX, "");

					Agent[] results = agentQueryResults.getAgents();
					if (results != null) {
						agents.addAll(Arrays.asList(results));
					} 
				} catch (Exception e) {
					logger.throwing(CLASSNAME, "queryAllAgentsByAM", e);
				}
			}
			return agents;
		}
	}

	/**
	 * Query for agents by IP address of a specific agent manager
	 * @param amID
	 * @param ipAddresses
	 * @param detailLevel
	 * @return
	 */
	public List<Agent> queryAgentsByIPAddressByAM (String amID, String [] ipAddresses, QueryDetailLevel[] detailLevel){

		// Same criteria as queryAgentsByIPAddress against one manager; null for an unknown ID, a
		// null result array or a failed query. amID is used as an ID only, with no address-to-name
		// mapping as in queryAllAgentsByAM.
		synchronized (agentManagers) {
			AgentManager am = agentManagers.get(amID);
			if (am == null) {
				logger.log(Level.WARNING, "No Agent Manager was found by that ID: " + amID);
				return null;
			}

			if (!am.isRegistered()) {
				am.registerAgentManager();
			}

			CriterionFactory factory = CriterionFactory.getInstance();

			CompositeCriterion [] ipCriteria = new CompositeCriterion[ipAddresses.length];
			for (int ii = 0; ii < ipAddresses.length; ii++) {
				ipCriteria[ii] = factory.createInetAddressCriterion(ipAddresses[ii]);
			}

			CompositeCriterion orCriteria = factory.createOrCriterion(ipCriteria);
			AndCriterion andCriteria = factory.createEmptyAndCriterion();
			andCriteria.setCriteria(new CompositeCriterion[]{
					orCriteria,
					factory.createAgentStateCriterion(AgentState.RUNNING.getState()),
					factory.createNotDeletedCriterion(true)
			});

			try {
				CommonAgentQueryServiceClient queryClient = am.getAMClient().getCommonAgentQueryServiceClient();
				AgentQueryResults agentQueryResults = 
					queryClient.queryAgents(andCriteria, detailLevel, NO_MAX, "");
				Agent[] results = agentQueryResults.getAgents();
				if (results == null)
					return null;
				return Arrays.asList(results);
			} catch (Exception e) {
				logger.throwing(CLASSNAME, "queryAllAgentsByAM", e);
			}
		}
		return null;
	}

	public PooledWSProxy getPooledWebService (String ipAddress, int port, Class interfaceClass, Hashtable properties) throws Exception {
		// The WSDL URL is built from address, port and the interface's class name, then borrowed
		// through the string overload, so both overloads share one pool.
		logger.entering(CLASSNAME, "==> getPooledWebService()");
		logger.log(Level.FINEST, "getPooledWebService: ipAddress=" + ipAddress + ", portNumber=" + port 
				+ ", interfaceClass=" + interfaceClass.getName());

		PooledWSProxy pooledWebServiceProxy = null;
		String serviceName = interfaceClass.getName (); // use interface name as service name
		String uriString = WSProxyPoolUtil.getWSDLURLString (ipAddress, port, serviceName);

		pooledWebServiceProxy = getPooledWebService (uriString, interfaceClass, properties);

		logger.exiting(CLASSNAME, "<== getPooledWebService()");
		return pooledWebServiceProxy;
	}

	public PooledWSProxy getPooledWebService (String wsdl, Class interfaceClass, Hashtable properties) throws Exception {
		// Borrows a pooled proxy, retrying up to maxAttempts times with a one-second sleep after
		// each attempt that yields nothing. With the default of 5, an exception on the fifth
		// attempt is rethrown, while five attempts that return null without throwing end after
		// five sleeps with null returned. A property value of 0 skips the loop and returns null; a
		// non-numeric value throws NumberFormatException before any attempt. Borrowed proxies go
		// back through returnPooledWebService.
		logger.entering(CLASSNAME, "==> getPooledWebService()");
		logger.log(Level.FINEST, "getPooledWebService: wsdl=" + wsdl + ", interfaceClass=" + interfaceClass.getName());
		
		PooledWSProxy pooledWebServiceProxy = null;
		URI wsdlUri = null;
		try {
			wsdlUri = new URI(wsdl);
		} catch (URISyntaxException e) {
			logger.log(Level.SEVERE, "Invalid wsdl. URISyntaxException message: " + e.getMessage());
			throw e;
		}
				
		int attempts = 0;
		int maxAttempts = 5; // default max attempt is 5
		String maxAttemptsProp = System.getProperty ("com.ibm.usmi.client.cas.wsmaxattempts");
		if (maxAttemptsProp != null) {
			maxAttempts = Integer.parseInt (maxAttemptsProp);
		}
		
		while (attempts++ < maxAttempts) {
			try {
				AgentClient client = null;

				// The config file comes from the default manager whatever the host, and
				// getAMConfigFile also resets the global ConfigurationConstants base directory; a
				// null config file is thrown as an exception and so counts as a failed attempt.
				String configFile = getAMConfigFile (wsdlUri.getHost());
				if (configFile == null) {
					logger.log (Level.SEVERE, "Could not find agent manager config file!");
					throw new Exception("Could not find agent manager config file!");
				}
				
				long tid = Thread.currentThread().getId();
				logger.log(Level.FINEST, "Thread ID from CAS Client " + tid);
				if (properties != null && properties.size() > 0) {
					// With non-empty properties the callback handler is told which WSDL this
					// thread is using, keyed by thread ID, before the pool key is built.
					CasWSCallbackHandler.getInstance().setThreadContext(tid, wsdl);
				}

				ServerWSProxyKey key = new ServerWSProxyKey (configFile, wsdlUri, interfaceClass, properties);

				pooledWebServiceProxy = (PooledWSProxy) WSProxyPoolUtil.borrowProxy(key);

			} catch (Exception e) {
				
				// Only the last attempt's exception reaches the caller; earlier ones are logged as
				// warnings and the loop continues after the sleep.
				if (attempts == maxAttempts) {
					logger.log (Level.SEVERE, "borrowProxy failed after " + attempts + " attempts");
					throw e;
				} else {
					logger.log (Level.WARNING, "borrowProxy failed. Trying again...");
				}
			}

			// A proxy ends the loop at once, so a successful borrow never sleeps.
			if (pooledWebServiceProxy != null) {
				break;
			}

			try {
				Thread.currentThread().sleep (1000);
			} catch (Exception e) {
			}

		}
		
		logger.exiting(CLASSNAME, "<== getPooledWebService()");
		return pooledWebServiceProxy;
	}
	
	
	public void returnPooledWebService (PooledWSProxy pooledProxy) throws Exception {
		logger.entering(CLASSNAME, "==> returnPooledWebService()");
		WSProxyPoolUtil.returnProxy (pooledProxy);
		logger.exiting(CLASSNAME, "<== returnPooledWebService()");
	}
	
	public Object getWebService (String accessInfoURL, Class interfaceClass) throws Exception{
		return getWebService (accessInfoURL, interfaceClass, null);
	}

	public Object getWebService (String ipAddress, int portNumber, Class interfaceClass) throws Exception{
		return getWebService (ipAddress, portNumber, interfaceClass, null);
	}

	public Object getWebServiceByWSDL (String wsdl, Class interfaceClass) throws Exception {
		return getWebServiceByWSDL (wsdl, interfaceClass, null);
	}


	public Object getWebService(String accessInfoURL, Class interfaceClass,
			Hashtable properties) throws Exception {
		logger.entering(CLASSNAME, "==> getWebService()");

		// Splits the access URL into host and port through URI.toURL(); a URL without a port gives
		// -1, which is passed on as is.
		URI uri = new URI(accessInfoURL);
		String ipAddress = uri.toURL().getHost();
		int portNumber = uri.toURL().getPort();
		return getWebService (ipAddress, portNumber, interfaceClass, properties);
	}

	public Object getWebService (String ipAddress, int portNumber, Class interfaceClass, Hashtable properties) throws Exception{
		// Resolves the default manager and builds an AgentClient from its config file while
		// holding the lock. Failures to get the client or the proxy are logged and give null
		// rather than an exception.
		logger.entering(CLASSNAME, "==> getWebService()");
		logger.log(Level.FINEST, "getWebService: ipAddress=" + ipAddress + ", portNumber=" + portNumber 
				+ ", interfaceClass=" + interfaceClass.getName());

		Object webServiceProxy = null;
		long tid = Thread.currentThread().getId();
		logger.log(Level.FINEST, "Thread ID from CAS Client " + tid);

		AgentManager am = null;
		AgentClient client =null;
		synchronized (agentManagers) {
			String amID = getAgentManagerForAgent(ipAddress);
			logger.log(Level.FINEST,"am Id for " + ipAddress + " = " + amID);

			am = agentManagers.get(amID);
			if (am != null) {       	
				// ConfigurationConstants holds one static base directory, so it is set to the
				// chosen manager's directory before each client is built.
				ConfigurationConstants.setBaseDirectory(am.getRMBaseDirectory());
				logger.log(Level.FINEST, "Got an AM, base directory=" + am.getRMBaseDirectory());

				try {
					String configFile = am.getConfigFile();
					client = AgentClientFactory.getAgentClient (configFile, ipAddress, portNumber);
					if (client != null) {
						logger.log(Level.FINEST, "Got a remote agent client: " + client.toString());
					} else {
						logger.log(Level.WARNING, "Could not get a remote agent client by AgentClientFactory.getAgentClient()");
					} 
				} catch (RepositoryException e) {
					logger.log(Level.WARNING, "Could not get a remote agent client:" + e.toString());
				} catch (Exception e) {
					logger.log(Level.WARNING, "Could not get a remote agent client:" + e.toString());
				}
			} else {
				logger.log (Level.WARNING, "Could not get an Agent Manager!");
			}
		}

		// Get the proxy outside the agentManagers lock
		if (am != null && client != null) {
			try {
				String serviceName = interfaceClass.getName (); // use interface name as service name
				String wsdl = WSProxyPoolUtil.getWSDLURLString (ipAddress, portNumber, serviceName);
				// Non-empty properties take the proxy overload that receives them, after the
				// thread's WSDL is registered with the callback handler; null or empty properties
				// use the plain overload.
				if (properties != null && properties.size() > 0) {
					CasWSCallbackHandler.getInstance().setThreadContext(tid, wsdl);
					webServiceProxy = client.getProxy(interfaceClass, properties);
				} else {
					webServiceProxy = client.getProxy (interfaceClass);
				}
			} catch (Exception e) {
				logger.log (Level.WARNING, "Could not get a proxy: " + e.toString());
			}
		}


		logger.exiting(CLASSNAME, "<== getWebService()");
		return webServiceProxy;
	}

	/**
	 * Get a web service instance by a given agent manager and a given wsdl
	 * @param wsdl
	 * @param interfaceClass
	 * @param properties
	 * @return
	 * @throws Exception
	 */
	public Object getWebServiceByWSDL(String wsdl, Class interfaceClass,
			Hashtable properties) throws Exception {
		// Unlike getWebService, lookup and proxy creation both run under the agentManagers lock,
		// and the WSDL itself is handed to getProxy. Only a RepositoryException is swallowed
		// (printed, giving null); other exceptions reach the caller.
		logger.entering(CLASSNAME, "==> getWebService() for wsdl " + wsdl);

		logger.entering(CLASSNAME, "==> getWebService()");
		Object webServiceProxy = null;
		long tid = Thread.currentThread().getId();
		logger.log(Level.FINEST, "Thread ID from CAS Client " + tid);

		synchronized (agentManagers) {
			URI uril = new URI(wsdl);
			String ip = uril.toURL().getHost();
			String amID = getAgentManagerForAgent(ip);
			AgentManager am = agentManagers.get(amID);

			if (am != null) {
				ConfigurationConstants.setBaseDirectory(am.getRMBaseDirectory());
				AgentClient client = null;

				try {
					String configFile = am.getConfigFile();
					String ipAddress = null; 
					int portNumber = 0;

					try {
						uril = new URI(wsdl);
						ipAddress = uril.getHost();
						portNumber = uril.getPort();
					} catch (URISyntaxException e) {
						logger.logp(Level.SEVERE,CLASSNAME,"<==> getWebServiceByWSDL","Exception parsing ipAddress" + e);
						return null;
					}

					client = AgentClientFactory.getAgentClient (configFile, ipAddress, portNumber);
					if (properties != null && properties.size() > 0) {
						CasWSCallbackHandler.getInstance().setThreadContext(tid, wsdl);
						webServiceProxy = client.getProxy(wsdl, interfaceClass, properties);
					} else {
						webServiceProxy = client.getProxy(wsdl, interfaceClass);
					}
				} catch (RepositoryException e) {
					e.printStackTrace();
				}
			}
		}
		logger.exiting(CLASSNAME, "<== getWebService()");
		return webServiceProxy;
	}
	/**
	*	Gets deployer for installing or deploying features on given agent
	*	@param ipAddress ip address of agent to install or deploy
	*	@param portNumber port of given agent 
	*	@return DeployerClient
	*/
	public DeployerClient getDeployerClient(String ipAddress, int portNumber) throws Exception {
		// Builds an AgentClient for the agent with the default manager's config file and returns
		// its deployer client; null when no default manager is in the map or the repository cannot
		// be read.
		DeployerClient dc = null;
		logger.entering(CLASSNAME, "<== getDeployerClient()");
		synchronized (agentManagers) {
			String amID = getAgentManagerForAgent(ipAddress);
			AgentManager am = agentManagers.get(amID);

			if (am != null) {
				ConfigurationConstants.setBaseDirectory(am.getRMBaseDirectory());
				AgentClient client = null;

				try {
					String configFile = am.getConfigFile();
					client = AgentClientFactory.getAgentClient (configFile, ipAddress, portNumber);
					dc = client.getDeployerClient();
				} catch (RepositoryException e) {
					e.printStackTrace();
				}
			}
		}
		logger.exiting(CLASSNAME, "<== getDeployerClient()");
		return dc;
	}

	public Object getOSGiService (String accessInfoURL, Class interfaceClass) throws Exception{
		URI uri = new URI(accessInfoURL);
		String ipAddress = uri.toURL().getHost();
		int portNumber = uri.toURL().getPort();
		return getOSGiService (ipAddress, portNumber, interfaceClass);
	}

	public Object getOSGiService (String ipAddress, int portNumber, Class interfaceClass) throws Exception{
		// Gets a proxy for interfaceClass on the agent through the default manager's config file;
		// a RepositoryException is printed and gives null, other exceptions propagate.
		logger.entering(CLASSNAME, "==> getOSGiService()");

		Object osgiServiceProxy = null;
		synchronized (agentManagers) {
			String amID = getAgentManagerForAgent(ipAddress);
			AgentManager am = agentManagers.get(amID);
			
			if (am != null) {
				AgentClient client = null;

				try {
					client = AgentClientFactory.getAgentClient (am.getConfigFile (), ipAddress, portNumber);
					osgiServiceProxy = client.getProxy (interfaceClass);
				} catch (RepositoryException e) {
					e.printStackTrace();
				}
			}
		}
		logger.exiting(CLASSNAME, "<== getOSGiService()");
		return osgiServiceProxy;
	}

	public Socket getOSGiSocket (String accessInfoURL, String serviceName) throws IOException {
		logger.entering(CLASSNAME, "==> getOSGiSocket()");
		// An invalid URI is printed and gives null; a URI that cannot become a URL throws
		// MalformedURLException, an IOException, to the caller.
		try {
			URI uri = new URI(accessInfoURL);
			String ipAddress = uri.toURL().getHost();
			int portNumber = uri.toURL().getPort();
			return getOSGiSocket (ipAddress, portNumber, serviceName);
		} catch (java.net.URISyntaxException e) {
			e.printStackTrace();
			return null;
		}
	}

	public Socket getOSGiSocket(String ipAddress, int portNumber, String serviceName) throws IOException {
		// Opens a socket to the named service on the agent through the default manager's config
		// file; repository and communication errors are printed and give null.
		logger.entering(CLASSNAME, "==> getOSGiSocket()");
		Socket osgiSocket = null;
		synchronized (agentManagers) {
			String amID = getAgentManagerForAgent(ipAddress);
			AgentManager am = agentManagers.get(amID);
			
			if (am != null) {
				AgentClient client = null;

				try {
					client = AgentClientFactory.getAgentClient (am.getConfigFile (), ipAddress, portNumber);
					osgiSocket = client.getSocket (serviceName);
				} catch (RepositoryException e) {
					e.printStackTrace();
				} catch (CommunicationException ce) {
				    ce.printStackTrace();
				}
			}
		}
		logger.exiting(CLASSNAME, "<== getOSGiSocket()");
		return osgiSocket;
	}

	public SSLSocketFactory getSSLSocketFactory(String accessInfoURL)
	throws IOException {
		// Creates a TLS socket factory from the default manager's key manager, which authenticates
		// this side, and its trust managers, which decide which peers are accepted. Parse,
		// repository and TLS setup errors give null. Unlike the address overload, an unregistered
		// manager is not registered first.
		logger.entering(CLASSNAME, "==> getSSLSocketFactory()");

		try{
			URI uri = new URI(accessInfoURL);
			String ipAddress = uri.toURL().getHost();
			int portNumber = uri.toURL().getPort();

			String amID = getAgentManagerForAgent(ipAddress);
			AgentManager am = agentManagers.get(amID);
			if (am != null) {
				AMClient amClient = am.getAMClient();
				ImmutableRepository repository = amClient.getRepository();
				X509KeyManager keyManager = repository.getKeyManager();
				X509TrustManager[] trustManagers = repository.getTrustManagers();

				SSLContext context = SSLContext.getInstance("TLS");
				context.init(new KeyManager[] {keyManager}, trustManagers, null);

				SSLSocketFactory factory = context.getSocketFactory();
				logger.exiting(CLASSNAME, "<== getSSLSocketFactory()");
				return factory;
			}
			return null;
		} catch (java.net.URISyntaxException use){
		} catch (com.ibm.tivoli.cas.client.RepositoryException re) {	
		} catch (java.security.NoSuchAlgorithmException nsae) {			
		} catch (java.security.KeyManagementException kme){			
		}
		return null;
	}

	public SSLSocketFactory getSSLSocketFactory(String ipAddress,
			int portNumber) throws IOException {
		// Otherwise builds the factory exactly as the URL overload does, and also gives null when
		// no default manager is in the map.
		logger.entering(CLASSNAME, "==> getSSLSocketFactory()");

		try{


			String amID = getAgentManagerForAgent(ipAddress);
			AgentManager am = agentManagers.get(amID);
			if (am != null) {

				//Need AM client to make the call
				if (!am.isRegistered())
				{
					am.registerAgentManager();
				}
				AMClient amClient = am.getAMClient();

				ImmutableRepository repository = amClient.getRepository();
				X509KeyManager keyManager = repository.getKeyManager();
				X509TrustManager[] trustManagers = repository.getTrustManagers();

				SSLContext context = SSLContext.getInstance("TLS");
				context.init(new KeyManager[] {keyManager}, trustManagers, null);

				SSLSocketFactory factory = context.getSocketFactory();
				logger.exiting(CLASSNAME, "<== getSSLSocketFactory()");
				return factory;
			}
			return null;

		} catch (com.ibm.tivoli.cas.client.RepositoryException re) {	
		} catch (java.security.NoSuchAlgorithmException nsae) {			
		} catch (java.security.KeyManagementException kme){			
		}
		logger.exiting(CLASSNAME, "<== getSSLSocketFactory()");
		return null;
	}

	/**
	 * If the agent manager at the given IP is already registered,
	 * re-registers it with the given registration password.
	 * @param String agentManagerIp
	 * @param String amRegistrationPassword
	 * @return  result code
	 */
	public int changeAMRegPassword(String agentManagerIp, String amRegistrationPassword) {

		int catPort = 9513;

		try {
			new URI(agentManagerIp);
		} catch (URISyntaxException e) {
			logger.logp(Level.SEVERE,CLASSNAME,"<==> changeAMRegPassword","Exception parsing ipAddress" + e);
			return 1;
		}


		String amID = CasSetupUtils.getAgentManagerInstanceId(agentManagerIp, catPort);

		logger.entering(CLASSNAME, "==> changeAMRegPassword()");
		int returnCode = 3;

		if (amID == null)
			return returnCode;


		synchronized (agentManagers) {
			if (!agentManagers.containsKey(amID)) {
				logger.log(Level.WARNING,"Agent manager not exists!");
				return 2;
			}

			AgentManager am = agentManagers.get(amID);
			String agentManagerUser = am.getUserName();
			String agentManagerPassword = am.getPassword();
			String catalogueServicePort = "9513";
			// The stored user and password are kept; only the registration password changes.
			am.initializeAgentManager(agentManagerIp, amID, agentManagerUser, agentManagerPassword, amRegistrationPassword, 
					catalogueServicePort, getManagerDescription());

			am.unregisterAgentManager();
			returnCode = am.registerAgentManager();

			return returnCode;
		}
	}

	/**
	 * If the agent manager at the given IP and with the given port is already registered,
	 * re-registers it with the given user, password and port.
	 * @param String agentManagerIp
	 * @param String agentManagerUser
	 * @param String agentManagerPassword
	 * @param String catalogueServicePort
	 * @return  result code
	 */
	public int changeAMInfo(String agentManagerIp, String agentManagerUser, String agentManagerPassword, String catalogueServicePort) {
		// Returns 3 when the port is not an integer (for example "95x3") or no ID can be derived,
		// 1 for an invalid URI, 2 for an unknown manager, otherwise the re-registration result.
		// The ID is derived from the address and the given port, and the stored registration
		// password is kept.
		int catPort = 9513;

		try {
			catPort = Integer.parseInt(catalogueServicePort);
		} catch (Exception e) {
			return 3;
		} 

		try {
			new URI(agentManagerIp);
		} catch (URISyntaxException e) {
			logger.logp(Level.SEVERE,CLASSNAME,"<==> changeAMInfo","Exception parsing ipAddress" + e);
			return 1;
		}

		String amID = CasSetupUtils.getAgentManagerInstanceId(agentManagerIp, catPort);

		logger.entering(CLASSNAME, "==> changeAMInfo()");
		int returnCode = 3;

		if (amID == null)
			return returnCode;

		synchronized (agentManagers) {
			if (!agentManagers.containsKey(amID)) {
				logger.log(Level.WARNING,"Agent manager not exists!");
				return 2;
			}

			AgentManager am = agentManagers.get(amID);

			String amRegistrationPassword = am.getRegistrationPassword();
			am.initializeAgentManager(agentManagerIp, amID, agentManagerUser, agentManagerPassword, amRegistrationPassword, 
					catalogueServicePort, getManagerDescription());

			am.unregisterAgentManager();
			returnCode = am.registerAgentManager();

			return returnCode;
		}
	}

	/**
	 * Builds a new description on each call with fixed product and feature names; the ID comes
	 * from GUIDHelper.getInstanceId().
	 */
	private ManagerDescription getManagerDescription() {
		ManagerDescription desc = new ManagerDescription();
		desc.setProductName("USMi Resource Manager");
		desc.setFeatureName("USMi Resource Manager Feature");

		desc.setID(GUIDHelper.getInstanceId());
		return desc;
	}

	/**
	 * Rebuilds state from the open store in four stages: managers from AGENT_MGR_STRING entries,
	 * the default with its server socket and marker file, unmanaged agents from "unmanagedagent"
	 * entries, then a health check of each manager. Any exception, such as a missing default key
	 * or an unreadable config file, is logged and ends the whole restore, leaving later stages
	 * undone.
	 */
	private synchronized void restoreAllAgentManagers() {
		logger.logp(Level.INFO,CLASSNAME,"restoreAllAgentManagers","Restoring all elements");

		try {
			Iterator it = persistStore.keySet(AGENT_MGR_STRING);
			while (it.hasNext()) {
				byte[] temp = persistStore.readData((String) it.next());
				String amID = new String(temp, 0, temp.length, "UTF-8");
				// Only the ID is persisted for a manager, so AgentManager(String) is given nothing
				// else here.
				AgentManager am = new AgentManager(amID);
				synchronized (agentManagers) {

					agentManagers.put(amID, am);
				}
			}
			byte[] temp = persistStore.readData("defaultAgentManager");
			String amID = new String(temp, 0, temp.length, "UTF-8");

			defaultAgentManager = amID;
			// A default that was removed with force is no longer among the persisted managers:
			// it keeps no socket or flag, and the rest of the restore goes on.
			if (agentManagers.containsKey(defaultAgentManager)) {
				openServerSocket(defaultAgentManager);

				AgentManager defaultAM = agentManagers.get(defaultAgentManager);
				storeDefaultAMIsExternalFlag(defaultAM.isEmbedded());
				configureEmbeddedAgent(defaultAM.getManagerIP(), 
						"9513", 
						defaultAM.getUserName(), 
						defaultAM.getPassword());
			}


			// This reads the "unmanagedagent" namespace, while addAgent and restoreUnmanagedAgents
			// use UNMANAGED_STRING ("unmanaged").
			it = persistStore.keySet("unmanagedagent");
			synchronized (unmanagedAgents) {
				while (it.hasNext()) {
					byte[] agttmp = persistStore.readData((String) it.next());
					String agt = new String(agttmp, 0, agttmp.length, "UTF-8");
					unmanagedAgents.add(agt);
				}
			}

			//Delete the upgrade.temp file if this file exist
			String productdirectory = System.getProperty("twg.directory.root");
			File tempfile = new File(productdirectory + File.separator + "upgrade.temp");
			if (tempfile.exists()) {
				tempfile.delete();
			}

			List<ICasAgentManagerData> ams = getAgentManagersWithData();

			if (ams.size() == 0)
				logger.logp(Level.INFO,CLASSNAME,"restoreAllAgentManagers","Weird, No Agent managers added yet.");

			for (int i = 0 ; i < ams.size(); i++) {
				//check to see if the base directory exists as part of restoring the agent manager

				ICasAgentManagerData amdata = ams.get(i);
				String amIDforreregister = amdata.getName();
				String ipaddress = amdata.getIPAddress();
				boolean isdefault = amdata.isDefault();
				String username = amdata.getAgentManagerUserName();
				String password = amdata.getAgentManagerPassword();
				String regpassword = amdata.getAgentManagerRegistrationPassword();
				int port = amdata.getAgentManagerRegistrationPort();

				int result;

				boolean isRecoveryRequired = false;

				AgentManager am = agentManagers.get(amIDforreregister);

				// The agent list is taken before the manager is removed, so the re-added manager
				// can be given the same agents afterwards.
				List agents = getAgents(amIDforreregister);

				//the base directory needs to exist here

				FileInputStream fis = new FileInputStream(am.getConfigFile());
				Properties p = new Properties();
				p.load(fis);

				String basedirectory = p.getProperty("base.directory");
				fis.close(); //release lock on manager.properties file

				// Recovery is needed when manager.properties has no base.directory or names a
				// folder that does not exist.
				if (basedirectory != null) {
					File basedirectoryfile = new File(basedirectory);

					if (!basedirectoryfile.exists()) {
						logger.logp(Level.WARNING,CLASSNAME,"restoreAllAgentManagers","base.directory folder does not exist!");
						isRecoveryRequired = true;
					} 
				} else {
					logger.logp(Level.WARNING,CLASSNAME,"restoreAllAgentManagers","base.directory property does not exist on manager.properties");
					isRecoveryRequired = true;
				}

				if (isRecoveryRequired) {
					logger.logp(Level.WARNING,CLASSNAME,"restoreAllAgentManagers","Recover Agent Manager due to base.directory does not exist or it's empty");

					//The agent manager needs recovery!

					//remove the agent manager
					result = this.removeAgentManagerForReRegister(amIDforreregister);
					// The removal leaves the manager's store entry and the default ID untouched.
					switch (result) {
					case 0:
						logger.logp(Level.INFO,CLASSNAME,"restoreAllAgentManagers","Deleted Agent Manager with ID: " + amIDforreregister);
						break;
					case 2:
						logger.logp(Level.INFO,CLASSNAME,"restoreAllAgentManagers","Not found Agent Manager with ID: " + amIDforreregister);
						break;
					case 1:
						logger.logp(Level.INFO,CLASSNAME,"restoreAllAgentManagers","Unable to Delete Default Agent Manager with ID: " + amIDforreregister);
						break;
					default:
						logger.logp(Level.INFO,CLASSNAME,"restoreAllAgentManagers","Failed to delete Agent Manager: " + amIDforreregister);
					}

					//add the agent manager
					result = addAgentManagerForReRegister(ipaddress, username, password, regpassword, Integer.toString(port), isdefault, true);

					if (result == 0) {
						logger.logp(Level.INFO,CLASSNAME,"restoreAllAgentManagers","Added new Agent Manager with ID: " + am);
						for (int ii = 0; ii < agents.size(); ii++) {
							//add the agent to the new agent manager

							String entry = (String) agents.get(ii);
							addAgent(entry, amIDforreregister);			    		
						}
					} else {
						switch (result) {
						case 2 : {
							logger.logp(Level.INFO,CLASSNAME,"restoreAllAgentManagers","Add agent manager failed : Agent manager already exist");
						}break;
						case 1 : {
							logger.logp(Level.INFO,CLASSNAME,"restoreAllAgentManagers","Add agent manager failed : invalid ip address passed");
						}break;
						case 3 : {
							logger.logp(Level.INFO,CLASSNAME,"restoreAllAgentManagers","Add agent manager failed : Invalid repository");						
						}break;
						case 4 : {
							logger.logp(Level.INFO,CLASSNAME,"restoreAllAgentManagers","Add agent manager failed : Communication error");						
						}break;
						case 5 : {
							logger.logp(Level.INFO,CLASSNAME,"restoreAllAgentManagers","Add agent manager failed : Registration error");						
						}break;
						case 6 : {
							logger.logp(Level.INFO,CLASSNAME,"restoreAllAgentManagers","Add agent manager failed : Agent manager error");						
						}break;
						}
					}
				}

			}

		}
		catch (Exception pse) {
			logger.logp(Level.WARNING,CLASSNAME,"restoreAllAgentManagers","Could not restore Agent Manager or no Agent Managers are registered " + pse.toString());
			logger.throwing(CLASSNAME,"restoreAllAgentManagers",pse);
		}
	}

	private void configureEmbeddedAgent(String ipAddress,
			String port, String resManagerUser, String resManagerPassword) {
		// nothing to configure
	}

	/**
	 * Replaces the async listening socket with one bound to asyncClientPort, using TLS keyed by
	 * the manager's repository and demanding client certificates. A null id only releases the old
	 * socket, and a manager without an AM client leaves none open. If the socket config service
	 * refuses the socket, it is closed and the field reset to null; TLS, repository and IO
	 * failures are printed and also leave the field null.
	 */
	private void openServerSocket (String id){
		synchronized (agentManagers) {
			try {

				if (serverSocket != null) {
					logger.log(Level.INFO, "Closing server socket to reopen with a different AM");
					// The old socket is handed back first since the new one binds the same
					// asyncClientPort.
					closeServerSocket();
				}

				if (id == null) {
					logger.log(Level.FINEST, "No Agent Managers exist so not opening server socket");
					return;
				}

				logger.log(Level.INFO, "Opening async client port for AM " + id);
				AgentManager am = agentManagers.get(id);
				AMClient amClient = am.getAMClient();
				if (amClient == null){
					logger.log(Level.INFO, "amclient is null " + id);
					return;
				}
				
				ImmutableRepository repository = amClient.getRepository();

				X509KeyManager [] keyManagers = new X509KeyManager[] {repository.getKeyManager()};

				X509TrustManager[] trustManager = repository.getTrustManagers();

				X509TrustManager[] trustAllCerts = trustManager;
				
				Arrays.asList(trustManager);

				SSLContext context = SSLContext.getInstance("TLS");
				context.init(keyManagers, trustAllCerts, null);

				SSLServerSocketFactory serverSockFact = context.getServerSocketFactory();

				serverSocket = (SSLServerSocket)serverSockFact.createServerSocket(asyncClientPort);
				// Clients must present a certificate that the manager's trust managers accept.
				serverSocket.setNeedClientAuth(true);

				try {
					// register the server socket with the Web Socket Setup service
					CasClientPlugin.getSocketConfigService().startTransport(serverSocket);
				} catch (SocketConfigException e) {
					// attempt to close the serversocket anyways.
					try {
						serverSocket.close();
					} catch (IOException exc) {
						//nothing we can do.
					} finally {
						serverSocket = null;
					}			
				}

			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace ();
			} catch (KeyManagementException e) {
				e.printStackTrace ();
			} catch (IOException e) {
				e.printStackTrace ();
			} catch (RepositoryException re) {
				re.printStackTrace ();
			}
		}
	}

	/**
	 * Only asks the socket config service to stop the transport and forgets the socket; no close()
	 * call is made here.
	 */
	private void closeServerSocket () {
		if (serverSocket != null) {
			// unregister the server socket from the Web Socket Setup service
			CasClientPlugin.getSocketConfigService().stopTransport(serverSocket);
			serverSocket = null; // need to clean up
		}
	}

	public String getAgentDirectory(String agentIPAddress) {
		agentIPAddress = agentIPAddress.trim();

		List<ICasAgentManagerData> ams = getAgentManagersWithData();
		for (int i = 0; i < ams.size(); i++) {
			ICasAgentManagerData data = ams.get(i);
			String amIP = data.getIPAddress();

			List<Agent> agents = this.queryAllAgentsByAM (amIP, null, null);
			if (agents == null || agents.size() <= 0) {
				continue;
			}

			Iterator ii = agents.iterator();
			while (ii.hasNext()) {
				Agent agent = (Agent) ii.next();

				String compareIP = agent.getAgentDescription().getObservedIPAddress().trim();
				if (agentIPAddress.equals(compareIP)) {
					return agent.getInstallDirectory();
				}

			}
		}
		return null;
	}

	/**
	 * Ignores the address and returns the default manager ID, so every per-agent lookup in this
	 * class uses the default manager.
	 */
	private String getAgentManagerForAgent(String agentIPAddress) {
		// for now get the  default AM
		return this.getDefaultAgentManager();
	}

	private String getAMConfigFile(String ipAddress) {
		// Returns the default manager's config file, or null when there is no default or it is not
		// in the map. At FINEST it first logs every manager's ID, directories, address, user name,
		// config file and agents. Setting the global ConfigurationConstants base directory is a
		// side effect, so getPooledWebService gets it set too.
		logger.entering(CLASSNAME, "==> getAMConfigFile()");
		String configFile = null;
		synchronized (agentManagers) {
			String amID = getAgentManagerForAgent(ipAddress);
			if (amID != null) {
				logger.log(Level.FINEST,"am Id for " + ipAddress + " = " + amID);
				// dump out agentManagers Map
				Set<String> keys = agentManagers.keySet();
				StringBuffer buff = new StringBuffer();
				buff.append("the content of agentManagers map:\n");
				Iterator<String> it = keys.iterator();
				while (it.hasNext()) {
					String key = it.next();
					AgentManager am = agentManagers.get(key);
					buff.append("key=" + key + "\n");
					buff.append("agent manager: " + "id=" + am.getManagerID() + ""
							+ ",base dir=" + am.getRMBaseDirectory()
							+ ",cert dir=" + am.getCertDirectory()
							+ ",ip=" + am.getManagerIP()
							+ ",username=" + am.getUserName()
							+ ",config file=" + am.getConfigFile()
							+ ",agents=" + am.getAgents());
					buff.append("\n\n");
				}
				logger.log(Level.FINEST, buff.toString());

				AgentManager am = agentManagers.get(amID);
				if (am != null) {       	
					ConfigurationConstants.setBaseDirectory(am.getRMBaseDirectory());
					logger.log(Level.FINEST, "Got an AM, base directory=" + am.getRMBaseDirectory());

					configFile = am.getConfigFile();
				}
			} else {
				logger.log(Level.WARNING, "Could not find agent manager ID for ipAddress " + ipAddress);
			}
		}

		logger.exiting(CLASSNAME, "<== getAMConfigFile()");
		return configFile;
	}

	/**
	 * Finds the endpoint in two steps: the resource cache looks up operating system resources
	 * whose SystemGuid equals uid (uid ABC gives the filter OperatingSystem.SystemGuid = 'ABC'),
	 * then the first reference's resource ID is resolved to manageable elements. Returns the first
	 * element only if it is an endpoint; a null or empty uid, no OS match or no element gives
	 * null.
	 */
	private IManageableEndpoint findMEPByUID(String uid) throws ResourceCachingException{
		if (uid != null && uid.length() > 0){
			//Query  endpoint by uuid
			StringBuffer uidFilterString = new StringBuffer();
			uidFilterString.append("OperatingSystem.SystemGuid = '");
			uidFilterString.append(uid); 
			uidFilterString.append("'");

			ResourceFilter uidFilter = new ResourceFilter("OperatingSystem",
					null,
					uidFilterString.toString());
			ResourceListCriteria rLC = new ResourceListCriteria();
			rLC.addResourceFilter(uidFilter);

			ResourceReference[] osRefs = null;
			osRefs = CasClientPlugin.getResourceCachingService().getResourceReferences(rLC);

			if (osRefs != null && osRefs.length > 0 ){
				List<IManageableElement> meps = CasClientPlugin.getMEService().getByGUID(osRefs[0].getResourceId());
				if (meps != null && meps.size() > 0){
					IManageableElement me = meps.get(0);
					if (me instanceof IManageableEndpoint){
						return (IManageableEndpoint) me;
					}else {
						return null;
					}
				}else{
					logger.log(Level.FINEST, "CasClient.findMEPByUID.No MEP found");
					return null;    			 
				}
			}else{
				logger.log(Level.FINEST, "CasClient.findMEPByUID, No OS found");
				return null;
			} 
		}else{
			return null;
		}	
	}

	/**
	 * Listener for the revoke started in addAgentInternal: whatever the result code, the
	 * notification puts the agent URL into the unmanaged list and the store if it is not already
	 * there.
	 */
	private class RevokeAccessListener implements IActionListener {

        private String accessInfo;

        public RevokeAccessListener(String accessInfo) {
            this.accessInfo = accessInfo;
        }

        @Override
        public void actionResultNotification(Object reqID, int result) {

            logger.log(Level.FINEST, "CasClient.RevokeAccessListener.Result for {0} is {1}", new String[] { this.accessInfo, String.valueOf(result) });
            synchronized (unmanagedAgents) {
                logger.log(Level.FINEST, "CasClient.RevokeAccessListener.Adding unmanaged agent: " + this.accessInfo);
                if (!unmanagedAgents.contains(this.accessInfo)) {
                    unmanagedAgents.add(this.accessInfo);
                    try {
                        persistStore.open();
                        persistStore.writeData(UNMANAGED_STRING,
                            this.accessInfo,
                            this.accessInfo.getBytes());
                        persistStore.close();
                    } catch (PersistentStorageException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        @Override
        public String getResultMessage(Locale locale) {
            return "";
        }

        /**
         * Reports a fixed result of 2 whatever happened, alongside an empty message.
         */
        @Override
        public int getResult() {
            return 2;
        }
    }
}
