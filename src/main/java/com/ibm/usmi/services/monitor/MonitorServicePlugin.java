/*
 * Hooks the monitor service plug-in into the Eclipse Plugin start and stop cycle: each override
 * hands off to the base class first, then logs the transition at INFO level through one
 * package-level logger.
 */
package com.ibm.usmi.services.monitor;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle
 */
public class MonitorServicePlugin extends Plugin
{

   
	/**
	 * Passed as the source class name in each logp call; the method-name argument is left empty.
	 */
	private static String COMPONENT = "MonitorServicePlugin";
    
    private static Logger logger = Logger.getLogger("com.ibm.usmi.services.monitor");

    /*
     * (non-Javadoc)
     * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
     */
    @Override
    public void start(BundleContext context) throws Exception
    {
        // If base startup throws, the exception propagates and no starting message is logged.
        super.start(context);
        // Checking the level first skips the logp call when INFO is disabled.
        if (logger.isLoggable(Level.INFO)) {
        	logger.logp(Level.INFO, COMPONENT, "", "<==> MonitorServicePlugin.start():  Starting.");
        }
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
     */
    @Override
    public void stop(BundleContext context) throws Exception
    {
        // As in start, a failure in base stop propagates before the stopping message is written.
        super.stop(context);
        if (logger.isLoggable(Level.INFO)) {
        	logger.logp(Level.INFO, COMPONENT, "", "<==> MonitorServicePlugin.stop():  Stopping.");
        }
    }
}
