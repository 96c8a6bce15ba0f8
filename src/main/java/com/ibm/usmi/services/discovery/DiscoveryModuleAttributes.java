package com.ibm.usmi.services.discovery;

import com.ibm.director.ffdc.util.FfdcLogger;
import com.ibm.sysmgmt.resource.collection.Property;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class DiscoveryModuleAttributes implements Cloneable {

	/**
     * Constant for COPYRIGHT
     */
    public static final String COPYRIGHT = "\n\nLicensed Materials - Property of IBM\n\n" +                    //$NON-NLS-1$
    										"(C) Copyright IBM Corp. 2006, 2010 All Rights Reserved.\n\n" + //$NON-NLS-1$
    										"US Government Users Restricted Rights - Use, duplication or\n" + //$NON-NLS-1$
    										"disclosure restricted by GSA ADP Schedule Contract with\n" + //$NON-NLS-1$
    										"IBM Corp.\n\n\n";                                              //$NON-NLS-1$


    protected String moduleIdentifier;
    protected String discoveryInstanceId;

    protected Hashtable<String, Property> moduleSpecificAttributes = new Hashtable<String, Property>();

    private static final String CLASSNAME = BasicDiscoveryModuleAttributes.class.getName();
    static Logger logger = Logger.getLogger("com.ibm.usmi.services.discovery");

    /**
	 * Default constructor.
	 *
	 */
	public DiscoveryModuleAttributes() {

	}

	/**
	 * Constructor with moduleIdentifier.
	 * @param moduleIdentifier
	 */
	public DiscoveryModuleAttributes(final String moduleIdentifier) {
		// Only this constructor rejects a null identifier; the default constructor leaves it null.
		if (moduleIdentifier == null) {
			throw new IllegalArgumentException("moduleIdentifier parameter cannot be null");
		}

		this.moduleIdentifier = moduleIdentifier;
	}

	/**
	 * Returns The module identifier for this discovery profile.
	 */
	public String getModuleIdentifier() {
		return this.moduleIdentifier;
	}

	/**
	 * @return the discoveryInstanceId, discovery Instance ID.
	 */
	public String getDiscoveryInstanceId() {
		return this.discoveryInstanceId;
	}

	/**
	 * @return the property identified by key, matched case-insensitively.
	 */
	public Property getProperty(final String key) {
		// Keys are stored upper-cased, so lookups match regardless of case; a null key throws
		// NullPointerException.
		return this.moduleSpecificAttributes.get(key.toUpperCase());
	}

	/**
	 * Method to get the collection of module specific properties.
	 * @return properties.
	 */
	public Property[] getProperties() {
		int count = 0;
		// The array is sized to the map first and then filled from the entry iterator.
		Property[] propertyList = new Property[moduleSpecificAttributes.size()];
		Iterator iterator = moduleSpecificAttributes.entrySet().iterator();
		while(iterator.hasNext()) {
			Map.Entry entry = (Map.Entry)iterator.next();
			propertyList[count++] = (Property)entry.getValue();
		}
		return propertyList;
	}

	//setters
	/**
	 * @param discoveryInstanceId The discoveryInstanceId to set.
	 */
	public void setDiscoveryInstanceId(final String discoveryInstanceId) {
		this.discoveryInstanceId = discoveryInstanceId;
	}

	/**
	 * Method to add an attribute.
	 * @param property property to add, keyed by its upper-cased name.
	 */
	public void addProperty(final Property property) {
		// Properties whose names differ only in case overwrite each other; a null property or name
		// throws NullPointerException.
		this.moduleSpecificAttributes.put(property.getName().toUpperCase(), property);
	}

	/**
	 * Method to add an array of properties.
	 */
	public void addProperties(final Property[] properties) {
		for (int i = 0; (properties != null && i < properties.length); i++) {
		    this.addProperty(properties[i]);
		}

	}

	/**
	 * Method to completely set an array of properties.
	 */
	public void setProperties(final Property[] properties) {
		// Clearing first makes this a full replacement; a null array leaves no properties.
		this.moduleSpecificAttributes.clear();
		for (int i = 0; (properties != null && i < properties.length); i++) {
		    this.addProperty(properties[i]);
		}

	}

	public DiscoveryModuleAttributes deepCopy () {
		final String METHOD = "deepCopy";
		if (logger.isLoggable(Level.FINER)){
    		logger.entering(CLASSNAME, METHOD);
    	}
		try
		{
			// clone() is shallow, so the copy is given a property table of its own.
			DiscoveryModuleAttributes copy = (DiscoveryModuleAttributes)clone();
			copy.moduleSpecificAttributes = new Hashtable<String, Property>();
			copy.moduleIdentifier = this.moduleIdentifier;
			copy.setDiscoveryInstanceId(this.discoveryInstanceId);

			Property[] props = this.getProperties();
			if (props != null) {
			    for (int i = 0; i < props.length; i++) {
			        // Deep copies are put into the copy's own table under the same keys.
			        copy.addProperty((Property)props[i].deepCopy());
			    }
			}

			if (logger.isLoggable(Level.FINER)){
	    		logger.exiting(CLASSNAME, METHOD);
	    	}
			return copy;
		} catch (Exception e) {
			FfdcLogger.logp(e, this, CLASSNAME, METHOD, 182,
					new Object[] { "Failed to copy DiscoveryModuleAttributes."});

			logger.log(Level.SEVERE, "DiscoveryModuleAttributes caused an exception attempting to copy", e);

		}
		if (logger.isLoggable(Level.FINER)){
    		logger.exiting(CLASSNAME, METHOD);
    	}
		return null;
	}

	@Override
	public String toString() {
		 StringBuffer buffer = new StringBuffer();

		 buffer.append("\n\tModule Id: " + moduleIdentifier); //$NON-NLS-1$

		 buffer.append("\n\tInstance Id: " + getDiscoveryInstanceId()); //$NON-NLS-1$

		 Property[] props = getProperties();
		 for (int i = 0; (props != null && i<props.length); i++) {
		 	 buffer.append("\n\tModuleAttribute Property: " + props[i].toString()); //$NON-NLS-1$
		 }

		 return buffer.toString();
	 }
}
