package com.ibm.usmi.services.discovery.profile;

import com.ibm.director.ffdc.util.FfdcLogger;
import com.ibm.sysmgmt.resource.collection.ResourceCollectionCriteria;
import com.ibm.sysmgmt.resource.collection.ResourceCollectionException;
import com.ibm.sysmgmt.resource.collection.ResourceListCriteria;
import com.ibm.usmi.services.discovery.ExtendedDiscoveryModuleAttributes;
import com.ibm.usmi.services.discovery.ExtendedDiscoveryModuleConfiguration;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class will maintain generic information that is used on facilitating the general (extended) 
 * discovery code.  When running the discovery modules under the Resource Collection all of the 
 * discovery module attributes from all the discovery modules will be grouped under this object and 
 * accessed using the ExtendedDiscoverModuleAttribues objects. 
 */
public class ExtendedDiscoveryProfile extends DiscoveryProfile{
	
	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Example Vendor\n\n" +
	"(C) Copyright Example Vendor 2007, 2010 All Rights Reserved.\n\nUS Government Users " +
	"Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule " +
	"Contract with\nExample Vendor.\n\n\n";
	
	/**
	 * The criteria are the only store of resource types. getResourceTypes reads them back from it
	 * and setResourceTypes rebuilds it.
	 */
	private ResourceCollectionCriteria criteria = null; 
	/**
	 * These default to 0 and false, and the setters accept any int without range checks.
	 */
	private int timeout, threads;
	private boolean restart;
	
	//Initialize Logger
	static Logger logger = Logger.getLogger("com.ibm.usmi.services.discovery.profile");
	
	/**
	 * Holds the name of ExtendedDiscoveryModuleConfiguration, so entering, exiting and FFDC
	 * records written here carry that class name.
	 */
	private static final String CLASSNAME = ExtendedDiscoveryModuleConfiguration.class.getName();
	
	/**
	 * Creates the ExtendedDiscoveryProfile with no criteria set for the Resource Collection and
	 * no attributes set.
	 * @param name The name of this discovery profile.
	 * @param desc The description of this discovery profile.
	 */
	public ExtendedDiscoveryProfile(String name, String desc){
		super(name, desc);
	}
	
	/**
	 * Creates the ExtendedDiscoveryProfile with no criteria set for the Resource Collection but
	 * sets the discovery module attributes.
	 * @param name The name of this discovery profile.
	 * @param desc The description of this discovery profile.
	 * @param attributes the attribute data to be used to set up the discovery profile.
	 */
	public ExtendedDiscoveryProfile(String name, String desc, ExtendedDiscoveryModuleAttributes[] attributes){
		super(name, desc);
		setExtendedDiscoveryModuleAttributes(attributes);
	}
	
	/**
	 * Creates the ExtendedDiscoveryProfile with criteria set for the Resource Collection and
	 * set the discovery module attributes.  The resourceTypes are set to create the criteria 
	 * for accepting multiple resource types.
	 * @param name The name of this discovery profile.
	 * @param desc The description of this discovery profile.
	 * @param resourceTypes the array of resource type strings to build a ResourceCollectionCriteria
	 * object.
	 * @param attributes the attribute data to be used to set up the discovery profile.
	 */
	public ExtendedDiscoveryProfile(String name, String desc, String[] resourceTypes, 
			ExtendedDiscoveryModuleAttributes[] attributes){
		super(name, desc);
		setExtendedDiscoveryModuleAttributes(attributes);
		// Runs after the attributes are stored. A null or empty types array leaves criteria null.
		setResourceTypes(resourceTypes);
	}
	
	/**
	 * Creates the ExtendedDiscoveryProfile with criteria set for the Resource Collection but
	 * no attributes set.
	 * @param name The name of this discovery profile.
	 * @param desc The description of this discovery profile.
	 * @param criteria the criteria to be used to set up the discovery profile for the 
	 * Resource Collection.
	 */
	public ExtendedDiscoveryProfile(String name, String desc, ResourceCollectionCriteria criteria){
		super(name, desc);
		// Stored by reference, so the caller's criteria object is shared until deepCopy.
		this.criteria = criteria;
	}
	
