package com.ibm.usmi.services.discovery.profile;

import com.ibm.director.ffdc.util.FfdcLogger;
import com.ibm.usmi.services.discovery.BasicDiscoveryModuleAttributes;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class will maintain basic information that is used on facilitating the 
 *  new discovery code.
 *  
 * The discovery modules will be used for discovery based on a provided address range, 
 * this does not rely on the Resource Collection.
 */
public class BasicDiscoveryProfile extends DiscoveryProfile{
	
    public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Example Vendor\n\n" +
	"(C) Copyright Example Vendor 2007, 2010 All Rights Reserved.\n\nUS Government Users " +
	"Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule " +
	"Contract with\nExample Vendor.\n\n\n";
	
	/**
	 * Both arrays are kept by reference. The constructors, getters and setters store and return
	 * the caller's array, so changes made through it show in this profile. Only deepCopy makes
	 * independent arrays.
	 */
	private String[] addressRange;
	private String[] resourceTypes;
	
	//Initialize Logger
	private static final String CLASSNAME = BasicDiscoveryProfile.class.getName();
	/**
	 * This static field hides DiscoveryProfile.logger, so code in this class writes to the
	 * "com.ibm.usmi.services.discovery" logger rather than the profile package logger.
	 */
	static Logger logger = Logger.getLogger("com.ibm.usmi.services.discovery");
	
	/**
	 * Creates the BasicDiscoveryProfile for the Basic Discovery so it can facilitate 
	 *  the new discovery modules with all the information required.
	 *  
	 * @param name The name of this discovery profile.
	 * @param desc The description of this discovery profile.
	 */
	public BasicDiscoveryProfile(String name, String desc){
		super(name, desc);
	}
	
	/**
	 * Creates the BasicDiscoveryProfile for the Basic Discovery so it can facilitate 
	 *  the new discovery modules with all the information required.
	 *  
	 * @param name The name of this discovery profile.
	 * @param desc The description of this discovery profile.
	 * @param types The resource types applied to this discovery profile.
	 */
	public BasicDiscoveryProfile(String name, String desc, String[] types){
		super(name, desc);
		// The array is kept as given, and addressRange stays null with this constructor.
		resourceTypes = types;
	}
	
	/**
	 *  Creates the BasicDiscoveryProfile for the Basic Discovery so it can facilitate 
	 *   the new discovery modules with all the information required.
	 * @param name The name of this discovery profile.
	 * @param desc The description of this discovery profile.
	 * @param addressRange The range of addresses that this discovery modules 
	 *  should discovery under this discovery profile.
	 * @param attributes The list of discovery module attributes applicable for this 
	 * discovery profile.
	 */
	public BasicDiscoveryProfile(String name, String desc, String[] addressRange, BasicDiscoveryModuleAttributes[] attributes){
		super(name, desc);
		this.addressRange = addressRange;
		setBasicDiscoveryModuleAttributes(attributes);
	}
	
	/**
	 * Returns the address range to be used for discovery with this discovery profile.
	 * @return addressRange Returns the address range.
	 */
	public String[] getAddressRange(){
		return addressRange;
	}
	
	/**
	 * Set the address range to be used for discovery with this discovery profile.
	 * @param addressRange Sets the address range.
	 */
	public void setAddressRange(String[] addressRange){
		this.addressRange = addressRange;
	}
	
	/**
	 * This will return the basic discovery module attributes that have been set on 
	 * this discovery profile.
	 * 
	 * @return bda The array of basic discovery module attributes for this discovery profile.
	 */
	public BasicDiscoveryModuleAttributes[] getBasicDiscoveryModuleAttributes(){
		// The array cast checks the runtime array type. It holds only while the stored array was
		// created as BasicDiscoveryModuleAttributes[], which the setter below requires. Returns
		// null when no attributes were set.
		return (BasicDiscoveryModuleAttributes[]) super.getDiscoveryModuleAttributes();
	}
	
