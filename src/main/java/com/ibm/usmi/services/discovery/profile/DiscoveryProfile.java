package com.ibm.usmi.services.discovery.profile;

import com.ibm.director.ffdc.util.FfdcLogger;
import com.ibm.sysmgmt.resource.collection.Property;
import com.ibm.sysmgmt.utils.Copyright;
import com.ibm.usmi.services.discovery.DiscoveryModuleAttributes;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class will maintain generic information that is used on facilitating the new discovery code
 * .  The discovery modules will be used for discovery based on a provided address range, this 
 * does not rely on the Resource Collection.  However, when running the discovery modules under the
 *  Resource Collection all of the discovery module attributes from all the discovery modules will
 *   be grouped under this object and accessed using the BasicDiscoverModuleAttribues objects.
 */
@Copyright("\n\nLicensed Materials - Property of Example Vendor\n\n" +
	"(C) Copyright Example Vendor 2007, 2010 All Rights Reserved.\n\nUS Government Users " +
	"Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule " +
	"Contract with\nExample Vendor.\n\n\n")
public abstract class DiscoveryProfile implements Cloneable{
	
	/**
	 * Subclasses keep their own data in extra fields and must replace any array they hold in
	 * deepCopy, because the clone taken there copies field references only.
	 */
	protected String id;
	protected String name;
	protected String description;
	protected boolean isVisible;
	protected boolean isReadOnly ;
	/**
	 * These flags are private, so subclasses and callers reach them only through the accessor
	 * methods.
	 */
	private boolean dynamicLoad, isDefault, isTemporary;
	private DiscoveryModuleAttributes[] attributes;
	/**
	 * Keyed by the property name upper-cased with the default locale, so names that differ only in
	 * case share one entry. Hashtable refuses null keys and null values.
	 */
	protected Hashtable<String, Property> properties;
	
	//Initialize Logger
	static Logger logger = Logger.getLogger("com.ibm.usmi.services.discovery.profile");
	
	private static final String CLASSNAME = DiscoveryProfile.class.getName();
	
	/**
	 * Creates the DiscoveryProfile for the Basic Discovery so it can facilitate the new discovery 
	 * modules with all the information required.
	 * @param name The name of this discovery profile.
	 * @param desc The description of this discovery profile.
	 */
	public DiscoveryProfile(String name, String desc){
		
		// Defaults are visible, editable, not default, not temporary, with dynamic module loading
		// allowed.
		isVisible = true;
		isReadOnly = false;
		isDefault = isTemporary = false;
		dynamicLoad = true;
		
		// Created here so the property methods never meet a null table. deepCopy only ever
		// replaces it with a new empty table.
		properties = new Hashtable<String, Property>();
		
		this.name = name;
		this.description = desc;
	}
	
	/**
	 * Gets the id of the DiscoveryProfile.
	 * @return the id of the DiscoveryProfile.
	 */
	public String getID() {
		return id;
	}
    
	/**
	 * Sets the id of the DiscoveryProfile.
	 * @param id the id of the DiscoveryProfile.
	 */
	public void setID(String id) {
		this.id = id;
	}

	/**
	 * Gets the name of the DiscoveryProfile.
	 * @return name of the DiscoveryProfile.
	 */
	public String getName(){
		return name;
	}
	
	/**
	 * Sets the name of the DiscoveryProfile.
	 * @param name new name of the DiscoveryProfile.
	 */
	public void setName(String name){
		this.name = name;
	}

	/**
	 * Gets the description of the DiscoveryProfile.
	 * @return the description of the DiscoveryProfile.
	 */
	public String getDescription(){
		return description;
	}
	
	/**
	 * Sets the description of the DiscoveryProfile.
	 * @param desc the new description of the DiscoveryProfile.
	 */
	public void setDescription(String desc){
		this.description = desc;
	}
	
	/**
	 * Returns true if this DiscoveryProfile is visible, otherwise false.
	 * @return the visibility status of the DiscoveryProfile.
	 */
	public boolean isVisible() {
		return isVisible;
	}
	
