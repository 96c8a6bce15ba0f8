package com.ibm.usmi.client.cas.remoteaccess.remoteaccessimpl;

import com.ibm.usmi.client.cas.ICasClient;
import com.ibm.usmi.client.cas.remoteaccess.IRemoteSessionService;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;
import org.osgi.util.tracker.ServiceTracker;

/**
 * The remote-session plug-in: it tracks the CAS client, through which RemoteSessionImpl reaches
 * the agents, and registers RemoteSessionImpl as the CAS remote-session service.
 */
public class RemoteSessionPlugin extends Plugin {

	private static ServiceTracker<ICasClient, ICasClient> casTracker;

	public void start(BundleContext context) throws Exception {
		super.start(context);
		// casTracker is set and opened before RemoteSessionImpl is registered, so a caller
		// reaching the service finds the tracker in place for getCasClient.
		casTracker = new ServiceTracker<ICasClient, ICasClient>(context, ICasClient.class, null);
		casTracker.open();
		context.registerService(IRemoteSessionService.class, new RemoteSessionImpl(), null);
	}

	public void stop(BundleContext context) throws Exception {
		// After close the tracker holds no service, so getCasClient returns null.
		casTracker.close();
		super.stop(context);
	}

	/**
	 * The CAS client; null while none is registered.
	 */
	public static ICasClient getCasClient() {
		return casTracker.getService();
	}
}
