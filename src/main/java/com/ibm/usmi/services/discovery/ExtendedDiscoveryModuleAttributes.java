package com.ibm.usmi.services.discovery;

import com.ibm.director.ffdc.util.FfdcLogger;
import com.ibm.sysmgmt.resource.collection.ResourceCollectionCriteria;
import com.ibm.sysmgmt.resource.collection.ResourceCollectionException;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Adds selected collection criteria and a set of configurations, keyed by configuration ID, to the
 * superclass module attributes.
 */
public class ExtendedDiscoveryModuleAttributes extends DiscoveryModuleAttributes {

    /** Copyright notice. */
    public static final String                 COPYRIGHT             = "\n\nLicensed Materials - Property of IBM\n\n" + //
                                                                             "(C) Copyright IBM Corp. 2007, 2010 All Rights Reserved.\n\n" + //
                                                                             "US Government Users Restricted Rights - Use, duplication or\n" + //
                                                                             "disclosure restricted by GSA ADP Schedule Contract with\n" + //
                                                                             "IBM Corp.\n\n\n";
    private ResourceCollectionCriteria selectedCriteria;
    /**
     * This is a Hashtable keyed by configuration ID. Hashtable rejects null keys, so a
     * configuration with a null ID throws NullPointerException when it is added.
     */
    private Hashtable                  configurations        = new Hashtable();

    private static final String        CLASSNAME             = ExtendedDiscoveryModuleAttributes.class.getName();

    static Logger                      logger                = Logger.getLogger("com.ibm.usmi.services.discovery");

    /**
     * Constructor for the ExtendedDiscoveryModuleAttributes class
     * 
     * The method parameter <i>id</i> specifies the module identifier for which
     * attributes will be set. All module identifiers valid with the ExtendedDiscoveryService
     * are obtained through the
     * {@link IExtendedDiscoveryService#getExtendedDiscoveryModules(String[])}
     * method. @ibm-api
     * 
     * @param id
     *            module identifier
     */
    public ExtendedDiscoveryModuleAttributes(String id) {

        super(id);
    }

    /**
     * Constructor for the ExtendedDiscoveryModuleAttributes class
     * 
     * The method parameter <i>id</i> specifies the module identifier for which
     * attributes will be set. All module identifiers valid with the ExtendedDiscoveryService
     * are obtained through the
     * {@link IExtendedDiscoveryService#getExtendedDiscoveryModules(String[])}
     * method. @ibm-api
     * 
     * The <i>selectedCriteria</i> parameter is the resource collection criteria
     * that will be used during data collection.
     * 
     * @param id
     *            module identifier
     * @param selectedCriteria
     */
    public ExtendedDiscoveryModuleAttributes(String id, ResourceCollectionCriteria selectedCriteria) {

        super(id);

        this.selectedCriteria = selectedCriteria;
    }

    /**
     * Adds information about this discovery configuration (such as usernames,
     * passwords, IP address, and whether the credentials are embedded or stored
     * in the key properties).
     * 
     * @param config
     *            - the discovery configuration information.
     * 
     * @see #setConfigurations
     * @see #getConfiguration
     * @see #getConfigurations
     */
    public void addConfiguration(ExtendedDiscoveryModuleConfiguration config) {
        // A null config is ignored silently, and adding a second config with the same ID replaces
        // the first one.
        if (config != null)
            configurations.put(config.getConfigurationID(), config);
    }

    /**
     * Replaces the existing resource criteria configurations for a given type
     * of resource with the specified configurations.
     * 
     * @param configs
     *            - an array of discovery configurations.
     * 
     * @see #addConfiguration
     * @see #getConfiguration
     * @see #getConfigurations
     */
    public void setConfigurations(ExtendedDiscoveryModuleConfiguration[] configs) {
        // Existing configurations are dropped first, so a null array leaves the map empty. Null
        // elements are skipped by addConfiguration.
        configurations.clear();
        for (int i = 0; (configs != null) && (i < configs.length); i++) {
            this.addConfiguration(configs[i]);
        }
    }

    /**
     * Set the resource collection criteria that will be used during data
     * collection.
     * 
     * @param selectedCriteria
     */
    public void setSelectedCriteria(ResourceCollectionCriteria selectedCriteria) {
        this.selectedCriteria = selectedCriteria;
    }

