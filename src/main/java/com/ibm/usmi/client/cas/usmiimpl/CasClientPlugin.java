/*
 * Bundle activator that collects the framework services a client needs and then publishes that
 * client's own services. On start it opens eleven service trackers, all with this object as the
 * customizer. addingService stores each arriving service in a static field. Once ten of them are
 * present, a one-time background thread initializes the client, adds a default agent manager if
 * there is none, and registers the security checker, the marshal factory and five client services.
 * The local system service is handled on its own: it starts a polling thread once the server
 * reports it is active. Static getters hand the stored services to the rest of the client, and any
 * of them may return null while a service is absent.
 */
package com.ibm.usmi.client.cas.usmiimpl;

import com.ibm.pvc.webcontainer.service.SocketConfigService;
import com.ibm.pvcws.proxy.wsj2me.ClassDescriberMarshalFactory;
import com.ibm.pvcws.service.WebServiceSecurityChecker;
import com.ibm.sysmgmt.resource.caching.ResourceCachingService;
import com.ibm.sysmgmt.utils.Copyright;
import com.ibm.usmi.client.cas.ICasClient;
import com.ibm.usmi.client.cas.asynch.event.ICasCIMIndicationClient;
import com.ibm.usmi.client.cas.asynch.event.ICasEventClient;
import com.ibm.usmi.client.cas.asynch.ipc.ICasCommandClient;
import com.ibm.usmi.client.cas.asynch.ping.ICasPingClient;
import com.ibm.usmi.client.cas.setup.AMInstallConfiguration;
import com.ibm.usmi.client.cas.setup.CasSetupUtils;
import com.ibm.usmi.client.cas.usmiimpl.asynch.event.CasCIMIndicationClient;
import com.ibm.usmi.client.cas.usmiimpl.asynch.event.CasEventClient;
import com.ibm.usmi.client.cas.usmiimpl.asynch.event.CasEventListener;
import com.ibm.usmi.client.cas.usmiimpl.asynch.ipc.CasCommandClient;
import com.ibm.usmi.client.cas.usmiimpl.asynch.marshall.CasClientMarshallFactory;
import com.ibm.usmi.client.cas.usmiimpl.asynch.ping.CasPingClient;
import com.ibm.usmi.client.cas.usmiimpl.poll.CasAgentManagerPollingThread;
import com.ibm.usmi.server.security.cts.services.ICTS;
import com.ibm.usmi.services.discovery.IDiscoveryService;
import com.ibm.usmi.services.events.IEventRouterService;
import com.ibm.usmi.services.localsystem.ILocalStartupListener;
import com.ibm.usmi.services.localsystem.ILocalSystemService;
import com.ibm.usmi.services.localsystem.ServerState;
import com.ibm.usmi.services.manageableelement.IManageableElementService;
import com.ibm.usmi.services.persistence.IPersistenceService;
import com.ibm.usmi.services.slp.service.IUserAgent;

import java.io.IOException;
import java.util.Dictionary;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.wbem.listener.IndicationListener;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.ServiceReference;
import org.osgi.service.cm.ConfigurationAdmin;
import org.osgi.util.tracker.ServiceTracker;
import org.osgi.util.tracker.ServiceTrackerCustomizer;

@Copyright("\n\nLicensed Materials - Property of Example Corp\n\n(C) Copyright Example Corp. 2000, 2010 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nExample Corp.\n\n\n")
public class CasClientPlugin extends Plugin implements ServiceTrackerCustomizer {

	/**
	 * Shared instance, assigned in the constructor. The registration thread and getDefault both
	 * reach the plugin through it.
	 */
	private static CasClientPlugin plugin;
	/**
	 * Replaced with a new client on every start, so getCasClient returns null before the first
	 * start.
	 */
	private static CasClient casClient;
	/**
	 * Null when the bundle cannot be found, in which case getResourceString returns each key
	 * unchanged.
	 */
	private ResourceBundle resourceBundle;
	/**
	 * Set in start and cleared in stop. The nested classes, the registration thread and
	 * addingService all read it, so they only work while the bundle is started.
	 */
	private static BundleContext bundleContext = null;