	/**
	 * This will set the basic discover module attributes to be used with this discovery profile.
	 * 
	 * @param bda The array of basic discovery module attributes to be set for this discovery 
	 * profile.
	 */
	public void setBasicDiscoveryModuleAttributes(BasicDiscoveryModuleAttributes[] bda){
		super.setDiscoveryModuleAttributes(bda);
	}
	
	/**
	 * Get the resource types for this BasicDiscoveryProfile.
	 * 
	 * @return resourceTypes The array of resource types for this BasicDiscoveryProfile.
	 */
	public String[] getResourceTypes() {
		return resourceTypes;
	}

	/**
	 * Sets the resource types for this BasicDiscoveryProfile.  
	 * @param resourceTypes The resource types array to set for this BasicDiscoveryProfile.
	 */
	public void setResourceTypes(String[] resourceTypes) {
		this.resourceTypes = resourceTypes;
	}


	/**
	 * This will return a String containing the Discovery Profile information.   
	 */
	public String toString (){
		StringBuffer sb = new StringBuffer();
		sb.append(super.toString());
		
		// A null array adds no lines.
		for (int i = 0; (addressRange != null && i < addressRange.length); i++){
			sb.append("\n\tAddress Range: " +addressRange[i]);
		}
		
		for (int i = 0; (resourceTypes != null && i < resourceTypes.length); i++)
			sb.append("\n\tResource Type: " + resourceTypes[i] );
		
		return sb.toString();
	}

	/**
	 * This will clone this object and its properties.
	 */
	@Override
	public BasicDiscoveryProfile deepCopy(){
		final String METHOD = "deepCopy";
		if (logger.isLoggable(Level.FINER)){
			logger.entering(CLASSNAME, METHOD);
		}
		
		try{
			// The parent copy comes from clone(), so until they are replaced below, bdp shares the
			// address, resource type and attribute arrays with this profile. If the parent copy
			// fails it returns null, and this method's result is then null as well.
			BasicDiscoveryProfile bdp = (BasicDiscoveryProfile)super.deepCopy();
			
			//Copy the addressRange if not null
			if (addressRange != null){
				String[] copyaddrs = new String[addressRange.length];
				for (int i = 0; i < addressRange.length; i++){
					// Each element is copied with new String, so a null element throws
					// NullPointerException and the whole copy ends in the catch below.
					copyaddrs[i] = new String(addressRange[i]);
				}
				bdp.setAddressRange(copyaddrs);
			}
			
			//Copy the resource types if not null
			if ( resourceTypes != null )
			{
				String [] copyres = new String [ resourceTypes.length];
				for ( int i = 0; i < resourceTypes.length; i++)
				{
					copyres[i] = new String ( resourceTypes[i]);
				}
				bdp.setResourceTypes(copyres);
			}
			
			//Copy Basic Discover Attributes if not null
			BasicDiscoveryModuleAttributes[] attrs = getBasicDiscoveryModuleAttributes();
			if (attrs != null){
				BasicDiscoveryModuleAttributes[] attrscopy = new BasicDiscoveryModuleAttributes[attrs.length];
				for (int i = 0; i < attrs.length; i++){
					// Attributes are copied one by one, and a null element likewise ends the copy
					// with a null result.
					attrscopy[i] = (BasicDiscoveryModuleAttributes) attrs[i].deepCopy();
				}
				bdp.setBasicDiscoveryModuleAttributes(attrscopy);
			}
			
			if (logger.isLoggable(Level.FINER)){
				logger.exiting(CLASSNAME, METHOD);
			}
			return bdp;
		}catch (Exception e){ 
			// Any exception is logged and swallowed here, so callers must check for a null result.
			FfdcLogger.logp(e, this, CLASSNAME, METHOD, 140, new Object[] {"Failed to copy BasicDiscoveryProfile."});
			logger.log(Level.SEVERE, "BasicDiscoveryProfile caused an exception attempting to copy", e);
			if (logger.isLoggable(Level.FINER)){
				logger.exiting(CLASSNAME, METHOD);
			}
			return null;
		}
	}
}
