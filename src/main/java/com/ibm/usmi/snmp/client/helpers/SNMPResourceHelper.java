package com.ibm.usmi.snmp.client.helpers;

import com.ibm.sysmgmt.resource.caching.ResourceCachingException;
import com.ibm.sysmgmt.resource.collection.Property;
import com.ibm.sysmgmt.resource.collection.ResourceCollectionException;
import com.ibm.sysmgmt.resource.collection.ResourceInstance;
import com.ibm.sysmgmt.resource.collection.ResourceListCriteria;
import com.ibm.usmi.server.security.cts.impl.credential.snmp.SNMPCredential;
import com.ibm.usmi.server.security.cts.impl.credential.snmpv3.SNMPV3Credentials;
import com.ibm.usmi.server.security.cts.services.ICredential;
import com.ibm.usmi.server.security.cts.services.IIdentity;
import com.ibm.usmi.services.persistence.IPersistenceService;
import com.ibm.usmi.services.persistence.IPersistentStorage;
import com.ibm.usmi.services.persistence.PersistentStorageException;
import com.ibm.usmi.snmp.client.SNMPAddressBlock;
import com.ibm.usmi.snmp.client.SNMPDeviceData;
import com.ibm.usmi.snmp.client.SNMPPlugin;
import com.ibm.usmi.snmp.client.SNMPSecurityClient;
import com.ibm.usmi.snmp.client.SystemSubTree;
import com.syrerio.twg.engine.TWGByteArrayInputStream;
import com.syrerio.twg.engine.TWGByteArrayOutputStream;
import com.syrerio.twg.libs.IntelByteBuffer;