	/**
	 * Each tracker is created and opened in start and closed in stop. They all share this object
	 * as customizer, so addingService and removedService tell services apart by instanceof.
	 */
	private ServiceTracker persistTracker = null;
	private ServiceTracker ctsTracker = null;
	private ServiceTracker socketTracker = null;
	private ServiceTracker meTracker = null;
	private ServiceTracker resourceCachingTracker = null;
	private ServiceTracker eventTracker = null;
	private ServiceTracker discoveryTracker = null;
	private ServiceTracker configAdminTracker = null;
	private ServiceTracker userAgentTracker = null;
	private ServiceTracker localSystemServiceTracker = null;
	private ServiceTracker cimListenerTracker = null;

	/**
	 * Written only by addingService and removedService; a null value means the service is not
	 * currently available.
	 */
	private static IPersistenceService persistService = null;
	private static ICTS ctsService = null;
	private static SocketConfigService socketService = null;
	private static IManageableElementService meService = null;
	private static ResourceCachingService resourceCachingService = null;
	private static IEventRouterService eventService = null;
	private static IDiscoveryService discoveryService = null;
	private static ConfigurationAdmin configAdmin = null;
	private static IUserAgent userAgentService = null;
	private static ILocalSystemService localSystemService = null;
	private static IndicationListener cimListenerService = null;

	private static final String CLASSNAME = CasClientPlugin.class.getName();
	private Logger theLogger = Logger.getLogger("com.ibm.usmi.client.cas");

	/**
	 * Property set to "true" on every client service registered here;
	 * CasClientWebServiceSecurityChecker restricts only services that carry it.
	 */
	private static final String SECURE_SERVICE = "com.ibm.usmi.cas.client.SecureServerService";

	/**
	 * Makes sure the registration thread starts at most once per start; it is read and set only
	 * while holding this object's lock.
	 */
	private boolean registrationStarted = false;

	public CasClientPlugin() {
		super();
		theLogger.entering(CLASSNAME, "CasClientPlugin() CTOR");
		// Assigned before anything can fail, so getDefault works even if the resource bundle is
		// missing.
		plugin = this;
		try {
			resourceBundle = ResourceBundle
					.getBundle("com.ibm.usmi.client.services.cas.CasClientPluginResources");
		} catch (MissingResourceException x) {
			resourceBundle = null;
		}
		theLogger.exiting(CLASSNAME, "CasClientPlugin() CTOR");
	}

	public static CasClient getCasClient() {
		return casClient;
	}

	/**
	 * This method is called upon plug-in activation
	 */
	public void start(BundleContext context) throws Exception {
		theLogger.entering(CLASSNAME, "CasClientPlugin.start()");
		super.start(context);
		// Must be set before any tracker opens, because opening a tracker can call addingService
		// right away for services already registered, and addingService calls
		// bundleContext.getService.
		bundleContext = context;
		synchronized (this) {
			// Reset under the same lock checkServiceInitialization uses, so a restarted bundle can
			// register its services again.
			registrationStarted = false;
		}
		// Created before the trackers open, because startPolling may run during open and passes
		// casClient to the polling thread.
		casClient = new CasClient();
		// A JVM-wide system property, not one scoped to this bundle.
		System.setProperty("com.ibm.pvcws.http.keepconnection", "true");

		// Register this as the service tracker
		persistTracker = new ServiceTracker(context, IPersistenceService.class
				.getName(), this);
		// open may call addingService at once for each matching service that already exists, which
		// can in turn start registration.
		persistTracker.open();

		ctsTracker = new ServiceTracker(context, ICTS.class.getName(), this);
		ctsTracker.open();

		socketTracker = new ServiceTracker(context,
				SocketConfigService.class.getName(), this);
		socketTracker.open();

		meTracker = new ServiceTracker(context, IManageableElementService.class
				.getName(), this);
		meTracker.open();

		resourceCachingTracker = new ServiceTracker(context,
				ResourceCachingService.class.getName(), this);
		resourceCachingTracker.open();

		eventTracker = new ServiceTracker(context, IEventRouterService.class
				.getName(), this);
		eventTracker.open();

		discoveryTracker = new ServiceTracker(context,
				IDiscoveryService.class.getName(), this);
		discoveryTracker.open();

		configAdminTracker = new ServiceTracker(context,
				ConfigurationAdmin.class.getName(), this);
		configAdminTracker.open();

		userAgentTracker = new ServiceTracker(context,
				IUserAgent.class.getName(), this);
		userAgentTracker.open();

		localSystemServiceTracker = new ServiceTracker(context,
				ILocalSystemService.class.getName(), this);
		localSystemServiceTracker.open();

		// Only the local system service tracker does not feed checkServiceInitialization; it
		// drives polling instead.
		cimListenerTracker = new ServiceTracker(context, IndicationListener.class.getName(), this);
		cimListenerTracker.open();

		theLogger.exiting(CLASSNAME, "CasClientPlugin.start()");
	}