	/**
	 * Creates the ExtendedDiscoveryProfile with criteria set for the Resource Collection and
	 * no attributes set.  The resourceTypes are set to create the criteria for accepting
	 * multiple resource types.
	 * 
	 * @param name The name of this discovery profile.
	 * @param desc The description of this discovery profile.
	 * @param resourceTypes the array of resource type strings to build a ResourceCollectionCriteria
	 * object.
	 */
	public ExtendedDiscoveryProfile(String name, String desc, String[] resourceTypes)
	{
		super(name, desc);
		setResourceTypes(resourceTypes);
	}
	
	
	/**
	 * This will return the general discovery module attributes that have been set on this 
	 * discovery profile.
	 * @return bda The array of discovery module attributes for this discovery profile.
	 */
	public ExtendedDiscoveryModuleAttributes[] getExtendedDiscoveryModuleAttributes(){
		// The cast holds only while the stored array was created as
		// ExtendedDiscoveryModuleAttributes[]. Returns null when none were set.
		return (ExtendedDiscoveryModuleAttributes[]) super.getDiscoveryModuleAttributes();
	}
	
	/**
	 * Get the resource collection criteria
	 * @return criteria Get the criteria used to set up the Resource Collection.
	 */
	public ResourceCollectionCriteria getCriteria()
	{
		return criteria;
	}
	
	/**
	 * @return Returns the concurrentThreads.
	 */
	public int getConcurrentThreads() {
		return threads;
	}
	
	/**
	 * @return Returns the timeout.
	 */
	public int getTimeout() 
	{
		return timeout;
	}
	
	
	/**
	 * Works in conjunction with the ResourceCollectionCriteria.   This method will return a 
	 *  array of strings, and will return an empty array instead of null.
	 *  
	 * @return resTypes This returns the array of resource types for discovery.
	 * 
	 */
	public String[] getResourceTypes() 
	{
		// Never returns null. No criteria, or criteria without list entries, gives an empty array.
		// Otherwise there is one type per list entry in the same order, so two entries give a
		// two-element array.
		if ( criteria == null )
		{
			return new String[0];
		}
		
		ResourceListCriteria[] rlc = criteria.getResourceListCriteria();
		
		if ( rlc == null )
		{
			return new String[0];
		}
		
		String [] resTypes = new String [ rlc.length ];
		
		for (int i = 0; i< rlc.length; i ++)
		{
		   resTypes [i] = rlc[i].getResourceType();
		}
		
		return resTypes;
	}
	
	
	/**
	 * Returns true if the any failed discovery module should be restarted, otherwise false.
	 * 
	 * @return true if the any failed discovery module should be restarted, otherwise false.
	 */
	public boolean isRestartOnFailed() {
		return restart;
	}
	
	/**
	 * Sets the discovery module attributes to be used for this discovery profile.
	 * @param bda the array of discovery module attributes used for this discovery profile.
	 */
	public void setExtendedDiscoveryModuleAttributes(ExtendedDiscoveryModuleAttributes[] bda){
		super.setDiscoveryModuleAttributes(bda);
	}
	
	/**
	 * Set the criteria for the Resource Collection to be used with this discovery profile.
	 * @param criteria the criteria to be used to set the Resource Collection.
	 */
	public void setCriteria(ResourceCollectionCriteria criteria){
		this.criteria = criteria;
	}
	

	/**
	 * @param concurrentThreads The concurrentThreads to set.
	 */
	public void setConcurrentThreads(int concurrentThreads) {
		this.threads = concurrentThreads;
	}
	

