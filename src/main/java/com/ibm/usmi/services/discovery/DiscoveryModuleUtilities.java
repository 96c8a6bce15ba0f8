package com.ibm.usmi.services.discovery;

import com.ibm.director.ffdc.util.FfdcLogger;
import com.ibm.sysmgmt.resource.collection.Property;
import com.ibm.sysmgmt.resource.collection.ResourceCollectionException;
import com.ibm.sysmgmt.resource.collection.ResourceInstance;
import com.ibm.sysmgmt.utils.IpAddrUtil;

import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DiscoveryModuleUtilities {

    /**
     * Constant for COPYRIGHT
     */
    public static final String COPYRIGHT = "\n\nLicensed Materials - Property of IBM\n\n" +                    //$NON-NLS-1$
                                            "(C) Copyright IBM Corp. 2010, 2010 All Rights Reserved.\n\n" + //$NON-NLS-1$
                                            "US Government Users Restricted Rights - Use, duplication or\n" + //$NON-NLS-1$
                                            "disclosure restricted by GSA ADP Schedule Contract with\n" + //$NON-NLS-1$
                                            "IBM Corp.\n\n\n";                                              //$NON-NLS-1$

    /** 
     * Whether the queried IP is used to set the IsManagement flag of the
     * IPProtocolEndpoints.
     */
	private static AtomicBoolean requireSLPQueryIP = new AtomicBoolean(true);
    private static final String CLASSNAME = DiscoveryModuleUtilities.class.getName();
    static Logger logger = Logger.getLogger("com.ibm.usmi.services.discovery");

	public static void setRequireSLPQueryIP(boolean value) {
		requireSLPQueryIP.set(value);
	}
	
	public static boolean getRequireSLPQueryIP() {
		return requireSLPQueryIP.get();
	}
	
	/**
	 * This method will call internal method to check for manageable IP address
	 * @param connectionIP
	 * @return the manageable IP address
	 */
	public static String getManageableIPAddress(String connectionIP) {
		return IpAddrUtil.getManageableIPAddress(connectionIP);
	}
	
	/**
	 * This method will configure some basic operating system properties.  
	 * @param queriedIP
	 * @param attributes
	 * @param osInst
	 * @throws ResourceCollectionException
	 */
	public static void configureOperatingSystemProperties(String queriedIP, BasicDiscoveryModuleAttributes attributes, 
			ResourceInstance osInst) throws ResourceCollectionException
	{
		configureOperatingSystemProperties(queriedIP,attributes,osInst,false);
	}
	
	/**
	 * This method will configure some basic operating system properties.  
	 * @param queriedIP
	 * @param attributes
	 * @param osInst
	 * @param setPermanentIP boolean that will be set to true if Permanent IP is to be set
	 * @throws ResourceCollectionException
	 */
	public static void configureOperatingSystemProperties(String queriedIP, BasicDiscoveryModuleAttributes attributes, 
			ResourceInstance osInst, boolean setPermanentIP) throws ResourceCollectionException
	{	
		String hostname = queriedIP;
		try {
			// Try to get hostname, use connection an IP if fails
			InetAddress address = InetAddress.getByName(queriedIP);
			if (address != null) {
				hostname = address.getCanonicalHostName();
			}
		} catch (UnknownHostException he) {
			// Fail to find hostname for IP
		}
		// Name and SystemId carry the resolved hostname, while PrimaryHostname keeps the queried
		// IP.
		osInst.setProperty(new Property("Name", hostname, 1));
		osInst.setProperty(new Property("SystemId", hostname, 1));	
        osInst.setProperty(new Property("PrimaryHostname", queriedIP, 1));
        // The source token is the profile's discovery instance id, stored as a one-element array.
        String[] sourceTokens = new String[] {attributes.getDiscoveryInstanceId()};
        osInst.setProperty(new Property("SourceTokens", sourceTokens, 20));
        if(setPermanentIP) {
        	// Record the queried IP as permanent IP address
        	osInst.setProperty(new Property("Permanent_IPAddresses", new String[]{queriedIP}, 20));
        }
      
	}
	
	/** 
	 * This method will create a DNSProtocolEndpoint instance used for name resolution 
	 * and configure DNSProtocolEndpoint accordingly
	 * @param queriedIP
	 * @return the DNSProtocolEndpoint instance, or null if no hostname differing from the IP was found
	 * @throws UnknownHostException
	 * @throws ResourceCollectionException
	 */
	public static ResourceInstance configureDNSProtocolEndpointProperties(String queriedIP) throws UnknownHostException, ResourceCollectionException
	{	
		String hostname = queriedIP;
		ResourceInstance dnsInstance = null;
		// Try to get hostname, use connection an IP if fails
        InetAddress address = InetAddress.getByName(queriedIP);
        if (address != null) {
        	hostname = address.getCanonicalHostName();
        }

        // When lookup returns the IP itself, no name was found, so no DNS endpoint is created and
        // null is returned.
        if(hostname != null && !hostname.equals(queriedIP)) { 
        	dnsInstance = new ResourceInstance("", null, "DNSProtocolEndpoint");
        	dnsInstance.setProperty(new Property("Name", hostname, 1));        
        	dnsInstance.setProperty(new Property("Hostname", hostname, 1));
        }
        
        return dnsInstance;
	}
	
	/**
	 * This method will configure the Name, IPv4Address and IPv6Address properties, respective to the current IP supplied to the method.
	 * @param currentIP
	 * @param ippeInst
	 * @throws ResourceCollectionException
	 */
	public static String configureIPPrototcolEndpointAddressProperties(String currentIP, ResourceInstance ippeInst) throws ResourceCollectionException
	{
		// A null queried IP skips the IsManagement block below.
		return configureIPPrototcolEndpointAddressProperties(null, currentIP, ippeInst);
	}
	
	/**
	 * This method will configure the Name, IPv4Address and IPv6Address properties, respective to the current IP supplied to the method.
	 * @param queriedIP
	 * @param currentIP
	 * @param ippeInst
	 * @throws ResourceCollectionException
	 */
	public static String configureIPPrototcolEndpointAddressProperties(String queriedIP, String currentIP, ResourceInstance ippeInst) throws ResourceCollectionException
	{
		final String METHOD = "configureIPPrototcolEndpointAddressProperties";
		
		if(logger.isLoggable(Level.FINER)) {
        	logger.entering(CLASSNAME, METHOD, "queriedIP: " + queriedIP);
        }
		
        String manageableIp = null; 
        String prefixLength = null;
        InetAddress inet = null;
        
        try {
			manageableIp = getManageableIPAddress(currentIP);
			// A null manageable address means this IP is not configured, and the caller receives
			// null.
			if(manageableIp == null) {
				return null;
			}        
			inet = InetAddress.getByName(manageableIp);
	    } 
	    catch (Exception e) 
	    {
	    	FfdcLogger.logp(e, CLASSNAME, CLASSNAME, METHOD, 159, 
 					new Object[] { "Failed to getManageableIPAddress.", currentIP, manageableIp});
			
			logger.log(Level.SEVERE, "An exception occurred with getManageableIPAddress", e);
			if (logger.isLoggable(Level.FINER)){
	    		logger.exiting(CLASSNAME, METHOD);
	    	}	
	    	// Failures return null instead of throwing, so callers must check the result.
	    	return null;
	    }
        
        if(inet instanceof Inet6Address) {
        	ippeInst.setProperty(new Property("IPv6Address", manageableIp, 1));
        	
        	// If queried IP contains a prefixLength, capture it here so we can append to name below 
        	if(currentIP.contains("/")) {
        		prefixLength = IpAddrUtil.retrieveSuffixFromLocalOrScope(currentIP);
        		if(prefixLength != null) {
        			// substring(1) drops the leading '/' from the suffix; for example, "/64"
        			// becomes the short value 64, while the Name keeps "/64".
        			ippeInst.setProperty(new Property("PrefixLength", Short.valueOf(prefixLength.substring(1)), 9));
        		}
        	}
        }
        else {
        	ippeInst.setProperty(new Property("IPv4Address", manageableIp, 1));                  
        }     
        // Only IPv6 addresses can get a prefix appended; for example, "fe80::1" with "/64" becomes
        // "fe80::1/64".
        ippeInst.setProperty(new Property("Name",  manageableIp + (prefixLength != null ? prefixLength : ""), 1));
        
        /*
         * The IP in the IP collection is not assumed to be the primary IP,
         * so check whether it is the same as the queried IP.
         */
        
        if(getRequireSLPQueryIP() && queriedIP != null) {
        	// If the IP is the same as the queried IP lets set isMgmt to true
        	if(manageableIp.equals(queriedIP)) {
        		// Only an address equal to the queried IP is marked as the management address.
        		ippeInst.setProperty(new Property("IsManagement", true, 15));
        	} else {
        		ippeInst.setProperty(new Property("IsManagement", false, 15));
        	}
    		// This flag is set whenever IsManagement was set, so updates do not override the
    		// value.
    		ippeInst.setProperty(new Property("IgnoreIsMgmtOnUpdate", "true", 1));
    	} 
        if(logger.isLoggable(Level.FINER)) {
        	logger.exiting(CLASSNAME, METHOD);
        }
        // Return manageable IP
        return manageableIp;
	}
	
	/**
	 * This method will configure the RemoteServiceAccessPoint properties required to connect to a remote service.
	 * @param scheme
	 * @param ipAddress
	 * @param port
	 * @param sapInstance
	 * @throws ResourceCollectionException
	 * @throws UnknownHostException
	 */
	public static void configureRSAPProperties(String scheme,
		String ipAddress, int port, ResourceInstance sapInstance) throws ResourceCollectionException, UnknownHostException 
	{
		configureRSAPProperties(scheme, ipAddress, port, null, sapInstance, true, true);
	}
	
	/**
	 * This method will configure the RemoteServiceAccessPoint properties required to connect to a remote service.
	 * @param scheme
	 * @param ipAddress
	 * @param port
	 * @param suffix Will be added to the end of AccessInfo prop
	 * @param sapInstance
	 * @param createIPAddressProp Toggles creation of IPAddress property
	 * @param createNameProp Toggles creation of Name property
	 * @throws ResourceCollectionException
	 * @throws UnknownHostException
	 */
	public static void configureRSAPProperties(String scheme,
		String ipAddress, int port, String suffix, ResourceInstance sapInstance, 
		boolean createIPAddressProp, boolean createNameProp) throws ResourceCollectionException, UnknownHostException
	{	
		// The address is normalized through InetAddress, so the access URL uses its literal form,
		// while the IPAddress property keeps the string the caller passed.
		InetAddress inet = InetAddress.getByName(ipAddress);
		
		String accessInfo;
		if(inet instanceof Inet6Address) {
			accessInfo = scheme + "://[" + inet.getHostAddress() + "]:" + Integer.toString(port) + "/";
		}
		else {
			accessInfo = scheme + "://" + inet.getHostAddress() + ":" + Integer.toString(port) + "/";
		}
		
		if(suffix != null) {
			// The suffix goes after the trailing '/', so it should not start with a slash.
			accessInfo = accessInfo.concat(suffix);
		}
		
		sapInstance.setProperty(new Property("AccessInfo", accessInfo, 1));
		
		if(createNameProp) {
			sapInstance.setProperty(new Property("Name", accessInfo, 1));
		}
		
		if(createIPAddressProp) {
			sapInstance.setProperty(new Property("IPAddress", ipAddress, 1));		
		}
	}

}