    /**
     * Returns information about a specified discovery configuration, including
     * usernames, passwords, IP addresses, and whether the credentials are
     * embedded or stored in the key properties.
     * 
     * @param id
     *            - the ID of the configuration.
     * 
     * @return ExtendedDiscoveryModuleConfiguration - the discovery configuration
     *         information.
     * @see #addConfiguration
     * @see #setConfigurations
     * @see #getConfigurations
     */
    public ExtendedDiscoveryModuleConfiguration getConfiguration(String id) {
        // Hashtable.get throws NullPointerException for a null id. It returns null if the ID is
        // not present.
        return (ExtendedDiscoveryModuleConfiguration) configurations.get(id);
    }

    /**
     * Returns the discovery configurations for this discovery manager.
     * 
     * @return ExtendedDiscoveryModuleConfiguration[] - an array of discovery
     *         configurations.
     * @see #addConfiguration
     * @see #setConfigurations
     * @see #getConfiguration
     */
    public ExtendedDiscoveryModuleConfiguration[] getConfigurations() {

        int i = 0;
        // The enumeration order is the Hashtable's order, not the order the configurations were
        // added.
        ExtendedDiscoveryModuleConfiguration[] temp = new ExtendedDiscoveryModuleConfiguration[configurations.size()];
        Enumeration elems = configurations.elements();
        while (elems.hasMoreElements()) {
            temp[i] = (ExtendedDiscoveryModuleConfiguration) elems.nextElement();
            i++;
        }
        return temp;
    }

    /**
     * Returns the resource collection criteria that will be used for this data
     * collection.
     * 
     * 
     * @return {@link ResourceCollectionCriteria}
     */
    public ResourceCollectionCriteria getSelectedCriteria() {
        return selectedCriteria;
    }

    /**
     * Creates and returns a copy of this module attribute, which includes the
     * attributes copied by the superclass, the selected criteria and the
     * configuration information.
     * 
     * @return ExtendedDiscoveryModuleAttributes - a copy of this module attribute.
     */
    @Override
    public ExtendedDiscoveryModuleAttributes deepCopy() {
        final String METHOD = "deepCopy";
        ExtendedDiscoveryModuleAttributes copy;

        if (logger.isLoggable(Level.FINER)) {
            logger.entering(CLASSNAME, METHOD);
        }
        try {
            // The superclass copy is cast to this class, so the superclass deepCopy must return an
            // instance of the runtime class.
            copy = (ExtendedDiscoveryModuleAttributes) super.deepCopy();
            copy.configurations = new Hashtable();

            if (selectedCriteria != null) {
                // The copy is given a deep copy of the criteria only when criteria exist.
                // Otherwise it keeps whatever the superclass copy carried.
                copy.setSelectedCriteria((ResourceCollectionCriteria) selectedCriteria.deepCopy());
            }
            ExtendedDiscoveryModuleConfiguration[] configs = this.getConfigurations();
            if (configs != null) {
                for (int i = 0; i < configs.length; i++) {
                    // Each configuration's deepCopy can return null on failure. Passing null to
                    // addConfiguration is ignored, so that configuration is then missing from the
                    // copy.
                    copy.addConfiguration(configs[i].deepCopy());
                }
            }
            if (logger.isLoggable(Level.FINER)) {
                logger.exiting(CLASSNAME, METHOD);
            }
        } catch (ResourceCollectionException e) {
            FfdcLogger.logp(e, this, CLASSNAME, METHOD, 154,
                            new Object[] { "Failed to copy ExtendedDiscoveryModuleAttributes." });
            logger.log(Level.SEVERE, "ExtendedDiscoveryModuleAttributes caused an exception attempting to copy", e);
            // On failure the caller receives null, not a partially filled copy.
            copy = null;

            if (logger.isLoggable(Level.FINER)) {
                logger.exiting(CLASSNAME, METHOD);
            }

        }
        return copy;
    }

    /**
     * Returns a string containing this module attribute definition, which
     * includes the text of the superclass followed by:
     * <ul>
     * <li>Selected collection criteria - &quot;Selected Criteria&quot;
     * <li>Configuration information - &quot;Configuration Info&quot;
     * </ul>
     * 
     * @return String - a string containing this module attribute definition.
     */
    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer();

        buffer.append(super.toString());
        if (selectedCriteria != null) {
            buffer.append("\n\tSelected Criteria:");
            buffer.append(selectedCriteria.toString());
        }
        ExtendedDiscoveryModuleConfiguration[] configs = this.getConfigurations();
        for (int i = 0; (configs != null) && (i < configs.length); i++) {
            buffer.append("\n\tConfiguration Info: " + configs[i].toString());
        }

        return buffer.toString();
    }

}