	/*
	 * Read the parameters of the accompanied agent manager installation
	 * and add an agent manager object
	 */
	private void addDefaultAgentManager() {

		theLogger.entering(CLASSNAME, "addDefaultAgentManager");
		// If loading the default configuration fails, a warning is logged and the method carries
		// on with whatever values the object then holds.
		AMInstallConfiguration amInstCfg = new AMInstallConfiguration();
		try {
			amInstCfg.loadDefaultConfiguration();
		} catch (IOException e) {
			theLogger.logp(Level.WARNING, CLASSNAME, "addDefaultAgentManager", "exception:", e);
		}

		String amID = null;

		// Polls up to 60 times with 10 second pauses, so about ten minutes at worst. The add below
		// runs whether or not an ID was found; amID is used only in the success log.
		for (int trycount = 0; trycount < 60; trycount++) {
			amID = CasSetupUtils.getAgentManagerInstanceId(amInstCfg
					.getAmHost(), amInstCfg.getAmPort());
			if (amID != null)
				break;
			try {
				// An interrupt only cuts the current pause short; the loop goes on.
				Thread.sleep(10000);
				theLogger.logp(Level.WARNING, CLASSNAME,"<==> addDefaultAgentManager", "Trying again to get GUID of AM...");
			} catch (InterruptedException ie) {

			}
		}

		int returnCode = casClient.addAgentManager(amInstCfg.getAmHost(),
				amInstCfg.getRmUser(), amInstCfg.getRmPass(),
				amInstCfg.getRegPass(), Integer.toString(amInstCfg
						.getAmPort()), true, amInstCfg.isEmbeddedAM());
		// A return code of 0 is success. Codes 1 to 6 are each logged with a reason, and any other
		// code logs nothing.
		if (returnCode == 0)
		{
			theLogger.finest("Added new Agent Manager with ID: " + amID);
			theLogger.exiting(CLASSNAME, "addDefaultAgentManager");
		}
		else
		{
			switch(returnCode)
			{
				case 1: theLogger.finest("Add agent manager failed : invalid ip address passed"); break;
				case 2: theLogger.finest("Add agent manager failed : Agent manager already exist"); break;
				case 3: theLogger.finest("Add agent manager failed : Invalid repository"); break;
				case 4: theLogger.finest("Add agent manager failed : Communication error"); break;
				case 5: theLogger.finest("Add agent manager failed : Registration error"); break;
				case 6: theLogger.finest("Add agent manager failed : Agent manager error"); break;
			}
		}
		theLogger.exiting(CLASSNAME, "addDefaultAgentManager");
	}

	/**
	 * This method is called when plug-in is stopped
	 */
	public void stop(BundleContext context) throws Exception {
		theLogger.entering(CLASSNAME, "CasClientPlugin.stop()");
		// In OSGi, closing a tracker calls removedService for each service it still tracks, which
		// clears the matching static field and ungets the reference.
		persistTracker.close();
		ctsTracker.close();
		socketTracker.close();
		meTracker.close();
		resourceCachingTracker.close();
		eventTracker.close();
		discoveryTracker.close();
		configAdminTracker.close();
		userAgentTracker.close();
		localSystemServiceTracker.close();
		cimListenerTracker.close();

		super.stop(context);
		// Cleared only after super.stop, so callbacks fired while the trackers close can still use
		// it.
		bundleContext = null;
		theLogger.exiting(CLASSNAME, "CasClientPlugin.stop()");
	}

	/**
	 * Returns the shared instance.
	 */
	public static CasClientPlugin getDefault() {
		return plugin;
	}

	/**
	 * Returns the shared BundleContext.
	 */
	public static BundleContext getBundleContext() {
		return bundleContext;
	}

	/**
	 * Returns the string from the plugin's resource bundle, or 'key' if not
	 * found.
	 */
	public static String getResourceString(String key) {
		// Needs the constructor to have run, since getDefault returns the static instance. A
		// missing bundle or key yields the key itself, for example "foo" for an unknown "foo".
		ResourceBundle bundle = CasClientPlugin.getDefault().getResourceBundle();
		try {
			return (bundle != null) ? bundle.getString(key) : key;
		} catch (MissingResourceException e) {
			return key;
		}
	}

