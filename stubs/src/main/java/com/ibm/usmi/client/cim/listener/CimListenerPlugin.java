/*
 * Stand-in for the server's CIM indication listener host: on start it builds the
 * ICimListenerExtension extensions from the registry and tracks the resource store; each
 * indication that arrives at a listener URL ("/UUID=<id>" or "/UID=<id>") is handed to the
 * extensions with the id from the URL: one that ignores it drops it, otherwise the first object
 * id an extension names is kept for the indication and given back.
 */
package com.ibm.usmi.client.cim.listener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.cim.CIMInstance;
import javax.wbem.listener.IndicationListener;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;
import org.osgi.util.tracker.ServiceTracker;

import com.ibm.sysmgmt.resource.caching.ResourceCachingService;

public class CimListenerPlugin extends Plugin implements IndicationListener {

    public static final String EXTENSION_POINT = "com.ibm.usmi.client.cim.listener.extension";

    private static final Logger logger = Logger.getLogger("com.ibm.usmi.client.cim");

    private static ServiceTracker<ResourceCachingService, ResourceCachingService> resourceCachingTracker;

    private final List<ICimListenerExtension> extensions = new ArrayList<ICimListenerExtension>();
    private final Map<CIMInstance, Long> oids = new WeakHashMap<CIMInstance, Long>();

    @Override
    public void start(BundleContext context) throws Exception {
        super.start(context);
        resourceCachingTracker = new ServiceTracker<ResourceCachingService, ResourceCachingService>(context,
            ResourceCachingService.class, null);
        resourceCachingTracker.open();
        for (IConfigurationElement element : Platform.getExtensionRegistry().getConfigurationElementsFor(EXTENSION_POINT)) {
            try {
                extensions.add((ICimListenerExtension) element.createExecutableExtension("class"));
            } catch (CoreException e) {
                logger.log(Level.SEVERE, "Cannot build CIM listener extension " + element.getAttribute("class"), e);
            }
        }
    }

    @Override
    public void stop(BundleContext context) throws Exception {
        resourceCachingTracker.close();
        extensions.clear();
        super.stop(context);
    }

    public static ResourceCachingService getResourceCachingService() {
        return resourceCachingTracker == null ? null : resourceCachingTracker.getService();
    }

    public void indicationOccured(String url, CIMInstance indication) {
        String uid = url == null || url.indexOf('=') < 0 ? null : url.substring(url.lastIndexOf('=') + 1);
        long oid = -1;
        for (ICimListenerExtension extension : extensions) {
            if (extension.isIgnored(indication, url)) {
                return;
            }
            if (oid == -1) {
                oid = extension.getOid(indication, url, uid);
            }
        }
        synchronized (oids) {
            oids.put(indication, oid);
        }
    }

    /** The endpoint object id found for an indication that was handled, -1 if none was; null if it was dropped. */
    public Long getOid(CIMInstance indication) {
        synchronized (oids) {
            return oids.get(indication);
        }
    }
}
