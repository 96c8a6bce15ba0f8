package com.ibm.usmi.systems.accesspoint.ssh;

import com.ibm.usmi.client.remotesession.IRemoteSessionService;
import com.ibm.usmi.server.security.cts.services.ICTS;

import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.osgi.util.tracker.ServiceTracker;
import org.osgi.util.tracker.ServiceTrackerCustomizer;

/**
 * The plugin tracks ICTS and IRemoteSessionService and exposes the current instances through
 * static getters that return null while either is absent.
 */
public class SSHAccessPointPlugin extends Plugin implements
		ServiceTrackerCustomizer {
	// The shared instance.
	private static SSHAccessPointPlugin plugin;

	private static BundleContext context;
	
	//	Resource bundle.
	private ResourceBundle resourceBundle;
	
	private ServiceTracker remoteTracker = null;
	private static IRemoteSessionService remoteService = null;
	private ServiceTracker ctsTracker = null;
	private static ICTS ctsService = null;
	
	private Logger logger = Logger.getLogger("com.ibm.usmi.systems");;
	
	/**
	 * The constructor.
	 * </br>
	 */
	public SSHAccessPointPlugin() {
		super();
		plugin = this;
		try {
			resourceBundle = ResourceBundle.getBundle("com.ibm.usmi.systems.accesspoint.ssh.SSHAccessPointPluginResources");
		} catch (MissingResourceException x) {
			resourceBundle = null;
		}
	}

	/**
	 * Starts up the plugin and opens the service trackers
	 * </p>
	 * @param context 
	 * @see org.eclipse.core.runtime.Plugin#start
	 */
	public void start(BundleContext context) throws Exception 
	{
		super.start(context);
		
		// Stored statically because the tracker callbacks reach the context through this field,
		// not through a parameter.
		SSHAccessPointPlugin.context = context;
		
		// Each tracker is opened with this plugin as customizer, so addingService may run during
		// open for services already registered.
		this.ctsTracker = new ServiceTracker(context, ICTS.class.getName(), this);
		ctsTracker.open();
		this.remoteTracker = new ServiceTracker(context, IRemoteSessionService.class.getName(), this);
		remoteTracker.open();
	}
	
	 public void stop(BundleContext context) throws Exception {
		    //Bundle is stopped
		    super.stop(context);
		    ctsTracker.close();
		    remoteTracker.close();
		  }
	
	/**
	 * Returns the shared instance of the plugin.
	 */
	public static SSHAccessPointPlugin getDefault() {
		return plugin;
	}
	
	/**
	 * Returns the string from the plugin's resource bundle,
	 * or 'key' if not found.
	 */
	public static String getResourceString(String key) {
		ResourceBundle bundle = 
			SSHAccessPointPlugin.getDefault().getResourceBundle();
		try {
			// A missing bundle or key yields the key itself, so callers always get a non-null
			// string for a non-null key.
			return (bundle != null) ? bundle.getString(key) : key;
		} catch (MissingResourceException e) {
			return key;
		}
	}

	/**
	 * Returns the plugin's resource bundle, or null if it could not be loaded.
	 */
	public ResourceBundle getResourceBundle() {
		return resourceBundle;
	}
	
	public Object addingService(ServiceReference servRef) 
	{
		// Uses the bundle context saved in start, so trackers must only open after that
		// assignment; a call before start would hit a null context.
		Object service = context.getService(servRef);
		// Both trackers share this customizer, so the service object's type decides which static
		// field is filled. Returning null tells the tracker not to track the reference.
		if (service instanceof ICTS)
		{
			logger.log(Level.FINE, "Adding service: " + ICTS.class.getName());
			ctsService = ((ICTS) service);
			return ctsService;
		}
		else if (service instanceof IRemoteSessionService)
		{
			logger.log(Level.FINE, "Adding service: " + IRemoteSessionService.class.getName());
			remoteService = (IRemoteSessionService) service;
			return remoteService;
		}
		else
		{
			return null;
		}
	}

	public void modifiedService(ServiceReference reference, Object service) 
	{
		
	}
	
	public void removedService(ServiceReference reference, Object service) 
	{
		// Clears only the field matching the departing service's type, so the other tracked
		// service stays available.
		if (service instanceof ICTS)
		{
			logger.log(Level.FINE, "Removing service: " + ICTS.class.getName());
			ctsService = null;
		}
		else if (service instanceof IRemoteSessionService)
		{
			logger.log(Level.FINE, "Removing service: " + IRemoteSessionService.class.getName());
			remoteService = null;
		}
		// Releases the reference taken by getService in addingService, keeping the bundle's use
		// count balanced.
		context.ungetService(reference);
	}
	
	/**
	 * Returns the tracked CTS service, or null if none is available.
	 */
	public static ICTS getCTSService()
	{
		return ctsService;
	}
	
	/**
	 * Returns the tracked remote session service, or null if none is available.
	 */
	public static IRemoteSessionService getRemoteClientService()
	{
		return remoteService;
	} 
}