	/**
	 * Returns the plugin's resource bundle,
	 */
	public ResourceBundle getResourceBundle() {
		theLogger.entering(CLASSNAME, "CasClientPlugin.getDefault()");
		theLogger.exiting(CLASSNAME, "CasClientPlugin.getDefault()");

		return resourceBundle;
	}

	/**
	 * This method will check to see if all required services have been
	 * initialized, and if so, register the CAS client services on a
	 * separate thread
	 */
	private synchronized void checkServiceInitialization() {
		// All ten of these services must be non-null; the local system service is not required.
		// Being synchronized keeps two tracker callbacks arriving at the same time from both
		// passing this test.
		if (!registrationStarted && (persistService != null) && (ctsService != null)
				&& (socketService != null) && (meService != null)
				&& (resourceCachingService != null) && (discoveryService != null) 
				&& (eventService != null) && (configAdmin!= null) && (userAgentService!= null) 
				&& (cimListenerService!= null)) {
			// Set before the thread starts and while the lock is held, so later callbacks see it
			// and never start a second registration thread.
			registrationStarted = true;
		
			// Runs apart from the tracker callback because addDefaultAgentManager can sleep for
			// minutes, and blocking a tracker callback would hold up the framework.
			Thread thread =new Thread(
			new Runnable() {
				public void run() {
					plugin.registerPluginService();
				
				}
			}, "CasClientPlugin-registerPluginServiceThread");
			thread.start();
		}

	}

	private void startPolling()
	{
		// Does nothing when the local system service is absent or the server is not yet active. It
		// is called both when the service arrives and on each server state change.
		if(localSystemService != null)
		{
			if(localSystemService.getServerStartupState() == ServerState.STATE_ACTIVE)
			{
				theLogger.log(Level.FINEST, "Starting CasAgentManagerPollingThread");
				CasAgentManagerPollingThread thread =CasAgentManagerPollingThread.getInstance(casClient);

				// The thread from getInstance is started only while it is still NEW, because
				// calling start twice on one Thread throws IllegalThreadStateException. Repeated
				// state changes are therefore only logged.
				if (thread.getState() == Thread.State.NEW)
				{
					theLogger.log(Level.FINEST, "Starting new CasAgentManagerPollingThread");
					thread.setName("AgentManagerPollingThread");
					// A daemon thread, so polling does not keep the JVM alive on shutdown.
					thread.setDaemon(true);
					thread.start();
				}
				else
					theLogger.log(Level.FINEST, "CasAgentManagerPollingThread Thread already exists");

			}
		}
	}