import java.io.IOException;
import java.io.UTFDataFormatException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SNMPResourceHelper {
	private static Logger logger = Logger.getLogger("com.syrerio.twg.snmp");
	private static String CLASSNAME = SNMPResourceHelper.class.getName();

	//Persistent Layer
	private static final String PLUGIN_ID = "com.ibm.usmi.client.snmp";
	
	private static final int VERSION1 = 1;
	
	// Related Resources
	private static final String IP_PROTOCOL_ENDPOINT = "IPProtocolEndpoint";
	private static final String LAN_ENDPOINT = "LANEndpoint";
	private static final String HOSTS = "hosts";
	
	// Properties
	public static final String COMMUNITY_NAME = "CommunityOrProfileName";
	public static final String CONTACT = "Contact";
	public static final String LOCATION = "Location";
	public static final String OID = "SnmpObjectId";
	public static final String ENGINE_ID = "EngineId";
	public static final String UPTIME = "Uptime";
	public static final String NAME = "Name";
	public static final String VERSION = "Version";
	public static final String DESCRIPTION = "Description";
	
	public static final String SNMP_SCHEME = "snmp://";

	
	/**
	 * Finds the first remote service access point whose access info contains the given string.
	 * @param accessInfo access info to search for
	 * @return the matching access point, or null if none exists
	 * @throws ResourceCachingException
	 */
	public static ResourceInstance getAccessPoint(String accessInfo) throws ResourceCachingException {
		StringBuffer buffer = new StringBuffer();
		buffer.append("AccessInfo");
		buffer.append(" contains '");
		buffer.append(accessInfo);
		buffer.append("'");
		
		ResourceInstance[] sapArray = SNMPPlugin.getResourceCachingService().getResources(
            new ResourceListCriteria(
                "RemoteServiceAccessPoint",
                null,
                buffer.toString()));
		
		// When several access points match the contains query, the first one returned is used.
		if (sapArray != null && sapArray.length > 0) {
			return sapArray[0];
		}
		return null;
	}
	
	private static final String hexdigits = "0123456789ABCDEF";

	/**
	 * Builds the list of properties describing the given device data.
	 * @param deviceData device data to convert
	 * @return the property list
	 * @throws ResourceCollectionException
	 */
	public static List<Property> getDeviceDataProperties(SNMPDeviceData deviceData) throws ResourceCollectionException {
		List<Property> properties = new ArrayList<Property>();
		properties.add(new Property(VERSION, Integer.valueOf(deviceData.getVersion()).toString(), 1));
		properties.add(new Property(CONTACT, deviceData.getSystemSubTree().getSysContact(), 1));
		properties.add(new Property(LOCATION, deviceData.getSystemSubTree().getSysLocation(), 1));
		properties.add(new Property(OID, deviceData.getSystemSubTree().getSysObjectID(), 1));
		properties.add(new Property(NAME, deviceData.getSystemSubTree().getSysName(), 1));
		// Uptime is stored as a Long with type code 8, and every other field is stored as a string
		// with type code 1. parseDeviceData casts the values back to match these types.
		properties.add(new Property(UPTIME, Long.valueOf(deviceData.getSystemSubTree().getSysUpTime()), 8));
		byte[] engineID = deviceData.getEngineID();
		if(engineID !=null) {
			properties.add(new Property(ENGINE_ID, IntelByteBuffer.BytesToString(deviceData.getEngineID()), 1));
            logger.log(Level.FINEST, "getDeviceDataProperties() snmp engineID: " + IntelByteBuffer.BytesToString(deviceData.getEngineID()));       
		}
		return properties;		
	}

	/**
	 * Stores the device data as properties of the matching access point.
	 * @param accessInfo access info of the access point
	 * @param deviceData device data to store
	 * @throws ResourceCollectionException
	 */
	public static void storeDeviceData(String accessInfo, SNMPDeviceData deviceData) throws ResourceCollectionException, ResourceCachingException {
		ResourceInstance resource = getAccessPoint(accessInfo);
		if(resource == null) {
	        logger.log(Level.FINEST,"No resource with that accessInfo exists: "+ accessInfo);
			return;
		}
        resource.setProperty(new Property(VERSION, Integer.valueOf(deviceData.getVersion()).toString(), 1));
        resource.setProperty(new Property(CONTACT, deviceData.getSystemSubTree().getSysContact(), 1));
        resource.setProperty(new Property(LOCATION, deviceData.getSystemSubTree().getSysLocation(), 1));
        resource.setProperty(new Property(OID, deviceData.getSystemSubTree().getSysObjectID(), 1));
        resource.setProperty(new Property(NAME, deviceData.getSystemSubTree().getSysName(), 1));
        resource.setProperty(new Property(DESCRIPTION, deviceData.getSystemSubTree().getSysDescr(), 1));
        resource.setProperty(new Property(UPTIME, deviceData.getSystemSubTree().getSysUpTime(), 8));
		byte[] engineID = deviceData.getEngineID();
		if(engineID !=null) {
			resource.setProperty(new Property(ENGINE_ID, IntelByteBuffer.BytesToString(deviceData.getEngineID()), 1));
            logger.log(Level.FINEST, "storeDeviceData() snmp engineID: " + IntelByteBuffer.BytesToString(deviceData.getEngineID()));       
		}

         logger.log(Level.FINEST,"Updating SNMP SAP via RCS: "+ resource.getResourceId());
         SNMPPlugin.getResourceCachingService().changeResource(resource);
	}
	
	/**
	 * Reads the device data stored on the matching access point.
	 * @param accessInfo access info of the access point
	 * @return the device data, or null if no access point exists
	 * @throws ResourceCollectionException
	 */
	public static SNMPDeviceData parseDeviceData(String accessInfo) throws ResourceCollectionException, ResourceCachingException {

		ResourceInstance resource = getAccessPoint(accessInfo);
		if(resource == null) {
	        logger.log(Level.FINEST,"No resource with that accessInfo exists: "+ accessInfo);
			return null;
		}
		SNMPDeviceData deviceData = new SNMPDeviceData();		
		Property property = null;
		deviceData.setCommunityName(getContext(accessInfo));

		property = resource.getProperty(VERSION);
		if ((property != null) && (property.getValueObject() != null)) {
			// Version was stored as a decimal string, so it is parsed back to an int here. A value
			// that is not numeric throws NumberFormatException.
			int version = new Integer((String)property.getValueObject()).intValue();
			deviceData.setVersion(version);
		}
		property = resource.getProperty(ENGINE_ID);
		if ((property != null) && (property.getValueObject() != null)) {
			// The engine ID is stored as a hex string and is converted back here with
			// StringToBytes.
			byte[] engineID = StringToBytes((String)property.getValueObject());
			deviceData.setEngineID(engineID);
		}
		SystemSubTree subtree = new SystemSubTree();
		property = resource.getProperty(CONTACT);
		if ((property != null) && (property.getValueObject() != null)) 
			subtree.setSysContact((String) property.getValueObject());
		property = resource.getProperty(LOCATION);
		if ((property != null) && (property.getValueObject() != null)) 
			subtree.setSysLocation((String)property.getValueObject());
		property = resource.getProperty(OID);
		if ((property != null) && (property.getValueObject() != null)) 
			subtree.setSysObjectID((String)property.getValueObject());
		property = resource.getProperty(NAME);
		if ((property != null) && (property.getValueObject() != null)) 
			subtree.setSysName((String)property.getValueObject());
		property = resource.getProperty(DESCRIPTION);
		if ((property != null) && (property.getValue() != null)) 
			subtree.setSysDescr((String)property.getValue());
		deviceData.setSystemSubTree(subtree);

		property = resource.getProperty(UPTIME);
		if ((property != null) && (property.getValue() != null)) 
			subtree.setSysUpTime(((Long)property.getValueObject()).longValue());

		return deviceData;
	}	

    private static String getAddressBlockKey(String accessInfo) {
		return accessInfo;
	}
    
	/**
	 * Serializes the address blocks into persistent storage under the access info key.
	 * @param accessInfo access info used as storage key
	 * @param addressBlocks address blocks to store
	 */
	public static void storeAddressBlockData(String accessInfo, SNMPAddressBlock[] addressBlocks) {
		// A null or empty array writes nothing, which leaves any earlier stored data for this key
		// unchanged.
		if ((addressBlocks != null) && (addressBlocks.length > 0)) {
			IPersistenceService persistService = SNMPPlugin.getPersistentService();
			String key = getAddressBlockKey(accessInfo);
            logger.log(Level.FINEST,"Serializing "+ key);        
			TWGByteArrayOutputStream buffer = new TWGByteArrayOutputStream();
			try {
					// Version Number
					buffer.writeInt(VERSION1);
					
					//Number of address blocks
					buffer.writeInt(addressBlocks.length);
					
					//Writing address blocks
					for(int i = 0; i < addressBlocks.length; i++) {
						buffer.writeUTF(addressBlocks[i].GetIPAddress());
						
						byte[] hold = addressBlocks[i].GetPhyAddress();
						if(hold == null)
							buffer.writeInt(0);
						else {
						buffer.writeInt(addressBlocks[i].GetPhyAddress().length);

						buffer.write(addressBlocks[i].GetPhyAddress(),0,addressBlocks[i].GetPhyAddress().length);
						}
						buffer.writeUTF(addressBlocks[i].GetHostName());
						buffer.writeUTF(addressBlocks[i].GetNetmask());
						
						buffer.writeInt(addressBlocks[i].GetOffset());
					}						

				try {
					IPersistentStorage persistStore = persistService.getPersistentStorage(PLUGIN_ID);
					persistStore.open();
					persistStore.writeData(key, buffer.toByteArray());
					persistStore.close();
	                logger.log(Level.FINEST,"Successfully wrote persistent data for "+ key);        
				
				} catch (PersistentStorageException e) {
					// A storage failure is only printed, so callers are never told that the write
					// failed.
					e.printStackTrace();
				}
			} finally {
				try {
					buffer.close();
				} catch(IOException ioe) {
					if (logger.isLoggable(Level.SEVERE)) {
						logger.logp(Level.SEVERE, CLASSNAME, "storeAddressBlockData", "Error closing buffer", ioe);
					}
				}
			}
		}
	}
	
	/**
	 * Reads the address blocks stored in persistent storage under the access info key.
	 * @param accessInfo access info used as storage key
	 * @return the address blocks, or null if the stored version is not supported
	 */
	public static SNMPAddressBlock[] parseAddressBlockData(String accessInfo) {
		logger.log(Level.FINEST,"Parsing addr data "+  accessInfo);        
		IPersistenceService persistService = SNMPPlugin.getPersistentService();
		String key = getAddressBlockKey(accessInfo);
		byte[] data = null;
		SNMPAddressBlock[] addressBlocks = null;
				try {
					IPersistentStorage persistStore;
					persistStore = persistService.getPersistentStorage(PLUGIN_ID);
					persistStore.open();
					data = persistStore.readData(key);
					persistStore.close();
					logger.log(Level.FINEST,"Successfully read persistent data for "+ key);      
				} catch (PersistentStorageException e) {
					logger.throwing(CLASSNAME, "parseAddressBlock", e);
				}
			
		   // If the read failed, data is null and is passed on to the input stream as is.
		   TWGByteArrayInputStream buffer = new TWGByteArrayInputStream(data);
		   
			try {
				
				int holder = 0;
					int version = buffer.readInt();

					switch(version){
						case 1:
							try {
								
								holder = buffer.readInt();
								
								// The count read from storage sizes the array directly.
								addressBlocks = new SNMPAddressBlock[holder];
								logger.log(Level.FINEST,"Restoring address blocks count "+ holder);      

								for(int i = 0; i < addressBlocks.length; i++) {

									String ipaddr = buffer.readUTF();
									
									holder = buffer.readInt();
									byte[] holderb = new byte[holder];
									
									for(int y = 0; y < holderb.length; y++)
										holderb[y] = (byte)buffer.read();
									
									String hostname = buffer.readUTF();
									String subnetmask = buffer.readUTF();

									holder = buffer.readInt();

									addressBlocks[i] =
										new SNMPAddressBlock(ipaddr,holderb,subnetmask,hostname,"",holder,
																1);
									
								}
								
							} catch (UTFDataFormatException e) {
								// After a UTF decoding error, the partly filled array is still
								// returned, and its unread entries are null.
								logger.throwing(CLASSNAME, "parseAddressBlock", e);
							}
							break;
						default:
							logger.log(Level.FINEST,"Version is not supported");      
					}	

			} finally {
				try {
					buffer.close();
				} catch(IOException ioe) {
					if (logger.isLoggable(Level.SEVERE)) {
						logger.logp(Level.SEVERE, CLASSNAME, "parseAddressBlockData", "Error closing buffer", ioe);
					}
				}
			}
			return addressBlocks;		
	}

	/**
	 * Builds address blocks from the IP and LAN endpoints hosted by the given resource.
	 * @param resource resource whose endpoints are read
	 * @return the address blocks, or null if none could be read
	 */
	public static SNMPAddressBlock[] getAddressBlocks(ResourceInstance resource) {
		SNMPAddressBlock[] addressBlocks = null;
		try {
			ResourceInstance[] instances = SNMPPlugin.getResourceCachingService().getRelatedResources(
	                resource.getResourceReference(),
	                HOSTS,
	                IP_PROTOCOL_ENDPOINT);
			if(instances != null) {
		        // One block is built per IP endpoint. Its physical address, description and type
		        // are filled in only if a LAN endpoint with the same offset is found later.
		        addressBlocks = new SNMPAddressBlock[instances.length];
		        for(int i=0;i<addressBlocks.length;i++) {
		        	String ipAddress = null;
		        	String netMask = null;
		        	String router = null;
		        	String hostname = null;		
		        	int offset = 0;
		        	Property prop = instances[i].getProperty(SNMPResourceHelper.NAME); 
		        	if ((prop != null) && (prop.getValueObject() != null)) {
		        		ipAddress = (String) prop.getValue();
		        	}
		        	prop = instances[i].getProperty("SubnetMask"); 
		        	if ((prop != null) && (prop.getValueObject() != null)) {
		        		 netMask = (String) prop.getValue();	        	}
		        	prop = instances[i].getProperty("Gateway"); 
		        	if ((prop != null) && (prop.getValueObject() != null)) {
		        		router = (String) prop.getValue();
		        	}
		        	prop = instances[i].getProperty("Hostname"); 
		        	if ((prop != null) && (prop.getValueObject() != null)) {
		        		hostname = (String) prop.getValue();
		        	}
		        	prop = instances[i].getProperty("Offset"); 
		        	if ((prop != null) && (prop.getValueObject() != null)) {
		        		offset = ((Integer) prop.getValueObject()).intValue();
		        	}
		        	addressBlocks[i] = new SNMPAddressBlock(ipAddress, null, netMask,
		        					hostname, null, offset, 0,router);        	
		        }
		        // Match LAN endpoints to the IP address blocks by offset
		        instances = SNMPPlugin.getResourceCachingService().getRelatedResources(
		                resource.getResourceReference(),
		                HOSTS,
		                LAN_ENDPOINT);
		        if(instances != null) {
		        	for(int i=0;i<instances.length;i++) {
		        		String description = null;
		        		byte[] phyAddress = null;
		        		int type = 0;		
		        		int offset = 0;
		        		Property prop = instances[i].getProperty(SNMPResourceHelper.DESCRIPTION); 
		        		if ((prop != null) && (prop.getValueObject() != null)) {
		        			description = (String) prop.getValue();
		        		}
		        		prop = instances[i].getProperty("MACAddress"); 
		        		if ((prop != null) && (prop.getValueObject() != null)) {
		        			String macaddress = (String) prop.getValue();
		        			phyAddress = SNMPResourceHelper.StringToBytes(macaddress); 
		        		}
		        		prop = instances[i].getProperty("Type"); 
		        		if ((prop != null) && (prop.getValueObject() != null)) {
		        			type = ((Integer) prop.getValueObject()).intValue();
		        		}
		        		prop = instances[i].getProperty("Offset"); 
		        		if ((prop != null) && (prop.getValueObject() != null)) {
		        			offset = ((Integer) prop.getValueObject()).intValue();
		        		}
		        		// Every IP block whose offset equals the LAN endpoint's offset is updated,
		        		// so several blocks can share one LAN endpoint. A LAN endpoint whose
		        		// offset matches no block is ignored.
		        		for(int j=0;j<addressBlocks.length;j++) {
		        			if(addressBlocks[j].GetOffset() == offset) {
		        				addressBlocks[j].SetDescription(description);
		        				addressBlocks[j].SetPhyAddress(phyAddress);
		        				addressBlocks[j].SetType(type);
		        			}
		        		}
		       	
		        	}
		        	
		        }
			}
		} catch (ResourceCachingException ex) {
			logger.throwing(CLASSNAME, "getAddressBlocks", ex);
		}
        return addressBlocks;
	}
	
	/**
	 * Extracts the host part following the snmp:// scheme, up to the next ':' or '/'.
	 * @param accessInfo access info to parse
	 * @return the IP address, or null if it cannot be found
	 */
	public static String getIPAddressFromAccessInfo(String accessInfo) {
		logger.log(Level.INFO,"Parsing access info "+ accessInfo);		
		int delim = accessInfo.indexOf(SNMPResourceHelper.SNMP_SCHEME);
		if (delim != -1) {
			int delim2 = accessInfo.indexOf(':', delim + SNMPResourceHelper.SNMP_SCHEME.length());
			if (delim2 != -1) {
				return accessInfo.substring(delim + SNMPResourceHelper.SNMP_SCHEME.length(), delim2);
			}
			else {
				delim2 = accessInfo.indexOf('/', delim + SNMPResourceHelper.SNMP_SCHEME.length());
				if (delim2 != -1) {
					return accessInfo.substring(delim + SNMPResourceHelper.SNMP_SCHEME.length(), delim2);
				}
			}
		}
	    return null;
	}
	
	/**
	 * Gets the SNMPv3 profile name, or else the community name, stored for the access info.
	 * @param accessInfo access info to look up credentials for
	 * @return the context, or an empty string if none is found
	 */
	public static String getContext(String accessInfo) {

		String context = null;

		// Look for SNMPv3 credentials first, then fall back to community credentials.
		ArrayList<Integer> credentialTypes = new ArrayList<Integer>();
		// Credential type 4 is searched first and must yield SNMPV3Credentials. Type 3 is tried
		// only if no profile name was found.
		credentialTypes.add(Integer.valueOf(4));

		SNMPSecurityClient securityClient = new SNMPSecurityClient();
		// Get SNMP Credentials for SAP.
		List<IIdentity> identityList = securityClient.getCredentials(accessInfo, credentialTypes);
		if (identityList != null && identityList.size() > 0) {
			// Use the credential of the first identity found.
			IIdentity identity = (IIdentity) identityList.get(0);
			if (identity.hasCredential()) {
				ICredential credential = identity.getCredential();
				if (credential instanceof SNMPV3Credentials)
					context = ((SNMPV3Credentials)credential).getProfilename();
			}
		}
		if (context == null) {
			credentialTypes.remove(0);
			credentialTypes.add(Integer.valueOf(3));
			identityList = securityClient.getCredentials(accessInfo, credentialTypes);
			if (identityList != null && identityList.size() > 0) {
				// Use the credential of the first identity found.
				IIdentity identity = (IIdentity) identityList.get(0);
				if (identity.hasCredential()) {
					ICredential credential = identity.getCredential();
					if (credential instanceof SNMPCredential) {
						context = ((SNMPCredential)credential).getCommunity();
					}
				}
			}
		}
		if (context != null) {
			return context;
		}
		// This returns an empty string, never null, when no credential gives a context.
		return "";
	}	
	
	public static byte charToByte(char c) {
	    // Hex digits of either case are recognised (engine IDs are stored in lower case). Any
	    // other character gives -1, which then corrupts the byte built in StringToBytes.
	    byte ret = (byte) hexdigits.indexOf(Character.toUpperCase(c));
	    return ret;
	}
	
	/**
	 * Converts a hex string into bytes.
	 * @param str hex string
	 * @return the bytes, or an empty array for null or odd-length input
	 */
	public static  byte[] StringToBytes(String str) {
		if (str == null) return new byte[0];
	    // Odd-length input yields an empty array rather than a truncated one.
	    if (str.length()%2 != 0) return new byte[0];
	    byte[] buffer = new byte[str.length()/2];
	    for (int i=0; i < buffer.length; i++) {
	        char c1 = str.charAt(2*i);
	        char c2 = str.charAt(2*i+1);
	        // For example, "A5" gives (10<<4)|5 = 0xA5.
	        buffer[i] = (byte)((charToByte(c1)<<4) | charToByte(c2));
	    }
	    return buffer;
	}
}
