package com.ibm.usmi.services.discovery;

import com.ibm.director.ffdc.util.FfdcLogger;
import com.ibm.sysmgmt.resource.collection.Property;
import com.ibm.sysmgmt.resource.collection.ResourceCollectionException;
import com.ibm.sysmgmt.resource.collection.Utilities;

import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Contains the configuration parameters for a particular run of a given discovery module. Defines or limits the runtime configuration of an discovery module.
 * Each <i>configuration</i> contains the necessary settings to affect the behavior of discovery and/or access target system(s).
 * An example of a configuration is providing userid/password parameters for access to a managed element that requires
 * out-of-band access.
 */
public class ExtendedDiscoveryModuleConfiguration {
	
    /** Copyright notice. */
    public static final String COPYRIGHT = "\n\nLicensed Materials - Property of IBM\n\n" //$NON-NLS-1$
                                                       + "(C) Copyright IBM Corp. 2007, 2010 All Rights Reserved.\n\n" //$NON-NLS-1$
                                                       + "US Government Users Restricted Rights - Use, duplication or\n" //$NON-NLS-1$
                                                       + "disclosure restricted by GSA ADP Schedule Contract with\n" //$NON-NLS-1$
                                                       + "IBM Corp.\n\n\n"; //$NON-NLS-1$

    /**
     * This field is used as the key in ExtendedDiscoveryModuleAttributes, so changing it after the
     * configuration has been added leaves it stored under the old key.
     */
    String configurationID;
    boolean runsAsDefault;

    /** Properties of this protocol. */
    protected Map            properties                  = Utilities.createMapInstance();

    /** types of resource I would like to have discoverable from the resource types that this module can discover.. */
    private String[]         discoverableResourceTypes;

    private static final String CLASSNAME = ExtendedDiscoveryModuleConfiguration.class.getName();

	static Logger logger = Logger.getLogger("com.ibm.usmi.services.discovery"); //$NON-NLS-1$

    /**
     * Constructor.
     * 
     * @param configurationID The identifier of this particular configuration
     */
    public ExtendedDiscoveryModuleConfiguration(String configurationID) {
        this.configurationID = configurationID;
        runsAsDefault = false;
    }

    /**
     * Set whether this discovery configuration should be the default when running this module. When true, then the default settings will be used, overriding any
     * settings that are passed/specified. When false, values must be provided for required configuration properties.
     * 
     * @see #getRunsAsDefault
     */
    public void setRunsAsDefault(boolean runsAsDefault) {
        this.runsAsDefault = runsAsDefault;
    }

    /**
     * Returns whether this discovery configuration is the default when running this module. When true, then the default settings will be used, overriding any
     * settings that are passed/specified. When false, values must be provided for required configuration properties.
     * 
     * @return boolean - whether this configuration is the default.
     * 
     * @see #setRunsAsDefault
     */
    public boolean getRunsAsDefault() {
        return this.runsAsDefault;
    }
    

    /**
     * get the types of resource I would like to have discoverable from the resource types that this module can discover.
     * zero length means everything.
     * @return the types of resource I would like to have discoverable from the resource types that this module can discover.
     */
    public String[] getDiscoverableResourceTypes(){
    	
    	// The internal array is returned without copying, so a caller's changes to it alter this
    	// configuration. It may be null when never set.
    	return discoverableResourceTypes;
    }
    
    /**
     * Set the types of resource I would like to have discoverable from the resource types that this module can discover.
     * zero length means everything.
     * @param discoverableResourceTypes the types of resource I would like to have discoverable from the resource types that this module can discover.
     */
    public void setDiscoverableResourceTypes(String[] discoverableResourceTypes){
    	
    	// The caller's array is stored by reference, not copied.
    	this.discoverableResourceTypes = discoverableResourceTypes;
    }

    
    /**
     * Sets the ID of this discovery configuration.
     * 
     * @param configurationID - the ID of this configuration.
     * 
     * @see #getConfigurationID
     */
    public void setConfigurationID(String configurationID) {
        this.configurationID = configurationID;
    }

    /**
     * Returns the ID of this discovery configuration.
     * 
     * @return String - the ID of this configuration.
     * 
     * @see #setConfigurationID
     */
    public String getConfigurationID() {
        return this.configurationID;
    }

    /**
     * Adds the specified property to this configuration, keyed by its upper-cased name. For details on accessing property values, see the {@link #getProperty(String)}
     * method.
     * 
     * @param property  the property
     * @see #setProperties
     * @see #getProperty
     * @see #getProperties
     */
    public void addProperty(Property property) {
        // Names that differ only by case overwrite each other. A null property or a null name
        // throws NullPointerException.
        this.properties.put(property.getName().toUpperCase(), property);
    }

