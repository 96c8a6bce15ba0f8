/*
 * Stand-in for the management server's local system service: this system's end point is the
 * resource store's OperatingSystem whose Name is this machine's host name, if the store holds one.
 * The server's startup state is starting until it is told another, when it tells each startup
 * listener. What no part here calls is not supported.
 */
package com.ibm.usmi.kernel.services;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import com.ibm.sysmgmt.resource.caching.BaseResourceCachingService;
import com.ibm.sysmgmt.resource.caching.ResourceCachingException;
import com.ibm.sysmgmt.resource.collection.ResourceInstance;
import com.ibm.sysmgmt.resource.collection.ResourceListCriteria;
import com.ibm.sysmgmt.utils.GlobalizedMessage;
import com.ibm.usmi.services.localsystem.ILocalHealthService;
import com.ibm.usmi.services.localsystem.ILocalStartupListener;
import com.ibm.usmi.services.localsystem.ILocalSystemService;
import com.ibm.usmi.services.localsystem.ServerState;
import com.ibm.usmi.services.manageableendpoint.IManageableEndpoint;

/**
 * The end point and the startup state with its listeners are the parts that answer. Each remaining
 * interface method throws UnsupportedOperationException. getEndpoint queries the store on every
 * call and takes the first match. It gives null when the host name cannot be resolved, the query
 * fails or nothing matches. Listeners are called outside the lock, on a copy of the list taken
 * when the state changed.
 */
public class LocalSystemService implements ILocalSystemService {

    private final List<ILocalStartupListener> startupListeners = new ArrayList<ILocalStartupListener>();
    private ServerState state = ServerState.STATE_STARTING;

    public IManageableEndpoint getEndpoint() {
        try {
            String host = InetAddress.getLocalHost().getHostName();
            ResourceInstance[] found = BaseResourceCachingService.getInstance()
                .getResources(new ResourceListCriteria("OperatingSystem", null, "Name = '" + host + "'"));
            return found.length == 0 ? null : new ManageableElement(found[0]);
        } catch (UnknownHostException | ResourceCachingException e) {
            return null;
        }
    }

    public long getEndpointID() { throw new UnsupportedOperationException(); }
    public String getPrimaryIPAddress() { throw new UnsupportedOperationException(); }
    public List<String> getIPAddresses() { throw new UnsupportedOperationException(); }
    public List<String> getMacAddresses() { throw new UnsupportedOperationException(); }

    public synchronized void registerStartupListener(ILocalStartupListener listener) {
        startupListeners.add(listener);
    }

    public synchronized void removeStartupListener(ILocalStartupListener listener) {
        startupListeners.remove(listener);
    }

    /** The server is now in the state: each startup listener is told. */
    public void notifyStartupListener(ServerState serverState) {
        List<ILocalStartupListener> told;
        synchronized (this) {
            state = serverState;
            told = new ArrayList<ILocalStartupListener>(startupListeners);
        }
        for (ILocalStartupListener listener : told) {
            listener.serverStateChanged(serverState);
        }
    }

    public synchronized ServerState getServerStartupState() {
        return state;
    }

    public boolean isUpgrade() { throw new UnsupportedOperationException(); }
    public String getPreviousProductVersion() { throw new UnsupportedOperationException(); }
    public String getCurrentProductVersion() { throw new UnsupportedOperationException(); }
    public IManageableEndpoint getLocalServerMEP() { throw new UnsupportedOperationException(); }
    public ILocalHealthService getLocalHealthService() { throw new UnsupportedOperationException(); }
    public List<GlobalizedMessage> getRecommendations() { throw new UnsupportedOperationException(); }
    public void enableHierarchicalManagement() { throw new UnsupportedOperationException(); }
    public boolean isHierarchicalManagementEnabled() { throw new UnsupportedOperationException(); }
    public void disableHierarchicalManagement() { throw new UnsupportedOperationException(); }
    public int getAutotuningResourceUsage(int resource_type) { throw new UnsupportedOperationException(); }
}
