package com.ibm.usmi.services.discovery;

import com.ibm.director.ffdc.util.FfdcLogger;
import com.ibm.sysmgmt.resource.collection.Property;
import com.ibm.sysmgmt.resource.collection.Utilities;

import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * <p>
 * <code>DiscoveryProtocol</code>'s are used to define configuration parameters
 * for a specific <i>discovery manager</i>.
 * <p>
 * 
 * @ibm-api
 */
public class DiscoveryProtocol implements Cloneable {

    /** Copyright notice. */
    public static final String COPYRIGHT       = "\n\nLicensed Materials - Property of IBM\n\n" + //
                                                       "(C) Copyright IBM Corp. 2006, 2010 All Rights Reserved.\n\n" + //
                                                       "US Government Users Restricted Rights - Use, duplication or\n" + //
                                                       "disclosure restricted by GSA ADP Schedule Contract with\n" + //
                                                       "IBM Corp.\n\n\n";
    /**
     * The name is required by every constructor and setter except the no-arg constructor, so it is
     * null only after that constructor has run.
     */
    private String              protocolName;
    /**
     * When not given, this is set to the runtime class name, so a subclass instance reports its
     * own class and not DiscoveryProtocol.
     */
    private String              protocolType;

    private static final String CLASSNAME      = DiscoveryProtocol.class.getName();

    static Logger               logger         = Logger.getLogger("com.ibm.usmi.services.discovery");

    /** Properties of this protocol. */
    protected Map               properties     = Utilities.createMapInstance();

    /**
     * Zero-arg (default) constructor.
     */
    public DiscoveryProtocol() {

    }

    /**
     * Constructor.
     * 
     * @param protocolName
     *            - the name of this protocol.
     * 
     * @throws IllegalArgumentException
     *             if <code>protocolName</code> is null.
     */

    public DiscoveryProtocol(String protocolName) {
        if (protocolName == null) {
            throw new IllegalArgumentException("protocolName cannot be null");
        }

        this.protocolName = protocolName;
        // getClass() yields the actual subclass, so two subclass instances get different default
        // types even if they share a name.
        this.protocolType = getClass().getName();
    }

    /**
     * Constructor.
     * 
     * @param protocolName
     *            - the name of this protocol.
     * @param protocolType
     *            - string identifier of discovery protocols that can be
     *            included in the same discovery. If <code>protocolType</code> is
     *            <code>null</code>, the class name of this protocol is used.
     * 
     * @throws IllegalArgumentException
     *             if <code>protocolName</code> is null.
     */
    public DiscoveryProtocol(String protocolName, String protocolType) {
        if (protocolName == null) {
            throw new IllegalArgumentException("protocolName cannot be null");
        }
        this.protocolName = protocolName;
        if (protocolType == null) {
            this.protocolType = getClass().getName();
        } else {
            this.protocolType = protocolType;
        }
    }

    /**
     * Returns the name of this protocol.
     * 
     * @return String - the name of this protocol.
     * 
     * @see #setProtocolName
     */
    public String getProtocolName() {
        return this.protocolName;
    }

    /**
     * Returns the type of this protocol.
     * 
     * @return String - the type of this protocol.
     */
    public String getProtocolType() {
        return this.protocolType;
    }

    /**
     * Sets the name of this protocol.
     * 
     * @param protocolName
     *            - the name of this protocol.
     * @throws IllegalArgumentException
     *             if <code>protocolName</code> is null.
     */
    public void setProtocolName(String protocolName) {
        if (protocolName == null) {
            throw new IllegalArgumentException("protocolName cannot be null");
        }
        this.protocolName = protocolName;
    }

    /**
     * Sets the type of this protocol.
     * 
     * @param protocolType
     *            - string identifier of discovery protocols that can be
     *            included in the same discovery. If <code>protocolType</code> is
     *            <code>null</code>, the class name of this protocol is used.
     */
    public void setProtocolType(String protocolType) {
        if (protocolType == null) {
            this.protocolType = getClass().getName();
        } else {
            this.protocolType = protocolType;
        }

    }

    /**
     * Adds a property with information about this discovery configuration (such
     * as usernames, passwords, IP address, and whether the credentials are
     * embedded or stored in the key properties).
     * 
     * @param property
     *            - the property with the discovery configuration information.
     * 
     * @see #setProperties
     * @see #getProperties
     */
    public void addProperty(Property property) {
        // A later property whose name differs only by case replaces the earlier one. A null
        // property or a null name throws NullPointerException.
        this.properties.put(property.getName().toUpperCase(), property);
    }