	/**
	 * Sets the visibility status of the DiscoveryProfile.
	 * @param isVisible the new visibility status of the DiscoveryProfile.
	 */
	public void isVisible(boolean isVisible) {
		this.isVisible = isVisible;
	}

	/**
	 * If true then this profile is read only, meaning the attributes on the profile
	 * can not be changed.
	 * @return the read only status of the DiscoveryProfile.
	 */
	public boolean isReadOnly() {
		return isReadOnly;
	}

	/**
	 * Sets the read only status of the DiscoveryProfile.
	 * @param isReadOnly the new read only status of the DiscoveryProfile.
	 */
	public void isReadOnly(boolean isReadOnly) {
		this.isReadOnly = isReadOnly;
	}

	/**
	 * Returns true if the default discovery profile, otherwise false.
	 * 
	 * @return true if the default discovery profile, otherwise false.
	 */
	public boolean isDefault() {
		return isDefault;
	}
	
	/**
	 * Set this discovery profile to be the default profile if true, otherwise false.
	 * 
	 * @param isDefault true if the default discovery profile, otherwise false.
	 */
	public void isDefault(boolean isDefault) {
		this.isDefault = isDefault;
	}

	/**
	 * Returns true if the discovery profile is temporary, otherwise false.
	 * 
	 * @return true if the discovery profile is temporary, otherwise false.
	 */
	public boolean isTemporary() {
		return isTemporary;
	}

	/**
	 * Set the discovery profile to be temporary if true, otherwise false.
	 * 
	 * @param isTemporary true this discovery profile is temporary, otherwise false.
	 */
	public void isTemporary(boolean isTemporary) {
		this.isTemporary = isTemporary;
	}

	/**
	 * If this is true it will allow discovery modules to be dynamically loaded outside of the
	 * default discovery module package, otherwise not.
	 * @return is used to allow discovery modules that exist outside of the default discovery module
	 *  package to be loaded.
	 */
	public boolean isDynamicLoadModules(){
		return dynamicLoad;
	}
	
	/**
	 * If this is true it will allow discovery modules to be dynamically loaded outside of the
	 * default discovery module package, otherwise not.
	 * @param isDynamicLoad if true allow discovery modules that exist outside of the default 
	 * discovery module package to be loaded. 
	 */
	public void dynamicLoadModules(boolean isDynamicLoad){
		dynamicLoad = isDynamicLoad;
	}
	
	/**
	 * Sets the discovery module attributes to be used with this discovery profile.
	 * @param attributes the array of discovery module attributes used with this discovery profile.
	 */
	protected void setDiscoveryModuleAttributes(DiscoveryModuleAttributes[] attributes) {
		this.attributes = attributes;
	}
	
	/**
	 * This will add a property onto the existing property data.
	 * @param prop the value object for the property
	 */
	public void addProperty(Property prop){
		// A property whose name matches an existing one in any case replaces it. For example,
		// adding "Port" after "PORT" leaves one entry under the key "PORT". A null property or a
		// null name throws NullPointerException.
		properties.put(prop.getName().toUpperCase(), prop);
	}
	
	/**
	 * This will add a set of properties to be used for the discovery profile.  It will overwrite 
	 * all existing properties.
	 * @param props the array of property data.
	 */
	public void setProperties(Property[] props) {
		// The table is emptied first, so a null or empty array leaves no properties, and with
		// duplicate names the later element wins. If an element throws, the table stays cleared
		// and only partly filled.
		properties.clear();
		for (int i = 0; (props != null && i < props.length); i++){
			addProperty(props[i]);
		}
	}
	
	/**
	 * This will return the discovery module attributes that have been set for this discovery profile.
	 * 
	 * @return bda The array of discovery module attributes for this discovery profile.
	 */
	protected DiscoveryModuleAttributes[] getDiscoveryModuleAttributes(){
		return attributes;
	}
	