	/**
	 * Register the CAS client services
	 */
	private void registerPluginService() {
		try {
		
			// initialize runs first because the default agent manager check below reads state it
			// sets up.
			casClient.initialize();
		
			if (casClient.getDefaultAgentManager() == null)
			{
				addDefaultAgentManager();
			}
			
			// Security checker that decides access for web service calls; it is registered with no
			// properties.
			bundleContext.registerService(
					WebServiceSecurityChecker.class.getName(),
					new CasClientWebServiceSecurityChecker(),
					null);

			theLogger.log(Level.FINEST, "Registering custom cas marshall factory");
			bundleContext.registerService(ClassDescriberMarshalFactory.class.getName(), 
					new CasClientMarshallFactory(),
					null);
	
			Properties props;
			
			// Each client service gets the same properties: a service.pid equal to its interface
			// name (which ConnectorUtils matches against "/ws/pid/" URIs), an empty wsdl property
			// and the secure flag. The cast is legal because Properties extends Hashtable, which
			// extends Dictionary.
			props = new Properties();
			props.put("service.pid", ICasClient.class.getName());
			props.put("com.ibm.pvcws.wsdl", "");
			props.setProperty(SECURE_SERVICE, "true");
			bundleContext.registerService(ICasClient.class.getName(), casClient, (Dictionary) props);
			theLogger.log(Level.FINEST, "Registered service " + ICasClient.class.getName());

			CasEventClient casEventClient = new CasEventClient();
			props = new Properties();
			props.put("service.pid", ICasEventClient.class.getName());
			props.put("com.ibm.pvcws.wsdl", "");
			props.setProperty(SECURE_SERVICE, "true");
			bundleContext.registerService(ICasEventClient.class.getName(), casEventClient, (Dictionary) props);
			theLogger.log(Level.FINEST, "Registered service " + ICasEventClient.class.getName());

			CasCIMIndicationClient casCIMIndicationClient = new CasCIMIndicationClient();
			props = new Properties();
			props.put("service.pid", ICasCIMIndicationClient.class.getName());
			props.put("com.ibm.pvcws.wsdl", "");
			props.setProperty(SECURE_SERVICE, "true");
			bundleContext.registerService(ICasCIMIndicationClient.class.getName(), casCIMIndicationClient, (Dictionary) props);
			theLogger.log(Level.FINEST, "Registered service " + ICasCIMIndicationClient.class.getName());

			CasPingClient casPingClient = new CasPingClient();
			props = new Properties();
			props.put("service.pid", ICasPingClient.class.getName());
			props.put("com.ibm.pvcws.wsdl", "");
			props.setProperty(SECURE_SERVICE, "true");
			bundleContext.registerService(ICasPingClient.class.getName(), casPingClient, (Dictionary) props);
			theLogger.log(Level.FINEST, "Registered service " + ICasPingClient.class.getName());

			CasCommandClient casCommandClient = new CasCommandClient();
			props = new Properties();
			props.put("service.pid", ICasCommandClient.class.getName());
			props.put("com.ibm.pvcws.wsdl", "");
			props.setProperty(SECURE_SERVICE, "true");
			bundleContext.registerService(ICasCommandClient.class.getName(), casCommandClient, (Dictionary) props);
			theLogger.log(Level.FINEST, "Registered service " + ICasCommandClient.class.getName());				
			
			theLogger.log(Level.INFO, "Registering CasEventListener with the IEventRouterService service");
			// The event listener is added last, after every client service has been registered.
			eventService.addListener(CasEventListener.getInstance(casClient));
			
		} catch (Exception e) {
			// Any failure skips the remaining registrations and is only printed.
			// registrationStarted stays true, so registration is not tried again until the bundle
			// restarts.
			e.printStackTrace();
		}

	}

	public Object addingService(ServiceReference servRef) {
		// The service object is fetched before the type is known. The object returned here becomes
		// the one the tracker passes to removedService later, and returning null means the tracker
		// does not track the service.
		Object service = bundleContext.getService(servRef);

		if (service instanceof IPersistenceService) {
			theLogger.log(Level.FINE, "Adding service: " + IPersistenceService.class.getName());
			persistService = (IPersistenceService) service;
			// check to see if all services initialized yet
			checkServiceInitialization();
			return persistService;
		} else if (service instanceof ICTS) {
			theLogger.log(Level.FINE, "Adding service: " + ICTS.class.getName());
			ctsService = (ICTS) service;
			checkServiceInitialization();
			return ctsService;
		} else if (service instanceof SocketConfigService) {
			theLogger.log(Level.FINE, "Adding service: " + SocketConfigService.class.getName());
			socketService = (SocketConfigService) service;
			checkServiceInitialization();
			return socketService;
		} else if (service instanceof IManageableElementService) {
			theLogger.log(Level.FINE, "Adding service: " + IManageableElementService.class.getName());
			meService = (IManageableElementService) service;
			checkServiceInitialization();
			return meService;
		} else if (service instanceof ResourceCachingService) {
			theLogger.log(Level.FINE, "Adding service: " + ResourceCachingService.class.getName());
			resourceCachingService = (ResourceCachingService) service;
			checkServiceInitialization();
			return resourceCachingService;
		} else if (service instanceof IDiscoveryService) {
			theLogger.log(Level.FINE, "Adding service: " + IDiscoveryService.class.getName());
			discoveryService= (IDiscoveryService) service;
			checkServiceInitialization();
			return discoveryService;
		} else if (service instanceof IEventRouterService) {
			theLogger.log(Level.FINE, "Adding service: " + IEventRouterService.class.getName());
			eventService = (IEventRouterService) service;
			checkServiceInitialization();
			return eventService;
		} else if (service instanceof ConfigurationAdmin) {
			theLogger.log(Level.FINE, "Adding service: " + ConfigurationAdmin.class.getName());
			configAdmin = (ConfigurationAdmin) service;
			checkServiceInitialization();
			return configAdmin;
		} else if (service instanceof IUserAgent) {
			theLogger.log(Level.FINE, "Adding service: " + IUserAgent.class.getName());
			userAgentService = (IUserAgent) service;
			checkServiceInitialization();
			return userAgentService;
		} else if (service instanceof ILocalSystemService) {
			theLogger.log(Level.FINE, "Adding service: " + ILocalSystemService.class.getName());
			localSystemService = (ILocalSystemService) service;
			// Each server state change calls startPolling again, which starts the polling thread
			// the first time the state is active.
			localSystemService.registerStartupListener(new ILocalStartupListener()
			{
				public void serverStateChanged(ServerState stateUpdate)
				{
					CasClientPlugin.this.startPolling();
				}
			});			
			// The server might be up already, so check now
			startPolling();
					
			return localSystemService;
		} else if (service instanceof IndicationListener) {
			theLogger.log(Level.FINE, "Adding service: " + IndicationListener.class.getName());
			cimListenerService = (IndicationListener) service;
			checkServiceInitialization();
			return cimListenerService;
		}
		return null;
	}