    /**
     * Replaces the current set of specified property values that exist for this particular configuration with the given properties.
     * @param properties
     *            an array of property values.
     * 
     * @see #addProperty
     * @see #getProperty
     * @see #getProperties
     */
    public void setProperties(Property properties[]) {
        // The map is cleared before the loop, so a null or empty array leaves this configuration
        // with no properties.
        this.properties.clear();
        for (int i = 0; (properties != null) && (i < properties.length); i++) {
            this.addProperty(properties[i]);
    	}
    }

    /**
     * Returns the property for the specified property name.
     * @param name the property name.
     * @return Property
     * @see #addProperty
     * @see #setProperties
     * @see #getProperties
     */
    public Property getProperty(String name) {
        // The name is upper-cased to match the keys that addProperty stores. A null name throws
        // NullPointerException.
        return (Property)this.properties.get(name.toUpperCase());
    }

    /**
     * Returns all property values that exist for this particular configuration.
     * @return Property[]
     * @see #addProperty
     * @see #setProperties
     * @see #getProperty
     */
    public Property[] getProperties() {
        int count = 0;
        Property[] propertyList = new Property[properties.size()];
        Iterator iterator = properties.entrySet().iterator();
        while (iterator.hasNext()) {
            // The array follows the map's iteration order, not the order the properties were
            // added.
            propertyList[count++] = (Property) ((Map.Entry) iterator.next()).getValue();
        }
        return propertyList;
    }
    
    /**
     * Creates and returns a copy of this discovery configuration, which includes: ID, properties, runAsDefault status
     * and discoverable resource types.
     * 
     * @return ExtendedDiscoveryModuleConfiguration - a copy of this discovery configuration.
     */
    public ExtendedDiscoveryModuleConfiguration deepCopy() {
    	
    	final String METHOD = "deepCopy"; //$NON-NLS-1$

		ExtendedDiscoveryModuleConfiguration copy;
    	
    	if (logger.isLoggable(Level.FINER))
			logger.entering(CLASSNAME, METHOD);
    	
        try {
        	
        	// A fresh instance is created rather than cloned, so the copy does not share the
        	// properties map with this one.
        	copy = new ExtendedDiscoveryModuleConfiguration(configurationID);
        	
            copy.setRunsAsDefault(runsAsDefault);
            Property[] props = this.getProperties();
            if (props != null) {
                for (int i = 0; i < props.length; i++) {
                    copy.addProperty((Property) props[i].deepCopy());
                }
            }

            // A null array stays null in the copy rather than becoming empty, which keeps the
            // "zero length means everything" case separate from the not-set case.
            if (discoverableResourceTypes != null) {
                String copytypes[] = new String[discoverableResourceTypes.length];

                for (int i = 0; i < discoverableResourceTypes.length; i++) {
                    // new String creates a distinct String object. Strings are immutable, so this
                    // only changes object identity, not behaviour.
                    copytypes[i] = new String(discoverableResourceTypes[i]);
                }
                copy.setDiscoverableResourceTypes(copytypes);
            }

	    	if (logger.isLoggable(Level.FINER))
				logger.exiting(CLASSNAME, METHOD);

        } catch (ResourceCollectionException e) {
	        
	    	FfdcLogger.logp(e, this, CLASSNAME, METHOD, 182, new Object[] {
		        "Failed to copy ExtendedDiscoveryModuleConfiguration." //$NON-NLS-1$
	        });
	
	    	logger.log(Level.SEVERE, 
	    	    	   "ExtendedDiscoveryModuleConfiguration caused an exception attempting to copy", //$NON-NLS-1$
	    	    	   e);
	    	
	    	if (logger.isLoggable(Level.FINER))
		    	logger.exiting(CLASSNAME, METHOD);
	    	
        	// On failure the caller receives null, not a partially filled copy.
        	copy = null;
		}
        return copy;
    }
    
    /**
     * Returns a string containing this configuration, which includes:
     * <ul>
     * <li>Configuration ID - &quot;Configuration Id&quot;
     * <li>Default status - &quot;RunAsDefault&quot;
     * <li>Properties - &quot;Config Property&quot;
     * <li>Discoverable resource types - &quot;Discoverable Resource Type&quot;
     * </ul>
     * 
     * @return String - a string containing this configuration.
     */
    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer();

        // There is no separator before "RunAsDefault", so the two fields run together on one line,
        // e.g. "Configuration Id: c1RunAsDefault: false".
        buffer.append("Configuration Id: " + this.configurationID); //$NON-NLS-1$

        buffer.append("RunAsDefault: " + this.runsAsDefault); //$NON-NLS-1$
        Property[] props = this.getProperties();
        for (int j = 0; (props != null) && (j < props.length); j++) {
            buffer.append("\n\t\tConfig Property: " + props[j].toString()); //$NON-NLS-1$
        }

        for (int i = 0; (discoverableResourceTypes != null) && (i < discoverableResourceTypes.length); i++) {
            buffer.append("\n\t Discoverable Resource Type: " + discoverableResourceTypes[i]); //$NON-NLS-1$
        }

        return buffer.toString();
    }
    
}
