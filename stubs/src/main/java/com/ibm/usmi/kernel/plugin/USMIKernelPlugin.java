/*
 * Stand-in for the server kernel's plug-in: started by Server, it keeps the framework's bundle
 * context for the kernel's parts to find services with.
 */
package com.ibm.usmi.kernel.plugin;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class USMIKernelPlugin implements BundleActivator {

    private static volatile BundleContext context;

    public static BundleContext getBundleContext() {
        return context;
    }

    public void start(BundleContext bundleContext) {
        context = bundleContext;
    }

    public void stop(BundleContext bundleContext) {
        context = null;
    }
}
