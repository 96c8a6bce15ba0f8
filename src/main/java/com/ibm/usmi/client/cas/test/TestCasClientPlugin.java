package com.ibm.usmi.client.cas.test;

import com.ibm.usmi.client.cas.ICasClient;
import com.ibm.usmi.client.cas.remoteaccess.IRemoteSessionService;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;
import org.osgi.util.tracker.ServiceTracker;

/**
 * The test CLI's plug-in: it tracks the CAS client and the remote-session service that the CLI
 * commands use.
 */
public class TestCasClientPlugin extends Plugin {

	/** How long a command waits for a service that is not registered yet, in milliseconds. */
	private static final long WAIT = 30000;

	/**
	 * Static so CLI commands can reach them without a plug-in instance. They are null until
	 * start() runs, so the getters only work while the bundle is started.
	 */
	private static ServiceTracker<ICasClient, ICasClient> casTracker;
	private static ServiceTracker<IRemoteSessionService, IRemoteSessionService> remoteTracker;

	public void start(BundleContext context) throws Exception {
		super.start(context);
		casTracker = new ServiceTracker<ICasClient, ICasClient>(context, ICasClient.class, null);
		casTracker.open();
		remoteTracker = new ServiceTracker<IRemoteSessionService, IRemoteSessionService>(context, IRemoteSessionService.class, null);
		remoteTracker.open();
	}

	public void stop(BundleContext context) throws Exception {
		casTracker.close();
		remoteTracker.close();
		super.stop(context);
	}

	/**
	 * The CAS client, waiting for it to be registered; null if it is not.
	 */
	public static ICasClient getCasClient() throws InterruptedException {
		// Blocks the calling thread for up to WAIT (30 s) and returns null if no service appeared
		// in that time.
		return casTracker.waitForService(WAIT);
	}

	/**
	 * The remote-session service, waiting for it to be registered; null if it is not.
	 */
	public static IRemoteSessionService getRemoteService() throws InterruptedException {
		return remoteTracker.waitForService(WAIT);
	}
}