	/**
	 * This will get the property data for the specified name, if it exists.
	 * @param 
	 * name property name
	 * @return the property or null if not found
	 */
	public Property getProperty(String name){
		// Lookup is case-insensitive through the same upper-casing as addProperty. A null name
		// throws NullPointerException.
		return properties.get(name.toUpperCase());
	}
	
	/**
	 * This will get all the property data of this discovery profile.
	 * @return the array of property data, empty if there is none
	 */
	public Property[] getProperties(){
		int count = 0;
		// The array is sized from the table, so it is never null and is empty when there are no
		// properties. Its order is the Hashtable iteration order, not the order of insertion.
		Property[] propertyList = new Property[properties.size()];
		Iterator it = properties.entrySet().iterator();
		while(it.hasNext()) {
			propertyList[count++] = (Property)((Map.Entry)it.next()).getValue();
		}
		return propertyList;
	}
	
	/**
	 * This will return a String containing the Discovery Profile information.   
	 */
	public String toString (){
		StringBuffer sb = new StringBuffer();
		
		sb.append("\nProfile Id: "+ id);
		sb.append("\nName: "+ name);
		sb.append("\nDescription: "+description);
		sb.append("\nIsVisible: "+ isVisible);
		sb.append("\nIsTemporary: "+ isTemporary);
		sb.append("\nIsReadOnly: "+ isReadOnly);
		sb.append("\nDynamicLoad: "+ dynamicLoad);
		sb.append("\nIsDefault: "+ isDefault);
		
		Property[] props = getProperties();
		for (int i = 0; (props != null && i < props.length); i++){
			sb.append("\nDiscoveryProfile Property:" + props[i].toString());
		}
		
		DiscoveryModuleAttributes[] bda = getDiscoveryModuleAttributes();
		for (int i = 0; (bda != null && i < bda.length); i++){
			sb.append("\n"+bda[i].toString());
		}
		
		return sb.toString();
	}
	
	/**
	 * This will clone this object and its properties.
	 */
	public DiscoveryProfile deepCopy() {
		final String METHOD = "deepCopy";

		if (logger.isLoggable(Level.FINER)){
			logger.entering(CLASSNAME, METHOD);
		}
		
		try{
			// Object.clone makes a shallow copy of every field, including isTemporary and the
			// attributes array. The copy therefore shares the property table and attribute array
			// until they are replaced. The setter calls below assign values the clone already
			// holds.
			DiscoveryProfile  dp = (DiscoveryProfile) this.clone();
			
			//Copy Discovery Profile basic attributes
			dp.setName(name);
			dp.setDescription(description);
			dp.setID(id);
			dp.isVisible(isVisible);
			dp.isReadOnly(isReadOnly);
			dp.isDefault(isDefault);
			dp.dynamicLoadModules(dynamicLoad);
			
			//The shallow clone shares the property table, so give the copy its own
			dp.properties = new Hashtable<String, Property>();
			
			//Copy the existing properties to the new deep copy discovery profile
			Property[] props = getProperties();
			if (props != null){
				for (int i = 0; i < props.length; i++){
					// Each property is deep-copied and re-keyed through addProperty, so changing a
					// copied property leaves this profile's property unchanged.
					dp.addProperty((Property)props[i].deepCopy());
				}
			}
			
			if (logger.isLoggable(Level.FINER)){
				logger.exiting(CLASSNAME, METHOD);
			}
			return dp;
		}catch (Exception e){
			// Any failure, including CloneNotSupportedException from clone, is logged and the
			// method returns null.
			FfdcLogger.logp(e, this, CLASSNAME, METHOD, 140, new Object[] {"Failed to copy DiscoveryProfile."});
			logger.log(Level.SEVERE, "DiscoveryProfile caused an exception attempting to copy", e);
			if (logger.isLoggable(Level.FINER)){
				logger.exiting(CLASSNAME, METHOD);
			}
			return null;
		}
    }
}
