package com.ibm.usmi.server.security.cts.persistence.dcm;

import com.ibm.sysmgmt.utils.Copyright;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

/**
 * Activator of the plugin(bundle); keeps the shared instance and the bundle context.
 */
@Copyright("\n\nLicensed Materials - Property of Acme Systems\n\n(C) Copyright Acme Systems Inc. 1999, 2010 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nAcme Systems Inc.\n\n\n")
public class Activator extends Plugin {
    /** The unique ID of this plugin */
    public static final String PLUGIN_ID = "ctspersistence"; //$NON-NLS-1$

    // The shared instance
    private static Activator plugin;

    /**
     * Holds the context only between start and stop; it is null before start and after stop.
     */
    private static BundleContext bundleContext;

    /**
     * The constructor
     */
    public Activator() {
        // The framework constructs the activator; the static keeps the latest instance, and a new
        // one replaces an older one.
        plugin = this;
    }

    /*
     * (non-Javadoc)
     * @see
     * org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext
     * )
     */
    @Override
    public void start(BundleContext context) throws Exception {
        // Set before super.start so code run during Plugin start already sees a non-null context
        // through getBundleContext.
        bundleContext = context;
        super.start(context);
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
     */
    @Override
    public void stop(BundleContext context) throws Exception {
        // Both statics are cleared on stop, so getDefault and getBundleContext return null until a
        // new instance is constructed and started again.
        plugin = null;
        bundleContext = null;
        super.stop(context);
    }

    /**
     * Returns the <code>Activator</code> singleton.
     * 
     * @return the <code>Activator</code> singleton, or <code>null</code>
     *         after the plugin has been stopped.
     */
    public static Activator getDefault() {
        return plugin;
    }

    /**
     * Returns the plugin bundle context. May return <code>null</code>
     * 
     * @return Returns the bundle context.
     */
    public static BundleContext getBundleContext() {
        return bundleContext;
    }
}