	/**
	 * @param timeout The timeout to set.
	 */
	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}
    
 	
    /**
     * This method will set the criteria based on the resource types passed in as an array of 
     * Strings.  A null or empty array leaves the current criteria unchanged.
     * @param resourceTypes   String of resource types
     * 
     */
	public void setResourceTypes(String[] resourceTypes) 
	{
		// A non-empty array replaces the whole criteria with a new one holding one list entry per
		// type. Anything the previous criteria held is dropped, and types are not merged. The new
		// criteria is built in a local before assignment, so a failure while building it leaves
		// the old one in place.
		if ( resourceTypes != null && resourceTypes.length > 0)
		{
			ResourceCollectionCriteria criteria = new ResourceCollectionCriteria();
			for (int i = 0; i < resourceTypes.length; i++)
			{
				criteria.addResourceListCriteria(
						new ResourceListCriteria ( resourceTypes[i]) );
			}
			this.criteria = criteria;
		}
	}
	
	
	/**
	 * Set to restartOnFailed when if the any failed discovery module should be restarted 
	 *  if true, otherwise false.
	 *  
	 * @param restartOnFailed Set true if any failed discovery module should be restarted 
	 * if true, otherwise false.
	 */
	public void restartOnFailed(boolean restartOnFailed) {
		this.restart = restartOnFailed;
	}


	/**
	 * This will return a String containing the Discovery Profile information.   
	 */
	public String toString (){
		StringBuffer sb = new StringBuffer();
		sb.append(super.toString());
		sb.append("\n\tTimeout: " + timeout);
		sb.append("\n\tConcurrent Threads: " + threads);
		sb.append("\n\tRestartOnFailed: " + restart);
		
		if (criteria != null){
			sb.append("\n\tResourceCollectionCriteria:");
			sb.append( criteria.toString());
		}
		
		return sb.toString();
	}
	
	
	/**
	 * This will clone this object and its properties.
	 */
	@Override
	public ExtendedDiscoveryProfile deepCopy() {
		final String METHOD = "deepCopy";

		if (logger.isLoggable(Level.FINER)){
			logger.entering(CLASSNAME, METHOD);
		}
		
		try{
			// The parent returns a clone of this object's class, so the cast holds and the
			// properties are already deep-copied. The clone also already carries timeout, threads
			// and restart. The criteria reference and attribute array are still shared until
			// replaced below.
			ExtendedDiscoveryProfile dp = (ExtendedDiscoveryProfile) super.deepCopy();
			
			dp.setConcurrentThreads(threads);
			dp.setTimeout(timeout);
			dp.restartOnFailed(restart);
			
			if (criteria != null){
				// This copy is needed because the clone shares this profile's criteria object.
				dp.setCriteria( (ResourceCollectionCriteria)criteria.deepCopy() );
			}
			
			ExtendedDiscoveryModuleAttributes[] attrs = getExtendedDiscoveryModuleAttributes();
			if (attrs != null)
			{
				ExtendedDiscoveryModuleAttributes[] attrscopy = new ExtendedDiscoveryModuleAttributes[attrs.length];
				for (int i = 0; i < attrs.length; i++)
				{
					// Each attribute is copied in turn. A null element throws
					// NullPointerException, which is not caught here.
					attrscopy[i] = (ExtendedDiscoveryModuleAttributes) attrs[i].deepCopy();
				}
				dp.setExtendedDiscoveryModuleAttributes(attrscopy);
			}
			
			if (logger.isLoggable(Level.FINER)){
				logger.exiting(CLASSNAME, METHOD);
			}
			return dp;
		}catch (ResourceCollectionException rce){
			FfdcLogger.logp(rce, this, CLASSNAME, METHOD, 294, new Object[] {"Failed to copy ExtendedDiscoveryProfile."});
			logger.log(Level.SEVERE, "ExtendedDiscoveryProfile caused an exception attempting to copy", rce);
			if (logger.isLoggable(Level.FINER)){
				logger.exiting(CLASSNAME, METHOD);
			}
			return null;
		}
	}
}
