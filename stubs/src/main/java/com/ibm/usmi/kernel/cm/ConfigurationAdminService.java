/*
 * Stand-in for the OSGi configuration admin: registered for the parts that wait for it, which do
 * not call it; it holds no configurations, so listing them answers null (the framework's log
 * service asks), and each other member throws UnsupportedOperationException.
 */
package com.ibm.usmi.kernel.cm;

import org.osgi.service.cm.Configuration;
import org.osgi.service.cm.ConfigurationAdmin;

public class ConfigurationAdminService implements ConfigurationAdmin {

    /**
     * Creating and getting configurations throw here, whereas the OSGi admin makes a new
     * configuration when none exists.
     */
    public Configuration createFactoryConfiguration(String factoryPid) { throw new UnsupportedOperationException(); }
    public Configuration createFactoryConfiguration(String factoryPid, String location) { throw new UnsupportedOperationException(); }
    public Configuration getConfiguration(String pid, String location) { throw new UnsupportedOperationException(); }
    public Configuration getConfiguration(String pid) { throw new UnsupportedOperationException(); }
    public Configuration getFactoryConfiguration(String factoryPid, String name, String location) { throw new UnsupportedOperationException(); }
    public Configuration getFactoryConfiguration(String factoryPid, String name) { throw new UnsupportedOperationException(); }
    public Configuration[] listConfigurations(String filter) { return null; }
}