    /**
     * Replaces the existing properties with the given properties.
     * 
     * @param props
     *            - an array of properties with the discovery configuration
     *            information.
     * 
     * @see #addProperty
     * @see #getProperties
     */
    public void setProperties(Property[] props) {
        // The map is cleared before the loop, so a null or empty array leaves this protocol with
        // no properties.
        this.properties.clear();
        for (int i = 0; (props != null) && (i < props.length); i++) {
            this.addProperty(props[i]);
        }
    }

    /**
     * Returns the property with the given property name. The property can
     * included information about this configuration, such as usernames,
     * passwords, IP address, and whether the credentials are embedded or stored
     * in the key properties.
     * 
     * @param name
     *            - the name of the property containing information about the
     *            discovery configuration.
     * 
     * @return Property - the property.
     * 
     * @see #addProperty
     * @see #setProperties
     */
    public Property getProperty(String name) {
        // The name is upper-cased the same way addProperty does it, so any casing matches. A null
        // name throws NullPointerException.
        return (Property) this.properties.get(name.toUpperCase());
    }

    /**
     * Returns all of the properties containing information about the discovery
     * configuration, such as usernames, passwords, IP address, and whether the
     * credentials are embedded or stored in the key properties.
     * 
     * @return Property[] - an array of properties.
     * 
     * @see #addProperty
     * @see #setProperties
     */
    public Property[] getProperties() {
        int count = 0;
        // The array is sized from the current map. It stays exact only while no other thread
        // changes the map during the loop.
        Property[] propertyList = new Property[this.properties.size()];
        Iterator iterator = this.properties.entrySet().iterator();
        while (iterator.hasNext()) {
            // The order follows the map's iteration order, which is not guaranteed to match the
            // order the properties were added.
            propertyList[count++] = (Property) ((Map.Entry) iterator.next()).getValue();
        }
        return propertyList;
    }

    /**
     * Returns a string containing this protocol definition, which includes:
     * <ul>
     * <li>Protocol name - &quot;ProtocolName&quot;
     * <li>Protocol type - &quot;ProtocolType&quot;
     * <li>Properties - &quot;Protocol Property&quot;
     * </ul>
     * Each item is separated by a tab and a newline.
     * 
     * @return String - a string containing this protocol definition.
     */
    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer();

        buffer.append("\n\tProtocolName: " + this.protocolName);
        buffer.append("\n\tProtocolType: " + this.protocolType);

        // getProperties never returns null here, so the null check only guards the loop and is
        // never true.
        Property[] props = this.getProperties();
        for (int j = 0; (props != null) && (j < props.length); j++) {
            buffer.append("\n\t\tProtocol Property: " + props[j].toString());
        }

        buffer.append("\n");

        return buffer.toString();
    }

    /**
     * Creates and returns a copy of this protocol, which includes: Protocol
     * name, Protocol type, and the properties.
     * 
     * @return DiscoveryProtocol - a copy of this protocol.
     */
    public DiscoveryProtocol deepCopy() {
        final String METHOD = "deepCopy";
        DiscoveryProtocol copy;
        if (logger.isLoggable(Level.FINER)) {
            logger.entering(CLASSNAME, METHOD);
        }
        try {
            // clone() is a shallow copy, so the copy is given a properties map of its own.
            copy = (DiscoveryProtocol) this.clone();
            copy.properties = Utilities.createMapInstance();
            // These setters re-assign the same String references as the clone, so the name and
            // type values stay the same.
            copy.setProtocolName(this.protocolName);
            copy.setProtocolType(this.protocolType);
            Property[] props = this.getProperties();
            if (props != null) {
                for (int i = 0; i < props.length; i++) {
                    // addProperty puts each deep-copied property into the copy's map under the
                    // same key.
                    copy.addProperty((Property) props[i].deepCopy());
                }
            }
        } catch (Exception e) {
            // The integer is passed to FfdcLogger as given. It is an identifier for the logging
            // call, not a count.
            FfdcLogger.logp(e, this, CLASSNAME, METHOD, 182, new Object[] { "Failed to copy DiscoveryProtocol." });
            logger.log(Level.SEVERE, "DiscoveryProtocol caused an exception attempting to copy", e);
            if (logger.isLoggable(Level.FINER)) {
                logger.exiting(CLASSNAME, METHOD);
            }
            copy = null;
        }
        return copy;

    }

}