	public void modifiedService(ServiceReference servRef, Object service) {
		// Nothing to do
	}

	/**
	 * Clears the static field for the matching type and always ungets the reference, which
	 * balances the getService done in addingService.
	 */
	public void removedService(ServiceReference servRef, Object service) {
		if (service instanceof IPersistenceService) {
			theLogger.log(Level.FINE, "Removing service: " + IPersistenceService.class.getName());
			persistService = null;
		} else if (service instanceof ICTS) {
			theLogger.log(Level.FINE, "Removing service: " + ICTS.class.getName());
			ctsService = null;
		} else if (service instanceof SocketConfigService) {
			theLogger.log(Level.FINE, "Removing service: " + SocketConfigService.class.getName());
			socketService = null;
		} else if (service instanceof IManageableElementService) {
			theLogger.log(Level.FINE, "Removing service: " + IManageableElementService.class.getName());
			meService = null;
		} else if (service instanceof ResourceCachingService) {
			theLogger.log(Level.FINE, "Removing service: " + ResourceCachingService.class.getName());
			resourceCachingService = null;
		} else if (service instanceof IEventRouterService) {
			theLogger.log(Level.FINE, "Removing service: " + IEventRouterService.class.getName());
			eventService = null;
		} else if (service instanceof IDiscoveryService) {
			theLogger.log(Level.FINE, "Removing service: " + IDiscoveryService.class.getName());
			discoveryService= null;
		} else if (service instanceof ConfigurationAdmin) {
			theLogger.log(Level.FINE, "Removing service: " + ConfigurationAdmin.class.getName());
			configAdmin = null;
		} else if (service instanceof IUserAgent) {
			theLogger.log(Level.FINE, "Removing service: " + IUserAgent.class.getName());
			userAgentService= null;
		} else if (service instanceof IndicationListener) {
			theLogger.log(Level.FINE, "Removing service: " + IndicationListener.class.getName());
			cimListenerService= null;
		}

		// Runs for every removed reference, whatever its type.
		bundleContext.ungetService(servRef);
	}

	/* **************************************************************************************
	 *
	 * METHODS TO RETRIEVE VARIOUS NEEDED SERVICES
	 *
	 * *************************************************************************************/


	public static IPersistenceService getPersistenceService() {
		return persistService;
	}
	public static ICTS getCTSService() {
		return ctsService;
	}
	public static SocketConfigService getSocketConfigService() {
		return socketService;
	}
	public static IManageableElementService getMEService() {
		return meService;
	}
	public static IUserAgent getUserAgentService() {
		return userAgentService;
	}
	public static ResourceCachingService getResourceCachingService() {
		return resourceCachingService;
	}
	public static IEventRouterService getEventService() {
		return eventService;
	}
	
	public static IndicationListener getCIMListenerService()
	{
		return cimListenerService;
	}
	public static IDiscoveryService getDiscoveryService() {
		return discoveryService;
	}
	public static ConfigurationAdmin getConfigAdmin() {
		return configAdmin;
	}

	/**
	 * Turns the key and value into bytes with the platform default charset and runs them through
	 * the cipher into a buffer the size of the input. Any exception is printed and the method
	 * returns the empty string it starts with.
	 */
	public String decrypt(String value, String key)
	{
		// This will decode a given string using supplied key
    	String retString="";
		try
		{
			byte[] keybytes = key.getBytes();
			byte[] input = value.getBytes();
			byte[] ouput = new byte[input.length];

			int inputLength = input.length;
			int length = 0;
			SecretKeySpec sKey = new SecretKeySpec(keybytes, "3DES");

			Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
			cipher.init(Cipher.DECRYPT_MODE, sKey);
			length = cipher.update(input, 0, inputLength, ouput, 0);
			// doFinal writes after the bytes update produced, so length ends up as the total count
			// of decrypted bytes.
			length += cipher.doFinal(ouput, length);
			retString = new String(ouput);
			theLogger.finest("Decrypted bytes: " + length);

		}catch(Exception  e)
		{
			System.out.println(e);
		}
		return retString;

	}

    /**
     * Returns true, meaning the request is allowed, unless it targets a service whose secure flag
     * is "true" and arrives on some port other than the client async port.
     */
    private class CasClientWebServiceSecurityChecker implements WebServiceSecurityChecker {
		public boolean handleSecurity(HttpServletRequest request, HttpServletResponse response) {
			boolean result = false;
			// Port 20000 is the default. The system property can override it, and an unparsable
			// value is logged while the default stays in force.
			int casClientAsyncPort = 20000;
			String asyncPortProp = System.getProperty("com.ibm.usmi.client.cas.asyncClientPort");
			if (asyncPortProp != null) {
				try {
					casClientAsyncPort = Integer.parseInt(asyncPortProp.trim());
				} catch (NumberFormatException nfe) {
					theLogger.log(Level.WARNING, "exception:", nfe);
				}
			}

			// Example: a request to "/ws/pid/" followed by the ICasClient interface name on local
			// port 9080 finds a service with the flag set. Since 9080 is not 20000, the result
			// stays false.
			ServiceReference ref = ConnectorUtils.getServiceFromURI(bundleContext, request.getRequestURI());
			if (ref == null) {
				result = true;
			} else if (!Boolean.TRUE.toString().equals(ref.getProperty(SECURE_SERVICE))) {
				result = true;
			} else if (request.getLocalPort() == casClientAsyncPort) {
				result = true;
			}
			return result;
		}
	}

	/**
	 * Maps a request URI to a registered service, either by persistent ID ("/ws/pid/…") or by
	 * framework service ID ("/ws/sid/…").
	 */
	private static class ConnectorUtils {
		private static final String PREFIX = "/ws/";
		private static final String PID_PREFIX = PREFIX + "pid/";
		/**
		 * "/ws/pid/" is 8 characters, so for "/ws/pid/abc" the substring taken is "abc".
		 * SID_PREFIX_LEN is 8 as well.
		 */
		private static final int PID_PREFIX_LEN = PID_PREFIX.length();

		private static final String SID_PREFIX = PREFIX + "sid/";
		private static final int SID_PREFIX_LEN = SID_PREFIX.length();

		public static ServiceReference getServiceFromURI(BundleContext context, String requestURI) {
			if (requestURI == null) {
				// A null URI is rejected. A URI outside "/ws/", or under "/ws/" with neither
				// sub-prefix, yields null, which the checker treats as allowed.
				throw new IllegalArgumentException("Request URI can not be null");
			}
			if (!requestURI.startsWith(PREFIX)) {
				return null;
			}
			ServiceReference[] refs = null;
			try {
				if (requestURI.startsWith(PID_PREFIX)) {
					String pid = requestURI.substring(PID_PREFIX_LEN);
					// A null class name matches services of any interface, so only the filter
					// chooses the service.
					refs = context.getServiceReferences((String) null, "(service.pid=" + escapeFilterValue(pid) + ")");
				} else if (requestURI.startsWith(SID_PREFIX)) {
					String sid = requestURI.substring(SID_PREFIX_LEN);
					refs = context.getServiceReferences((String) null, "(service.id=" + escapeFilterValue(sid) + ")");
				}
			} catch (InvalidSyntaxException e) {
			}
			// getServiceReferences returns null when nothing matches, and a bad filter leaves refs
			// null through the empty catch. When several services match, the first one returned is
			// used.
			return (refs != null) ? refs[0] : null;
		}

		// Escape characters that have a special meaning in an LDAP filter value
		private static String escapeFilterValue(String value) {
			// Each backslash, asterisk or parenthesis gets a backslash before it, so "a(b*"
			// becomes "a\(b\*". Any other character is copied as it is.
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < value.length(); i++) {
				char c = value.charAt(i);
				if (c == '\\' || c == '*' || c == '(' || c == ')') {
					sb.append('\\');
				}
				sb.append(c);
			}
			return sb.toString();
		}
	}

}
