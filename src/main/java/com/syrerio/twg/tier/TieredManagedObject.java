package com.syrerio.twg.tier;

import com.ibm.net.ssh.SecureSession;
import com.ibm.sysmgmt.resource.caching.ResourceCachingException;
import com.ibm.sysmgmt.resource.collection.Property;
import com.ibm.sysmgmt.resource.collection.ResourceCollectionException;
import com.ibm.sysmgmt.resource.collection.ResourceCollectionStatus;
import com.ibm.sysmgmt.resource.collection.ResourceInstance;
import com.ibm.sysmgmt.utils.PropertyHintList;
import com.ibm.sysmgt.cim.cimfac.CIMOMHandle;
import com.ibm.sysmgt.cim.client.CIMClient;
import com.ibm.usmi.client.remotesession.IRemoteSession;
import com.ibm.usmi.client.remotesession.IRemoteSessionService;
import com.ibm.usmi.client.remotesession.ISSHRemoteSession;
import com.ibm.usmi.server.security.cts.impl.credential.password.PasswordCredential;
import com.ibm.usmi.server.security.cts.services.ICTS;
import com.ibm.usmi.server.security.cts.services.ICredential;
import com.ibm.usmi.server.security.cts.services.IIdentity;
import com.ibm.usmi.server.security.cts.services.IMapping;
import com.ibm.usmi.services.IActionListener;
import com.ibm.usmi.services.accesspoint.IServiceAccessPoint;
import com.ibm.usmi.services.accesspoint.IServicePowerAccessPoint;
import com.ibm.usmi.services.discovery.IExtendedDiscoveryStatusListener;
import com.ibm.usmi.snmp.client.SNMPDeviceData;
import com.ibm.usmi.snmp.client.helpers.SNMPResourceHelper;
import com.ibm.usmi.systems.ISystemsMEPConstants;
import com.ibm.usmi.systems.SystemsUtils;
import com.ibm.usmi.systems.endpoint.SystemsManageableEndpoint;
import com.sun.wbem.cim.CIMException;
import com.sun.wbem.security.KeystoreCredential;
import com.syrerio.twg.engine.AttributeHintList;
import com.syrerio.twg.engine.CIMKeyStoreCredential;
import com.syrerio.twg.engine.CIMModule;
import com.syrerio.twg.engine.IBMCIMSessionContext;
import com.syrerio.twg.engine.InvalidObjectIDException;
import com.syrerio.twg.engine.LegacyCIMSessionContext;
import com.syrerio.twg.engine.ListCertificateCredential;
import com.syrerio.twg.engine.ProtocolModule;
import com.syrerio.twg.engine.SNMPSessionContext;
import com.syrerio.twg.engine.SSHSessionContext;
import com.syrerio.twg.engine.TWGDatabase;
import com.syrerio.twg.engine.TWGDbDates;
import com.syrerio.twg.engine.TWGDbException;
import com.syrerio.twg.engine.TWGDbStoreRow;
import com.syrerio.twg.engine.TWGDbStoreRowsCmd;
import com.syrerio.twg.engine.TWGManagedObject;
import com.syrerio.twg.engine.TWGManagedObjectActionListener;
import com.syrerio.twg.engine.TWGNativeManagedObjectMorph;
import com.syrerio.twg.engine.TWGObjectDestroyException;
import com.syrerio.twg.engine.TWGPersistentObject;
import com.syrerio.twg.engine.TWGPersistentObjectDictionary;
import com.syrerio.twg.engine.TWGPersistentObjectRestoreException;
import com.syrerio.twg.engine.TWGPersistentObjectSaveException;
import com.syrerio.twg.engine.TWGServerServiceNode;
import com.syrerio.twg.libs.BadServiceNodeImplException;
import com.syrerio.twg.libs.Command;
import com.syrerio.twg.libs.DataValue;
import com.syrerio.twg.libs.IntValueSet;
import com.syrerio.twg.libs.IntelByteBuffer;
import com.syrerio.twg.libs.ServiceNodeClosedException;
import com.syrerio.twg.libs.ServiceNodeException;
import com.syrerio.twg.libs.StringValueSet;
import com.syrerio.twg.libs.TWGBoolean;
import com.syrerio.twg.libs.TWGByte;
import com.syrerio.twg.libs.TWGByteArray;
import com.syrerio.twg.libs.TWGDate;
import com.syrerio.twg.libs.TWGEnvironment;
import com.syrerio.twg.libs.TWGInteger;
import com.syrerio.twg.libs.TWGIntegerArray;
import com.syrerio.twg.libs.TWGLong;
import com.syrerio.twg.libs.TWGLongArray;
import com.syrerio.twg.libs.TWGString;
import com.syrerio.twg.libs.TWGStringArray;
import com.syrerio.twg.log.TWGRas;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.spec.EncodedKeySpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.logging.Logger;

@SuppressWarnings("unused")
public class TieredManagedObject extends SystemsManageableEndpoint implements LegacyCIMSessionContext, IBMCIMSessionContext, SSHSessionContext, SNMPSessionContext
{
	public static final String CLASSNAME = "com.syrerio.twg.tier.TieredManagedObject";
	private static Logger logger = Logger.getLogger("com.ibm.usmi.systems");
	
	private static final int VERSION_THREE = 3;
	private static final int VERSION_TWO = 2;
	private static final int VERSION_ONE = 1;
	
	private static final String DEFAULT_KEYSTORE = TWGEnvironment.getDataDirectory() + File.separator + "cim" + 
    File.separator + "keystore" + File.separator + "ibmd_cert.jks"; 
	
	private static final String[] attrib_ids = {
    "MO.IPaddrs", "MO.IPhosts", "MO.MACAddrList", "MO.OpSys", "MO.OpSysMajVer", "MO.OpSysMinVer", "MO.OpSysArchType", "NativeMO.uniqueid",
    "MO.UUID", "MO.Mfg", "MO.MachineTypeModel", "MO.SerialNumber", "MO.LparID", "MO.AgentType", "MO.AgentVer", "NativeMO.agentProdVersion", 
    "MO.AgentDate", "NativeMO.agentVer", "NativeMO.agentProdVer", "MO.ArchType", "MO.ComputerName", "MO.Protocols", "MO.SSHVersion", 
    "MO.SSHFingerprint", "MO.SSHPort", "MO.URL", "MO.WBEMPort", "MO.shutdown", "MO.powerdown", "MO.restart", "slp-service-type", "cim-name-space",
    "MO.CASPort"
	};
	
	private static final int[] attrib_types = {
    1, 1, 1, 0, 2, 2, 8, 2, 9, 0, 0, 0, 0, 0, 0, 0, 12, 2, 2, 8, 0, 5, 0, 0,
    4, 0, 4, 10, 10, 10, 0, 0, 4
	};
	
	private static final byte SHUTDOWN_SYSTEM = 0;
	private static final byte POWERDOWN_SYSTEM = 1;
	private static final byte RESTART_SYSTEM = 2;
	
	private boolean removed;
	
	private TWGStringArray ipAddresses;
	private TWGStringArray hostnames;
	private TWGStringArray macAddresses;
	
	private int osMajVer = -1;
	private int osMinVer = -1;
	private int agentVersion;
	private byte agentArchType;
	private byte osTypeId;
	private int wbemPort;
	private KeyPair sshKeyPair;
	
	private static final String UTF_8 = "UTF-8";
	
	private static final String PROPID_TIERED_COMPUTER_NAME = "TieredComputerName";
	private static final String PROPID_TIERED_SSH_FINGERPRINT = "TieredSSHFingerprint";
	
	//Mapping between CDT/legacy propids and usmi propids as exported by the cdt collector
	public static Map<String, String> legacyPropertyMap = Collections.synchronizedMap(new HashMap<String, String>(23));
	static{
		legacyPropertyMap.put("MO.IPaddrs","IPv4Address");
    legacyPropertyMap.put("MO.IPhosts","HostName");
    legacyPropertyMap.put("MO.MACAddrList","MACAddress");
    legacyPropertyMap.put("MO.Mfg","Manufacturer");
    //CDT/Legacy propid is machine type
    legacyPropertyMap.put("MO.MachineTypeModel","MachineType");
    legacyPropertyMap.put("MO.SerialNumber",   "SerialNumber");
    //CDT/legacy propid is architecture
    legacyPropertyMap.put("MO.ArchType","Architecture");
    legacyPropertyMap.put("MO.URL", null);
    legacyPropertyMap.put("MO.LparID", null);
    legacyPropertyMap.put("MO.shutdown", null);
    legacyPropertyMap.put("MO.powerdown", null);
    legacyPropertyMap.put("MO.restart", null);
    
 	}

	/**
	 * TieredManagedObject constructor
	 * <p>
	 * Uses the supplied name, or the host name or address when the name is empty.
	 * 
	 * @param name name for this managed endpoint
	 * @param inetAddress inet address
	 * @param protoFlags protocol flags
	 * @param attributeHintList initial attributes
	 */
	public TieredManagedObject(String name, InetAddress inetAddress, byte protoFlags, AttributeHintList attributeHintList)
	{
		super();
		this.inetAddress = inetAddress;
		
		// An empty or blank name falls back to the host name, then to the numeric address if the
		// host name is also blank.
		if ((name == null) || (name.trim().equals("")))
		{
			if (inetAddress.getHostName().trim().equals(""))
			{
				setName(inetAddress.getHostAddress());
			}
			else
			{
				setName(inetAddress.getHostName());
			}
		}
		else
		{
			setName(name);
		}
		
		ipAddresses = new TWGStringArray();
		ipAddresses.appendValue(inetAddress.getHostAddress());
		
		setConsoleDeletable(true);
		setConsoleRenamable(true);
		
		try
		{
			save();
			long moid = ObjectID();
			setAccessRequestSupported(true);
			// Attributes are filled in before the tracker registration, so the tracker receives
			// the address, host and MAC lists as they stand after this update.
			updateAttributes(attributeHintList, true);
			
			Tier0ManagedObjectFactory.systemTracker.add(moid, getUniqueID(), getSshFingerprint(), ipAddresses, hostnames, macAddresses);
			setState(5);
		}
		catch (TWGPersistentObjectSaveException exception)
		{
			// TBD this should not happen
		}
		catch (InvalidObjectIDException exception)
		{
			// TBD this should not happen
		}
	}
	
	/**
	 * inetAddress is not used here. The address comes only from the PrimaryHostname property of a
	 * resource, and none is passed, so the object is made without an address.
	 */
	public TieredManagedObject(String name, InetAddress inetAddress, PropertyHintList propertyHintList)
	{
		this(name, propertyHintList, null);
	}
	
	public TieredManagedObject(String name, PropertyHintList propertyHintList, ResourceInstance resourceInstance)
	{
		super(resourceInstance);
		logger.log(Level.INFO, "Added MEP with name "+name);
		logger.log(Level.FINEST, "Looking for PrimaryHostname");
		
		Property property = resourceInstance == null ? null : resourceInstance.getProperty("PrimaryHostname");
		if(  property != null && property.getValueObject() != null)
		{
			String value = property.getValue();
			try
			{
				logger.log(Level.FINEST, "Setting PrimaryHostname on MEP to "+value);
				// An unresolvable PrimaryHostname is logged and leaves the address fields unset.
				inetAddress = InetAddress.getByName(value);
				ipAddresses = new TWGStringArray();
				ipAddresses.appendValue(value);
			} catch (UnknownHostException e)
			{
				logger.log(Level.FINEST, "Invalid PrimaryHostname "+value);
			}
		}
		
		try
		{
			save();
			ObjectID();
			setAccessRequestSupported(true);
		}
		catch (TWGPersistentObjectSaveException exception)
		{
			// TBD this should not happen
		}
		catch (InvalidObjectIDException exception)
		{
			// TBD this should not happen
		}
		logger.log(Level.INFO, "Finished constructing TierMEP");
	}

	/**
	 * Constructor used for deserialization from the database
	 */
	public TieredManagedObject()
	{
	}
	
	public TieredManagedObject(boolean doInit)
	{
		
	}
	
	protected void copyTo(TWGManagedObject managedObject)
	{
		super.copyTo(managedObject);
		// The class is compared by name, so only the exact TWGNativeManagedObject class gets the
		// IPC path and unique id. Subclasses of it do not.
		if(((Object) managedObject).getClass().getName().equals("com.syrerio.twg.engine.TWGNativeManagedObject"))
		{
			List<ResourceInstance> saps = getIPCRSAPsFromRCS();
			
			// With no IPC access point, only the superclass fields are copied.
			if( saps.size() >0 ){
				logger.log(Level.FINEST,"Copying TieredManagedObject to NMO with IPC");
				String ipcPath = null;
				ResourceInstance sap = saps.get(0);
				Property property = sap.getProperty("AccessInfo");
				if(  property != null && property.getValueObject() != null)
				{
					String accessInfo = (String) property.getValueObject();
					String ipcPrefix = "ipc://";
					ipcPath = accessInfo.substring(ipcPrefix.length());
					int index0 = ipcPath.lastIndexOf("::");
					ipcPath = ipcPath.substring(0, index0);
					logger.log(Level.FINEST, "IPC Path from SAP is " + ipcPath);
					
					managedObject.setAttributeValue("NativeMO.uniqueid", new TWGLong(this.getUniqueID()));
					managedObject.setAttributeValue("NativeMO.path", new TWGString(ipcPath));
				}
				else
				{
					TWGRas.error(72057594037927936L, "copyTo: could not find IPC path on SAP");
					return;
				}
			}
			else
			{
				logger.log(Level.FINEST,"Copying TieredManagedObject to NMO with CAS");
			}
		}
	}
	
	public String impersonateMO()
	{
		if (isTier1System() == true)
		{
			return (new String("com.syrerio.twg.tier.DummyTieredManagedObject"));
		}
		else if (isTier2System() == true)
		{
			return (new String("com.syrerio.twg.tier.DummyTieredManagedObject"));
		}
		return (null);
	}
	
	/**
	 * Method to generically applications can obtain the username for the user to be used by MEP users
	 * 
	 * @return returns null or the username.
	 */
	public String getUsername()
	{
		if (!isAccessDenied())
		{
			// Access points are tried in order, and the first one that yields a username wins. No
			// username is returned while access is denied.
			for(ResourceInstance sap : getServiceAccessPoints())
			{
			  Property property = sap.getProperty("AccessInfo");
				if(  property != null && property.getValueObject() != null)
				{
					String accessInfo = (String) property.getValueObject();
					String username = getUsername(accessInfo);
					if (username != null)
					{
						return (username);
					}
				}
			}
		}
		return (null);
	}
	
	public char[] getPassword()
	{
		if (!isAccessDenied())
		{
			for(ResourceInstance sap : getServiceAccessPoints())
			{
			  Property property = sap.getProperty("AccessInfo");
				if(  property != null && property.getValueObject() != null)
				{
					String accessInfo = (String) property.getValueObject();
					char[] pw = getPassword(accessInfo);
					if (pw != null)
					{
						return (pw);
				}
			}
		}
	}
		return (null);
	}
	
	private String getUsername(String accessInfo)
	{
		ICTS ctsService = Tier0ManagedObjectFactory.getCTSService();
		
		try
		{
			// Only the first credential mapping is used.
			List<IMapping> mappings = ctsService.getMapping("any_authenticated_user", accessInfo, null);
			if ((mappings != null) && (mappings.size() > 0))
			{
				IMapping mapping = mappings.get(0);
				IIdentity i = mapping.getTargetUserIdentity();
				return (i.getUserPrincipal());
			}
			else
			{
				logger.log(Level.FINEST, "No credential mapping exists for " + accessInfo);
				return (null);
			}
		}
		catch (Exception e)
		{
			logger.log(Level.FINEST, "Could not retrieve username for " + accessInfo);
			e.printStackTrace();
			return (null);
		}
	}
	
	private char[] getPassword(String accessInfo)
	{
		ICTS ctsService = Tier0ManagedObjectFactory.getCTSService();
		
		try
		{
			List<IMapping> mappings = ctsService.getMapping("any_authenticated_user", accessInfo, null);
			if ((mappings != null) && (mappings.size() > 0))
			{
				IMapping mapping = mappings.get(0);
				IIdentity i = mapping.getTargetUserIdentity();
				
				ICredential c = i.getCredential();
				// only password credentials are supported
				if (c.getCredentialType() != 1)
				{
					return (null);
				}
				
				PasswordCredential passwordCredential = (PasswordCredential) c;
				
				char[] password = passwordCredential.getPassword();
				
				return (password);
			}
			else
			{
				logger.log(Level.FINEST, "No credential mapping exists for " + accessInfo);
				return (null);
			}
		}
		catch (Exception e)
		{
			logger.log(Level.FINEST, "Could not retrieve username for " + accessInfo);
			e.printStackTrace();
			return (null);
		}
	}
	
	
	
	
	public KeyPair getSSHKeyPair()
	{
		if (!isAccessDenied())
		{
			if (sshKeyPair == null)
			{
				// The key pair is loaded on first use and kept. If loading fails it stays null, so
				// the next call tries again.
				sshKeyPair = restoreKeyPair();
			}
			
			return (sshKeyPair);
		}
		
		return (null);
	}
	
	
	public KeystoreCredential getKeystoreCredential()
	{
		KeystoreCredential retCred = null;
		if(!isAccessDenied()) {
			//First look for a ListCertificateCredential
			ListCertificateCredential lcc = new ListCertificateCredential();
			
			CIMKeyStoreCredential cimKeyStoreCredential = null;
			if(lcc.load())
			{
				// The keystore password is copied into a char array. Without a stored credential,
				// a single space is used as the password.
				char[] pswd = new char[lcc.getPassword().length()];
				lcc.getPassword().getChars(0, pswd.length, pswd, 0);
				if (cimKeyStoreCredential == null)
				{
					cimKeyStoreCredential = new CIMKeyStoreCredential(DEFAULT_KEYSTORE, pswd);
					cimKeyStoreCredential.setKeyAlias(lcc.getAlias());
				}
			}
			else{
				if (cimKeyStoreCredential == null)
				{
			   char[] pswd = new char[]{' '};
					cimKeyStoreCredential = new CIMKeyStoreCredential(DEFAULT_KEYSTORE, pswd);
				}

			}
			return cimKeyStoreCredential.getLegacyKeyStoreCredential();
		}
		return retCred;
	}
	
		
	public org.sblim.wbem.client.CIMClient newIBMCIMClient(String namespace) throws org.sblim.wbem.cim.CIMException
	{
		return (null);
	}
	
	public SecureSession getSecureSession()
	{
		SecureSession result = null;
		
		if (isAccessDenied())
		{
			logger.log(Level.WARNING, "getSecureSession - Access is denied");
			return result;
		}
		
		String accessInfo = null;
		
		IRemoteSessionService service = Tier0ManagedObjectFactory.getRemoteClientService();
		if(service != null)
		{
			List<ResourceInstance> resources = getServiceAccessPoints();
			ResourceInstance resource = null;
			
			if((resources != null) && (resources.size() > 0))
				{
					Iterator i = resources.iterator();
					
					while(i.hasNext())
					{
						resource = (ResourceInstance) i.next();
						
						Property property = resource.getProperty("AccessType");
						if(property == null) continue;
						String accessType = (String) property.getValueObject();
						logger.log(Level.FINEST, "SAP type " + accessType);
						
						// The first access point whose AccessType is SSH is used, compared without
						// regard to case.
						if(accessType.equalsIgnoreCase("SSH"))
							{
							property = resource.getProperty("AccessInfo");
							accessInfo = (String) property.getValueObject();
								break;
							}
						}
				if(accessInfo != null)
				{
						logger.log(Level.WARNING, "SSH access point found for this MEP " + accessInfo);
					try{
						IRemoteSession remoteSession = service.getSession(accessInfo);
						if (remoteSession == null)
						{
							logger.log(Level.WARNING, "Could not get remote session for " + accessInfo);
						}
						else
						{
							logger.log(Level.WARNING, "Returning remote session for " + accessInfo);
							// The session is cast to the SSH session type, and any failure is
							// logged with null returned.
							result = ((ISSHRemoteSession) remoteSession)
								.getSecureSession();
				}
					}catch(Exception e)
					{
						logger.log(Level.WARNING, "Exception getting remote session for " + accessInfo);
						logger.throwing("com.syrerio.twg.tier.TieredManagedObject", "getSecureSession", e);
						
					}
				}
				else
				{
					logger.log(Level.WARNING, "No SSH access point found for this MEP");
				}
			}
		}
		return result;
	}
	
	
	public Certificate getCertificate()
	{
		Certificate c = null;
		
		//First look for a ListCertificateCredential
		ListCertificateCredential lcc = new ListCertificateCredential();
		
		CIMKeyStoreCredential cimKeyStoreCredential = null;
		if(lcc.load())
		{
			char[] pswd = new char[lcc.getPassword().length()];
			lcc.getPassword().getChars(0, pswd.length, pswd, 0);
			if (cimKeyStoreCredential == null)
			{
				cimKeyStoreCredential = new CIMKeyStoreCredential(DEFAULT_KEYSTORE, pswd);
				cimKeyStoreCredential.setKeyAlias(lcc.getAlias());
			}
		}
		else{
			if (cimKeyStoreCredential == null)
			{
		   char[] pswd = new char[]{' '};
				cimKeyStoreCredential = new CIMKeyStoreCredential(DEFAULT_KEYSTORE, pswd);
			}

		}
	
		try
		{
			c = cimKeyStoreCredential.getCertificate();
		}
		catch (NoSuchAlgorithmException nsae){
			TWGRas.error(72057594037927936L, "TieredManagedObject:getCertificate: No such algorithm exception:"+nsae);
		}
		catch (CertificateException ce){
			TWGRas.error(72057594037927936L, "TieredManagedObject:getCertificate: Certificate exception:"+ce);
		}
		catch (FileNotFoundException fnfe){
			TWGRas.error(72057594037927936L, "TieredManagedObject:getCertificate: File not found exception:"+fnfe);
		}
		catch (IOException ioe){
			TWGRas.error(72057594037927936L, "TieredManagedObject:getCertificate: IO exception:"+ioe);
		}
		catch (KeyStoreException kse){
			TWGRas.error(72057594037927936L, "TieredManagedObject:getCertificate: Keystore exception:"+kse);
		}
		
		return (c);
	}
	
	public CIMOMHandle newLegacyCIMClient(String namespace) throws CIMException{
		
		ListCertificateCredential lcc = new ListCertificateCredential();
		
		CIMKeyStoreCredential cimKeyStoreCredential = null;
		if(lcc.load())
		{
			char[] pswd = new char[lcc.getPassword().length()];
			lcc.getPassword().getChars(0, pswd.length, pswd, 0);
			if (cimKeyStoreCredential == null)
			{
				cimKeyStoreCredential = new CIMKeyStoreCredential(DEFAULT_KEYSTORE, pswd);
				cimKeyStoreCredential.setKeyAlias(lcc.getAlias());
			}
		}
		else{
			if (cimKeyStoreCredential == null)
			{
		   char[] pswd = new char[]{' '};
				cimKeyStoreCredential = new CIMKeyStoreCredential(DEFAULT_KEYSTORE, pswd);
			}

		}

		CIMClient client = CIMModule.newLegacyCIMClient(namespace,getInetAddress(), wbemPort, getUsername(), null, cimKeyStoreCredential.getLegacyKeyStoreCredential());
		
		return (client);
	}
	public boolean supportsCIMProfile(String name)
	{
		
		return (true);
	}
	public String getNameSpace()
	{
		
		
		return (new String("root/ibmsd"));
	}
	private void setUniqueID(long uid)
	{
		// Stored as upper-case hex without padding, so 255 is stored as "FF". getUniqueID parses
		// it back into a long.
		setUid(Long.toHexString(uid).toUpperCase());
	}
	
	private long getUniqueID()
	{
		long result = 0;
		
		Property prop = getProperty("UniqueID",Locale.getDefault());
		if (prop != null)
		{
			Object val = prop.getValueObject();
			if (val != null && val instanceof String)
			{
				try
				{
					result = SystemsUtils.parseHexStringToLong((String)val);					
				}
				catch (NumberFormatException e)
				{
					logger.log(Level.SEVERE,"Bad UniqueId: "+val, e);
				}
			}
		}
		
		return (result);
	}
	
	public byte[] getUUID()
	{
		byte[] result = null;
		
		Property prop = getProperty("SystemBoardUUID",Locale.getDefault());
		if (prop != null)
		{
			Object val = prop.getValueObject();
			if (val != null && val instanceof String)
			{
				String uuidString = (String)val;
				try
				{
					//Need a more realiable method to translate this byte[]
					result = uuidString.getBytes("ASCII");
				}
				catch (UnsupportedEncodingException e)
				{
					logger.log(Level.SEVERE, "ASCII encoding not available", e);
				}
			}
		}
		
		return (result);
	}
	
	public int[] getLegacyAgentProtocols()
	{
		Property property = getProperty("Protocols", null);
		
		if ((property == null) || (property.getValueObject() == null))
		{
			return (null);
		}
		String[] protocolStrings = (String[]) property.getValueObject();
		int[] protocols = new int[protocolStrings.length];
		
		for (int i = 0; i < protocolStrings.length; i++)
		{
			String protocolString = protocolStrings[i];
			if (protocolString.equalsIgnoreCase("DCOM"))
			{
				protocols[i] = 1;
			}
			else if (protocolString.equalsIgnoreCase("SSH"))
			{
				protocols[i] = 2;
			}
			else if (protocolString.equalsIgnoreCase("CIM"))
			{
				protocols[i] = 4;
			}
			else if (protocolString.equalsIgnoreCase("IPC"))
			{
				protocols[i] = 8;
			}
			else if (protocolString.equalsIgnoreCase("SNMP"))
			{
				protocols[i] = 16;
			}else if (protocolString.equalsIgnoreCase("CAS"))
			{
				protocols[i] = 32;
			}
		}
		
		return (protocols);
		
	}
	
	public String getLegacyAgentLevel()
	{
		// A CAS access point decides the level at once, whatever comes later in the list. CIM only
		// raises "Agentless" to "Core_Services".
		String level = "Agentless";
		for(ResourceInstance sap : getServiceAccessPoints())
		{
			Property accessType = sap.getProperty("AccessType");
			String type = (String)accessType.getValueObject();
			if(type.equalsIgnoreCase("CIM"))
			{
				level = "Core_Services";
			}
			else if(type.equalsIgnoreCase("CAS"))
			{
				return  "Rich_Agent";
			}
		}
		return level;
	}

	public String getAgentVersion()
	{
		String version = null;
		ResourceInstance[] capabilities = getMgmtSoftwareCapabilities();
		for(ResourceInstance capability : capabilities)
		{
      Property versionProperty = capability.getProperty("Version");
      if(versionProperty != null)
      {
      	 version = (String) versionProperty.getValueObject();
      	 if(version != null)
      	 {
      	 	return version;
      	 }
      }
		}
		return version;
	}
	
	public String getAgentDisplayVersion()
	{
		return getAgentVersion();
	}
	
	public Date getAgentDate()
	{
		return null;
	}
	public void requestAccess(String uid, String pwd, Object requestIdObject, TWGManagedObjectActionListener actionListener)
	{
		String reqID = "RequestAccess" + getObjectID();
		RequestAccessListener listener = new RequestAccessListener();
		requestAccess(uid, pwd, reqID, listener);
		int result = mapMEPActionListenerResult(listener.getResult());
		logger.log(Level.FINE,"Request Access returned "+result);
		//TODO: check to see what request Id Object is used for
		actionListener.actionResultNofication(this, requestIdObject, result);
	}
	
	private class RequestAccessListener implements IActionListener{
		/**
		 * The result stays 4 unless the callback runs before requestAccess returns, because it is
		 * read immediately after that call.
		 */
		int result = 4;
		public RequestAccessListener()
		{}
		public void actionResultNotification(Object reqID, int result)
		{
			this.result = result;
		}
		
		public int getResult()
		{
			return result;
		}

		public String getResultMessage(Locale locale) {
			return "";
		}
	}
	/**
	 * Values 0 to 5 pass through unchanged, and anything else becomes 2.
	 */
	private int mapMEPActionListenerResult(int result)
	{
		switch (result)
		{
		case 0:
		{
			return (0);
		}
		case 1:
		{
			return (1);
		}
		case 2:
		{
			return (2);
		}
		case 3:
		{
			return (3);
		}
		case 4:
		{
			return (4);
		}
		case 5:
		{
			return (5);
		}
		default:
		{
			return (2);
		}
		}
	}
	
	public void requestShutdown(Object reqIdObj, TWGManagedObjectActionListener resultListener)
	{
		requestPowerAction(reqIdObj, resultListener, 0);
	}
	
	public void requestPowerdown(Object reqIdObj, TWGManagedObjectActionListener resultListener)
	{
		requestPowerAction(reqIdObj, resultListener, 1);
	}
	
	public void requestRestart(Object reqIdObj, TWGManagedObjectActionListener resultListener)
	{
		requestPowerAction(reqIdObj, resultListener, 2);
	}
	private void requestPowerAction(Object reqIdObj, TWGManagedObjectActionListener resultListener, int action)
	{
		List<ResourceInstance> dcomsaps = getServiceAccessPoints("DCOM");
		List<ResourceInstance> sshsaps = getServiceAccessPoints("SSH");
		List<ResourceInstance> saps = null;
		// With neither a DCOM nor an SSH access point, the method returns and the listener is
		// never notified.
		if(dcomsaps.size() == 0 && sshsaps.size() == 0)	return;
		else
		{
			// When both kinds exist, SSH wins because it is assigned second.
			if(dcomsaps.size()>0)
				saps = dcomsaps;
			if(sshsaps.size()>0)
				saps = sshsaps;
		}
		
		String accessInfo = null;
		String protocol = null;
		if(saps.size()>0)
		{
			ResourceInstance sap = saps.get(0);
			Property property = sap.getProperty("AccessInfo");
	    if(  property != null && property.getValueObject() != null)
	    {
        accessInfo = (String) property.getValueObject();
	    } else{	logger.log(Level.FINEST, "requestPowerAction : Could not get AccessInfo"); return;}
	    
			property = sap.getProperty("AccessClass");
	    if(  property != null && property.getValueObject() != null)
	    {
        protocol = (String) property.getValueObject();
	    } else{	logger.log(Level.FINEST, "requestPowerAction : Could not get AccessClass");return;}		
		}

		Collection<IServiceAccessPoint> servicesaps;
		
		servicesaps = getServiceAccessPointRegistryListener().getAllAccessPoints();
		Iterator<IServiceAccessPoint> sapIterator = servicesaps.iterator();
		while(sapIterator.hasNext())
		{
			IServiceAccessPoint sap = sapIterator.next();
			if( sap instanceof IServicePowerAccessPoint )
			{
				// The service access point is matched by its exact class name together with the
				// AccessClass text. If neither pair matches, no result is reported.
				if(protocol.equals("com.ibm.usmi.systems.accesspoint.ssh.sshsap") &&
						((Object) sap).getClass().toString().equals("class com.ibm.usmi.systems.accesspoint.ssh.SSHServiceAccessPoint"))
				{
				IServicePowerAccessPoint ipap = (IServicePowerAccessPoint) sap;
				logger.log(Level.FINEST, "requestPowerAction: Invoking power api SSH protocol");
				int result = mapPowerActionResult(ipap.requestPowerAction(accessInfo, action, osType));
				resultListener.actionResultNofication(this, reqIdObj, result);
				return;
				}else if(protocol.equals("com.ibm.usmi.systems.accesspoint.windows.windowssap") &&
	      		((Object) sap).getClass().toString().equals("class com.ibm.usmi.systems.accesspoint.windows.WindowsServiceAccessPoint"))
				{
					IServicePowerAccessPoint ipap = (IServicePowerAccessPoint) sap;
					logger.log(Level.FINEST, "requestPowerAction: Invoking power api Windows protocol");
					int result = mapPowerActionResult(ipap.requestPowerAction(accessInfo, action, osTypeId));
					resultListener.actionResultNofication(this, reqIdObj, result);
					return;
				}
				
			}
		}
	}
	
	
	/**
	 * Power results are mapped as 1 to 0 and 2 to 5. Every other value becomes 2.
	 */
	private int mapPowerActionResult(int result)
	{
		switch (result)
		{
		case 1:
		{
			return (0);
		}
		case 2:
		{
			return (5);
		}
		default:
		{
			return (2);
		}
		}
	}
	
	
	
	protected void updateLegacyModel(PropertyHintList propertyList)
	{
		Object value;
		
		if ((value = propertyList.getAttributeValue("ComputerName")) != null)
		{
			setComputerName((String) value);
			ObjectChangedNotify(6);
		}
		
		if ((value = propertyList.getAttributeValue("ClientServices")) != null)
		{
			String[] servicesArray = (String[]) value;
			StringValueSet servicesSet = new StringValueSet(servicesArray, 0, servicesArray.length);
			ReplaceClientServiceList(servicesSet);
			ObjectChangedNotify(6);
		}
		
		int[] prots = getLegacyAgentProtocols();
		if (prots != null)
		{
			for (int i = 0; i < prots.length; i++)
			{
				int prot = prots[i];
				
				// SSH
				if (prot == 2)
				{
					// Restart is enabled for SSH, and all three power actions for DCOM, only while
					// that access point is unlocked.
					if (isSAPUnlocked("SSH"))
					{
						setRestartSupported(true);
					}
				}
				
				// DCOM
				if (prot == 1)
				{
					if (isSAPUnlocked("DCOM"))
					{
						setShutdownSupported(true);
						setPowerdownSupported(true);
						setRestartSupported(true);
					}
				}
			}
		}
	}
	
	
	
	
	private void updateAttributes(AttributeHintList attributeHintList, boolean tierChanged)
	{
		boolean databaseAttributeChanged = false;
		boolean attributeChanged = false;
		
		DataValue ipDataValue = attributeHintList.getAttributeValue("MO.IPaddrs");
		TWGStringArray oldAddresses =  ipAddresses;
		if (ipDataValue != null)
		{
			ipAddresses = (TWGStringArray) ipDataValue;
			attributeChanged = true;
		}
		/*
		 * Call to get InetAddress ensures that inetAddress field is populated
		 * by calling loadInetAddress()
		 */
		InetAddress inetAddr = getInetAddress();
		if (ipAddresses != null)
		{
			TWGStringArray tempIpAddresses = new TWGStringArray();
			
			// The primary address always goes first. Copies of it already in the list are skipped,
			// so it appears only once. For example, [B, A] with primary A becomes [A, B].
			tempIpAddresses.appendValue(inetAddr.getHostAddress());
			
			for (int i = 0; i < ipAddresses.getLength(); i++)
			{
				if (!ipAddresses.getValueAt(i).equals(inetAddr.getHostAddress()))
				{
					tempIpAddresses.appendValue(ipAddresses.getValueAt(i));
				}
			}
			
			ipAddresses = tempIpAddresses;
			// A change is reported only when an old list existed and its text differs from the new
			// list.
			if(oldAddresses!= null && !( ipAddresses.toString().equals(oldAddresses.toString())) )
        ipAddressChangeNotify(this, oldAddresses.getValue(), ipAddresses.getValue());
		}
		else
		{
			ipAddresses = new TWGStringArray();
			ipAddresses.appendValue(inetAddr.getHostAddress());
			attributeChanged = true;
		}
		
		DataValue hostsDataValue = attributeHintList.getAttributeValue("MO.IPhosts");
		if (hostsDataValue != null)
		{
			hostnames = (TWGStringArray) hostsDataValue;
			attributeChanged = true;
		}
		
		if (hostnames != null)
		{
			TWGStringArray tempHostnames = new TWGStringArray();
			
			// Adding inetaddr.getHostaname() to the hostnames array.
			// We should do this ONLY when hostname is not same as IP address
			if (!inetAddr.getHostAddress().equals(inetAddr.getCanonicalHostName()))
			{
				tempHostnames.appendValue(inetAddr.getHostName());
			}
			
			for (int i = 0; i < hostnames.getLength(); i++)
			{
				// Entries equal to the resolved host name, ignoring case, are dropped so that name
				// is not listed twice.
				if (!hostnames.getValueAt(i).toLowerCase().equals(inetAddr.getHostName().toLowerCase()))
				{
					tempHostnames.appendValue(hostnames.getValueAt(i));
				}
			}
			
			hostnames = tempHostnames;
		}
		else
		{
			hostnames = new TWGStringArray();
			
			// Adding inetaddr.getHostaname() to the hostnames array.
			// We should do this ONLY when hostname is not same as IP address
			if (!inetAddr.getHostAddress().equals(inetAddr.getCanonicalHostName()))
			{
				hostnames.appendValue(inetAddr.getHostName());
				attributeChanged = true;
			}
		}
		
		DataValue macDataValue = attributeHintList.getAttributeValue("MO.MACAddrList");
		if (macDataValue != null)
		{
			macAddresses = (TWGStringArray) macDataValue;
			attributeChanged = true;
		}
		
		DataValue tzDataValue = attributeHintList.getAttributeValue("MO.agenttimezoneoff");
		// The timezone, object type and power flags are applied only once the object is valid.
		// Hints that arrive earlier are ignored.
		if (isValid() && (tzDataValue != null))
		{
			setAgentTimezoneOffset(((TWGInteger) tzDataValue).getValue());
			attributeChanged = true;
		}
	    
		
	int oldOsTypeId = this.osType;
		DataValue osDataValue = attributeHintList.getAttributeValue("MO.OpSys");
		if (osDataValue != null)
		{
			String osType = ((TWGString) osDataValue).getValue();
				for(int i=0; i<ISystemsMEPConstants.osTypeCodes.length; i++)
					if(osType.equals(ISystemsMEPConstants.osTypeCodes[i]))
					{
						this.osType = i;
						osTypeId = (byte) i;
					}
		}
		
		if ((oldOsTypeId != this.osType) && isValid())
		{
			ObjectChangedNotify(5);
			updateOSDatabaseRecord(false);
			attributeChanged = true;
		}
		
		// see if outer UID is set
		if (getUniqueID() == 0)
		{
			DataValue uidDataValue = attributeHintList.getAttributeValue("NativeMO.uniqueid");
			if (uidDataValue != null)
			{
				setUniqueID(((TWGLong) uidDataValue).getValue());
				
				databaseAttributeChanged = true;
				attributeChanged = true;
			}
		}
		
		DataValue objTypeDataValue = attributeHintList.getAttributeValue("HCP.ObjectType");
		if (isValid() && (objTypeDataValue != null))
		{
			int[] objTypes = ((TWGIntegerArray) objTypeDataValue).getValue();
			
			for (int i = 0; i < objTypes.length; i++)
			{
				addObjectType(objTypes[i]);
			}
			
			attributeChanged = true;
		}
		
		DataValue agentVerDataValue = attributeHintList.getAttributeValue("NativeMO.agentVer");
		if (agentVerDataValue != null)
		{
			agentVersion = (int)((TWGLong) agentVerDataValue).getValue();
			
			databaseAttributeChanged = true;
			attributeChanged = true;
		}
		
		DataValue wbemPortDataValue = attributeHintList.getAttributeValue("MO.WBEMPort");
		if (wbemPortDataValue != null)
		{
			wbemPort = ((TWGInteger) wbemPortDataValue).getValue();
			
			attributeChanged = true;
		}
		
		
		DataValue computerDataValue = attributeHintList.getAttributeValue("MO.ComputerName");
		if (computerDataValue != null)
		{
			setComputerName( ((TWGString) computerDataValue).getValue() );
			
			attributeChanged = true;
		}
		
		DataValue archDataValue = attributeHintList.getAttributeValue("MO.ArchType");
		if (archDataValue != null)
		{
			agentArchType = ((TWGByte) archDataValue).getValue();
			
			databaseAttributeChanged = true;
			attributeChanged = true;
		}
		
		
		// check to see if outer SSHFP is set
		if (getSshFingerprint() == null)
		{
			DataValue fingerDataValue = attributeHintList.getAttributeValue("MO.SSHFingerprint");
			if (fingerDataValue != null)
			{
				setSshFingerprint( ((TWGString) fingerDataValue).getValue());
				
				attributeChanged = true;
			}
		}
		
		
		DataValue shutdownDataValue = attributeHintList.getAttributeValue("MO.shutdown");
		if (isValid() && (shutdownDataValue != null))
		{
			setShutdownSupported(((TWGBoolean) shutdownDataValue).getValue());
		}
		
		DataValue powerdownDataValue = attributeHintList.getAttributeValue("MO.powerdown");
		if (isValid() && (powerdownDataValue != null))
		{
			setPowerdownSupported(((TWGBoolean) powerdownDataValue).getValue());
		}
		
		DataValue restartDataValue = attributeHintList.getAttributeValue("MO.restart");
		if (isValid() && (restartDataValue != null))
		{
			setRestartSupported(((TWGBoolean) restartDataValue).getValue());
		}
		
		DataValue servicesDataValue = attributeHintList.getAttributeValue("MO.clientsvc");
		if (servicesDataValue != null)
		{
			String[] servicesArray = ((TWGStringArray) servicesDataValue).getValue();
			StringValueSet servicesSet = new StringValueSet(servicesArray, 0, servicesArray.length);
			
			// Non-virtual systems also get the "MO.NonVirtual" service.
			if (!isVirtual())
			{
				servicesSet.InsertValue("MO.NonVirtual");
			}
			
			TWGLongArray parentMoids = getParents();
			
			for (int i = 0; i < parentMoids.getLength(); i++)
			{
				TWGManagedObject tmo = TWGManagedObject.getManagedObjectByID(TWGPersistentObject.toPersistID((parentMoids.getValueAt(i))));
				
				if (tmo == null)
				{
					continue;
				}
				
				if (tmo.getClass().getName().equals("com.ibm.sysmgt.platform.PhysicalPlatform"))
				{
					/*
					 * Copy in services from the parent of this object (the
					 * platform container)
					 */
					
					String[] ppmoServices = tmo.GetClientServices();
					
					for (int j = 0; j < ppmoServices.length; j++)
					{
						if (ppmoServices[j].startsWith("PlatformMO."))
						{
							// Platform services are renamed from "PlatformMO.X" to "MO.X". Only
							// the first PhysicalPlatform parent is used.
							String ppmoSvc = "MO." + ppmoServices[j].replaceFirst("PlatformMO.", "");
							
							if (TWGRas.isTraceENGINE)
							{
								TWGRas.debug(4L, "ListAvailServicesCommand " + 
								"ppmo service = " + ppmoSvc);
							}
							
							servicesSet.InsertValue(ppmoSvc);
						}
					}
					
					break;
				}
			}
			
			if (isValid())
			{
				ReplaceClientServiceList(servicesSet);
			}
			
			if (TWGRas.isTraceTIER)
			{
				for (int serviceIndex = 0; serviceIndex < servicesSet.Length(); serviceIndex++)
				{
					TWGRas.debug(72057594037927936L, "updateAttributes: service name " + servicesSet.GetValue(serviceIndex));
				}
			}
		}
		
		// The native MO row is rewritten when a stored field changed or when the caller asks for
		// it. The constructor always asks.
		if (databaseAttributeChanged || tierChanged)
		{
			updateDatabaseRecord(false);
		}
		
		// Change notification is sent only for objects that are already valid.
		if (isValid() && attributeChanged)
		{
			ObjectChangedNotify(6);
		}
	}
	
	
	
	
	public boolean isTier1System()
	{
		
		String level = getLegacyAgentLevel();
		if(level != null)
		{
			return level.equals("Core_Services");
		}
		else return false;
	}
	
	public boolean isTier2System()
	{
		String level = getLegacyAgentLevel();
		if(level != null)
		{
			return level.equals("Rich_Agent");
		}
		else return false;
	}
	
	
	
	private void updateDatabaseRecord(boolean updateOnly)
	{
	    
	    if (TWGDatabase.isActive())
			{
				try
				{
						if (TWGRas.isTraceTIER)
						{
							TWGRas.debug(72057594037927936L, "updateDatabaseRecord for TWGNativeManagedObjectTable");
						}
						
						/*
						 * Write one row per MEP to TWG_NATIVE_MO database table
						 */
						
						TWGDbStoreRowsCmd cmd = new TWGDbStoreRowsCmd("1.2", "TWGSERVER");
						cmd.setAutoInventoryUpdateSignal(true);
						
					
						TWGDbStoreRow row = new TWGDbStoreRow("TWG_NATIVE_MO");
						row.setUpdateOnly(updateOnly);
						row.addColumnValue("MANAGED_OBJ_ID", PersistID());
						
						String agentTypeString;
						
						// Rich_Agent is checked first, so a system with both CAS and CIM is
						// recorded as Rich_Agent.
						if (isTier2System()) agentTypeString = "Rich_Agent";
						else if (isTier1System()) agentTypeString = "Core_Services";
						else
						{
							agentTypeString = "Agentless";
						}
												
						row.addColumnValue("MO_TYPE", agentTypeString);

						String agentVersionString = getAgentDisplayVersion();
						
						if (agentVersionString == null){
							agentVersionString = "";
						}
						
						row.addColumnValue("MO_VERSION", agentVersionString);
						
						Date agentDate = getAgentDate();
						if (agentDate != null)
						{
							row.addColumnValue("MO_DATE", TWGDbDates.toGMTDateString(agentDate));
						}
						
						long uniqueId = getUniqueID();
						if (uniqueId != 0)
						{
                                                    // The database column holds 16 hex digits, so
                                                    // shorter values are zero-padded on the left. For
                                                    // example, 0xABC becomes "0000000000000abc". This
                                                    // string is lower case, while setUniqueID stores
                                                    // upper case.
                                                    String uidString = Long.toHexString(uniqueId);
                                                    int uidStringLength = uidString.length();
                                                    if( uidStringLength < 16){
                                                        String padding = "0000000000000000";
                                                        int paddingLength = 16 - uidStringLength;
                                                        uidString = padding.substring(0, paddingLength) + uidString;
                                                    }
                                                    row.addColumnValue("MO_UNIQUE_ID", uidString);
						}
						
						if (agentVersion != 0)
						{
							row.addColumnValue("MO_CODELEVEL", agentVersion);
						}
						
						if (agentArchType != 0)
						{
						}
						cmd.addRow(row);
						
						AddUpdateManagedObjectCmd dbCmd = new AddUpdateManagedObjectCmd(69633);
            cmd.setIntelByteBufferParms(dbCmd);
            TWGServerServiceNode.GetServiceNode().SendLocalAsyncCommand(dbCmd);
						
					} 
				catch (InvalidObjectIDException exception)
				{
					 TWGRas.error(72057594037927936L, "Invalid object ID in updateDatabaseRecord()",
					  exception);
					} 
				catch (TWGDbException exception)
				{
					TWGRas.error(72057594037927936L, "Database exception in updateDatabaseRecord()");
				}
				catch (BadServiceNodeImplException exception)
				{
					TWGRas.error(72057594037927936L, "Bad servicenode implException in updateDatabaseRecord()",exception);
				}
				catch (ServiceNodeClosedException exception)
				{
					TWGRas.error(72057594037927936L, "Servicenode Closed Exception in updateDatabaseRecord()",exception);
				}
				catch (ServiceNodeException exception)
				{
					TWGRas.error(72057594037927936L, "Servicenode Exception in updateDatabaseRecord()",exception);
				}
				catch (InterruptedException exception)
				{
					TWGRas.error(72057594037927936L, "Interrupted Exception in updateDatabaseRecord()",exception);
			}
	}
	}
	
	/*
	 * Writes the operating system row of this MEP to the TWG_OPERATING_SYSTEM table
	 */
	
	private void updateOSDatabaseRecord(boolean updateOnly)
	{
	    
	    if (TWGDatabase.isActive())
			{
				try
				{
						if (TWGRas.isTraceTIER)
						{
							TWGRas.debug(72057594037927936L, "updateOSDatabaseRecord for TWGOperatingSystemTable");
						}
						
						TWGDbStoreRowsCmd cmd = new TWGDbStoreRowsCmd("1.2", "TWGSERVER");
						cmd.setAutoInventoryUpdateSignal(true);
						
						TWGDbStoreRow row = new TWGDbStoreRow("TWG_OPERATING_SYSTEM");
						row.setUpdateOnly(updateOnly);
						row.addColumnValue("MANAGED_OBJ_ID", PersistID());
						
						//XXX  fix me  what to do with more than 1 os
						row.addColumnValue("OP_SYS_INDEX", 1);
						boolean no_hit = false;
						
						if (ProtocolModule.osTypeCodes[osTypeId].equals("OS2"))
						{
							//XXX need os2 version
							//XXX check on community os_type for os2
							row.addColumnValue("OP_SYS_NAME", "OS2");
							row.addColumnValue("OP_SYS_TYPE", "OS2");
						}
						else if (ProtocolModule.osTypeCodes[osTypeId].equals("WINDOWS") || ProtocolModule.osTypeCodes[osTypeId].equals("WINDOWS_9X"))
						{
							// Windows names come from version ranges. Below 4 is WIN31. 4.0 to 4.9
							// is WIN95, 4.10 to 4.19 is WIN98, and 4.20 or higher, or any major
							// above 4, is WINME.
							if (osMajVer < 4) 
							{
								row.addColumnValue("OP_SYS_NAME", "WIN31");
								row.addColumnValue("OP_SYS_TYPE", "WINDOWS");
							}
							else if ((osMajVer == 4) && (osMinVer < 10))
							{
								row.addColumnValue("OP_SYS_NAME", "WIN95");
								row.addColumnValue("OP_SYS_TYPE", "WINDOWS_9X");
							}
							else if ((osMajVer == 4) && (osMinVer < 20))
							{
								row.addColumnValue("OP_SYS_NAME", "WIN98");
								row.addColumnValue("OP_SYS_TYPE", "WINDOWS_9X");
							}
							else
							{
								row.addColumnValue("OP_SYS_NAME", "WINME");
								row.addColumnValue("OP_SYS_TYPE", "WINDOWS_9X");
							}
						}
						else if (ProtocolModule.osTypeCodes[osTypeId].equals("NETWARE"))
						{
							//XXX Need netware version
							row.addColumnValue("OP_SYS_NAME", "NETWARE");
							row.addColumnValue("OP_SYS_TYPE", "NETWARE");
						}
						else if (ProtocolModule.osTypeCodes[osTypeId].equals("OS400"))
						{
							row.addColumnValue("OP_SYS_NAME", "OS400");
							row.addColumnValue("OP_SYS_TYPE", "OS400");
						}
						else if (ProtocolModule.osTypeCodes[osTypeId].equals("AIX"))
						{
							//XXX add version of aix
							row.addColumnValue("OP_SYS_NAME", "AIX");
							row.addColumnValue("OP_SYS_TYPE", "AIX");
						}
						else if (ProtocolModule.osTypeCodes[osTypeId].equals("HPUX"))
						{
							//XXX add version of hpux
							row.addColumnValue("OP_SYS_NAME", "HPUX");
							row.addColumnValue("OP_SYS_TYPE", "HPUX");
						}
						else if (ProtocolModule.osTypeCodes[osTypeId].equals("SOLARIS"))
						{
							//XXX add version of solaris
							row.addColumnValue("OP_SYS_NAME", "SOLARIS");
							row.addColumnValue("OP_SYS_TYPE", "SOLARIS");
						}
						else if (ProtocolModule.osTypeCodes[osTypeId].equals("DYNIX"))
						{
							row.addColumnValue("OP_SYS_NAME", "DYNIX");
							row.addColumnValue("OP_SYS_TYPE", "DYNIX");
						}
						else if (ProtocolModule.osTypeCodes[osTypeId].equals("LINUX"))
						{
							row.addColumnValue("OP_SYS_NAME", "LINUX");
							row.addColumnValue("OP_SYS_TYPE", "LINUX");
						}
						else if (ProtocolModule.osTypeCodes[osTypeId].equals("SCOUNIX"))
						{
							row.addColumnValue("OP_SYS_NAME", "SCOUNIX");
							row.addColumnValue("OP_SYS_TYPE", "SCOUNIX");
						}
						else if (ProtocolModule.osTypeCodes[osTypeId].equals("UNIXWARE"))
						{
							// Major 8 and above is recorded as OPENUNIX, while the type stays
							// UNIXWARE.
							if (osMajVer < 8)
							{
								row.addColumnValue("OP_SYS_NAME", "UNIXWARE");
							}
							else
							{
								row.addColumnValue("OP_SYS_NAME", "OPENUNIX");
							}
							
							row.addColumnValue("OP_SYS_TYPE", "UNIXWARE");
						}
						else if (ProtocolModule.osTypeCodes[osTypeId].equals("WINDOWS_NT"))
						{
							// Major below 5 is WINNT. Otherwise the minor version decides: 0 is
							// WIN2000, 2 is WIN2003, and any other value, such as 5.1, is WINXP.
							if (osMajVer < 5)
							{
								row.addColumnValue("OP_SYS_NAME", "WINNT");
							}
							else if (osMinVer < 1)
							{
								row.addColumnValue("OP_SYS_NAME", "WIN2000");
							}
							else if (osMinVer == 2)
							{
								row.addColumnValue("OP_SYS_NAME", "WIN2003");
							}
							else
							{
								row.addColumnValue("OP_SYS_NAME", "WINXP");
							}
							
						row.addColumnValue("OP_SYS_TYPE", "WINDOWS_NT");
					}
						else 	no_hit = true;
						
					// For an OS type not listed above, no row is sent at all.
					if(!no_hit){
						row.addColumnValue("OP_SYS_PRIMARY", "TRUE");
						row.addColumnValue("OP_SYS_VERSION", osMajVer +"."+osMinVer);
						
					cmd.addRow(row);
						
						
						AddUpdateManagedObjectCmd dbCmd = new AddUpdateManagedObjectCmd(69633);
            cmd.setIntelByteBufferParms(dbCmd);
            TWGServerServiceNode.GetServiceNode().SendLocalAsyncCommand(dbCmd);
					} 
				} 
				catch (InvalidObjectIDException exception)
				{
					 TWGRas.error(72057594037927936L, "Invalid object ID in updateOSDatabaseRecord()",
					  exception);
					} 
				catch (TWGDbException exception)
				{
					TWGRas.error(72057594037927936L, "Database exception in updateOSDatabaseRecord()");
				}
				catch (BadServiceNodeImplException exception)
				{
					TWGRas.error(72057594037927936L, "Bad servicenode implException in updateOSDatabaseRecord()",exception);
				}
				catch (ServiceNodeClosedException exception)
				{
					TWGRas.error(72057594037927936L, "Servicenode Closed Exception in updateOSDatabaseRecord()",exception);
				}
				catch (ServiceNodeException exception)
				{
					TWGRas.error(72057594037927936L, "Servicenode Exception in updateOSDatabaseRecord()",exception);
				}
				catch (InterruptedException exception)
				{
					TWGRas.error(72057594037927936L, "Interrupted Exception in updateOSDatabaseRecord()",exception);
			}
	}
	}
	
	public static void synchronizedObjectWithDatabase()
		throws TWGDbException
	{
		IntValueSet db_moids = getDbMoids("TWG_NATIVE_MO");
		
		if (db_moids != null)
		{		
			TWGManagedObject[] managedObjects = getAllManagedObjects();
			
			for (int i = 0; i < managedObjects.length; i++)
			{
				if (!(managedObjects[i] instanceof TieredManagedObject) ) continue;
				TieredManagedObject tmo = (TieredManagedObject) managedObjects[i];
				
				try
				{
					// Rows are rewritten only for tiered objects whose id is missing from
					// TWG_NATIVE_MO.
					if (db_moids.Find(tmo.PersistID()) == -1)
					{
						tmo.updateDatabaseRecord(false);
						tmo.updateOSDatabaseRecord(false);
					}
				}
				catch (InvalidObjectIDException exception)
				{}
			}
		}
	}
	
	byte[] getOurAddressEntryRecord()
	{
			String objectName = getName();
			long moid = getObjectID();
			
			if (objectName == null) objectName = "";
			
			TWGStringArray ipStringArray = null;
			TWGStringArray hostStringArray = null;
			
			if (ipAddresses != null)
			{
				ipStringArray = new TWGStringArray(ipAddresses.getValue());
			}
			
			if (hostnames != null)
			{
				hostStringArray = new TWGStringArray(hostnames.getValue());
			}
			
			InetAddress addr = getInetAddress();
			
			// && binds tighter than ||, so a record is built whenever addr is set, or when both
			// lists are set.
			if ((ipAddresses != null) && (hostnames != null) || (addr != null))
			{
				/*
				 * addressNotify message header bytes
				 */
				int length = 12 + IntelByteBuffer.GetCompUnicodeLength(objectName);
				
				int addressLength = 0;
				if (ipStringArray != null)
				{
					for (int i = 0; i < ipStringArray.getLength(); i++)
					{
						addressLength += IntelByteBuffer.GetCompUnicodeLength(ipStringArray.getValueAt(i));
					}
				}
				else if (addr != null)
				{
					addressLength += IntelByteBuffer.GetCompUnicodeLength(addr.getHostAddress());
				}
				
				if (hostStringArray != null)
				{
					for (int i = 0; i < hostStringArray.getLength(); i++)
					{
						addressLength += IntelByteBuffer.GetCompUnicodeLength(hostStringArray.getValueAt(i));
					}
				}
				else
				{
					// With no host list, the name is taken from addr, so addr must be non-null on
					// this path.
					addressLength += IntelByteBuffer.GetCompUnicodeLength(addr.getHostName());
				}
				
				length += addressLength;
				
				byte[] buf = new byte[length];
				IntelByteBuffer intelBuffer = new IntelByteBuffer(buf);
				intelBuffer.WriteUSHORT(length);
				intelBuffer.WriteUSHORT(0xBFA9);
				intelBuffer.WriteULONG(moid);
				intelBuffer.WriteCompUnicode(objectName);
				
				if (ipStringArray != null)
				{
					intelBuffer.WriteUSHORT(ipStringArray.getLength());
					
					for (int i = 0; i < ipStringArray.getLength(); i++)
					{
						intelBuffer.WriteCompUnicode(ipStringArray.getValueAt(i));
					}
				}
				else
				{
					// TODO: Use all addresses - ipv6, etc
					intelBuffer.WriteUSHORT(1);
					intelBuffer.WriteCompUnicode(addr.getHostAddress());
				}
				
				if (hostStringArray != null)
				{
					intelBuffer.WriteUSHORT(hostStringArray.getLength());
					
					for (int i = 0; i < hostStringArray.getLength(); i++)
					{
						intelBuffer.WriteCompUnicode(hostStringArray.getValueAt(i));
					}
				}
				else
				{
					intelBuffer.WriteUSHORT(1);
					intelBuffer.WriteCompUnicode(addr.getHostName());
				}
				
				return (buf);
			}
			else
			{
				logger.log(Level.SEVERE, "No IP address, hostnames, or inet addresses are set for "+getObjectID()+" name "+getName());
				return (null);
			}
	}
	
	
	/**
	 * Saves this Managed Object to the database.
	 */
	protected void saveData(TWGPersistentObjectDictionary dictionary)
		throws TWGPersistentObjectSaveException
	{
		
		super.saveData(dictionary);
	}
	
	/**
	 * Restores this Managed Object to from the database.
	 */
	protected void restoreData(TWGPersistentObjectDictionary dictionary, boolean resolveObjectReferences)
		throws TWGPersistentObjectRestoreException
	{
		super.restoreData(dictionary, resolveObjectReferences);
	}
	
  /**
   * Destroys this object.
   */
  public void Destroy()
    throws TWGObjectDestroyException
  {
  	super.Destroy();
  }
		
	/**
	 * Deletes this object locally
	 */
	public void Delete()
	{
    
		if (isValid())
		{
			// The flag is set under the class lock, so only one caller ever switches it.
			synchronized (getClass())
			{
				if (!removed)
				{
					removed = true;
				}
			}
		}
		super.Delete();
	}
	
	/**
	 * Deletes this object globally
	 */
	public void delete(boolean revokeFirst)
	{
		/*
		 * Take out a lock on the id of this selected MEP.
		 * propagate delete
		 * Remove MEP lock
		 */
		String id = getResourceReference().getResourceId();
		TWGNativeManagedObjectMorph morph = TWGNativeManagedObjectMorph.getInstance();
		// The lock is per resource id and shared through the morph, so deletes of the same
		// endpoint run one at a time. It is released in finally, even if the delete throws.
		ReentrantLock lock = morph.getMEPLock(id);
		try
		{
			lock.lock();
			super.delete(revokeFirst);
		}
		finally 
		{
			lock.unlock();
		}
	}
	
	public String[] getAttributeIDList()
	{
		String[] s = super.getAttributeIDList();
		// The ids from the superclass come first and this class's ids follow. getAttributeTypeList
		// builds its list in the same order, so the two lists stay aligned by index.
		String[] new_s = new String[s.length + attrib_ids.length];
		System.arraycopy(s, 0, new_s, 0, s.length);
		System.arraycopy(attrib_ids, 0, new_s, s.length, attrib_ids.length);
		return(new_s);
	}
	/*
	 * Parses the port between the last ':' and the last '/' of a CIM sap
	 */
	private int parseWbemPortFromSAP(String accessInfo)
	{
		int port = 5989;  
		
		int delim = accessInfo.lastIndexOf(':');
		int delim2 =  accessInfo.lastIndexOf('/');
		
		String portString = accessInfo.substring(delim + 1, delim2);
		
		try {
			port = new Integer(portString);
	    } catch (NumberFormatException e)
	    {
	      //Will use default value
	    }
		return port;
	}
	/*
	 * Parses the port of an SSH sap
	 */
	private int parseSSHPortFromSAP(String accessInfo)
	{
		int port = 22;  
		
		//First find the last / and then search backwards for the : before it
		//(in host:port:/fingerprint, for the : before the one that ends the port)
		int delim =  accessInfo.lastIndexOf('/');
		int delim2 = accessInfo.lastIndexOf(':',delim);
		if (delim2 >= 0 && delim2 == delim - 1)
		{
			delim = delim2;
			delim2 = accessInfo.lastIndexOf(':', delim - 1);
		}
		
		String portString = accessInfo.substring(delim2 + 1, delim);
		
		try {
			port = new Integer(portString);
	    } catch (NumberFormatException e)
	    {
	      //Will use default value
	    }
		return port;
	}
	/*
	 * Parses the fingerprint from an SSH sap
	 * Will use whatever comes after the last instance of "/" 
	 */
	private String parseSSHFingerprintFromSAP(String accessInfo)
	{
	
	//default signature: ssh://203.0.113.23:22:/a69087e4ac7659231552cea0be2ea26
		
		int delim =  accessInfo.lastIndexOf('/');
		// Takes everything after the last '/'. With no '/' at all, lastIndexOf gives -1, so the
		// whole string is returned.
		String fingerprint = accessInfo.substring(delim+1);
		
		return fingerprint;
	}
	
	public DataValue getAttributeValue(String id, Locale loc)
	{
		String usmiName;
		// Ids mapped to null fall through here just like unmapped ids, so their lookup is done by
		// the later branches or the superclass.
		if((usmiName = legacyPropertyMap.get(id))!= null)
		{
      Property property = getProperty(usmiName, loc);
      if(property != null)
      {
        return propToDataValue(property);
      }
      else return super.getAttributeValue(id, loc);
		}
		else if (id.equals("MO.WBEMPort"))
		{
			logger.log(Level.FINEST, "Getting wbem port");

			List<ResourceInstance> saps = getServiceAccessPointsForType("com.ibm.usmi.systems.accesspoint.cim.cimsap");
			if ((saps != null) && (saps.size() > 0))
			{
				ResourceInstance sap = saps.get(0);
				Property property = sap.getProperty("AccessInfo");
				if ((property != null) && (property.getValueObject() != null))
				{
					String accessInfo = (String) property.getValueObject();
					int port = parseWbemPortFromSAP(accessInfo);
					if (port != -1) return(new TWGInteger(new Integer(port)));
				}
			}
			return (null);
		}
		else if (id.equals("MO.SSHPort"))
		{
			logger.log(Level.FINEST, "Getting ssh port");

			List<ResourceInstance> saps = getServiceAccessPointsForType("com.ibm.usmi.systems.accesspoint.ssh.sshsap");
			if ((saps != null) && (saps.size() > 0))
			{
        ResourceInstance sap = saps.get(0);
        Property property = sap.getProperty("AccessInfo");
				if ((property != null) && (property.getValueObject() != null))
				{
					String accessInfo = (String) property.getValueObject();
					int port = parseSSHPortFromSAP(accessInfo);
					if (port != -1) return(new TWGInteger(new Integer(port)));
				}
			}
			return (null);
		}
		else if (id.equals("MO.SSHFingerprint"))
		{
			logger.log(Level.FINEST, "Getting ssh fingerprint");

			List<ResourceInstance> saps = getServiceAccessPointsForType("com.ibm.usmi.systems.accesspoint.ssh.sshsap");
			if ((saps != null) && (saps.size() > 0))
			{
        ResourceInstance sap = saps.get(0);
        Property property = sap.getProperty("AccessInfo");
				if ((property != null) && (property.getValueObject() != null))
				{
					String accessInfo = (String) property.getValueObject();
					String fingerprint = parseSSHFingerprintFromSAP(accessInfo);
					if (fingerprint != null)
						return(new TWGString(fingerprint));
				}
			}
			return (null);
		}
		else if (id.equals("MO.SSHVersion"))
		{
			logger.log(Level.FINEST, "Getting ssh version");

			List<ResourceInstance> saps = getServiceAccessPointsForType("com.ibm.usmi.systems.accesspoint.ssh.sshsap");
			if ((saps != null) && (saps.size() > 0))
			{
		    ResourceInstance sap = saps.get(0);
		    Property property = sap.getProperty("Version");
				if ((property != null) && (property.getValueObject() != null))
				{
					String version = (String) property.getValueObject();
					if (version != null)
						return(new TWGString(version));
				}
			}
			return (null);
		}
		else if (id.equals("MO.OpSysMajVer"))
		{
			//Use the property OSVersion and parse the major portion, e.g. "5" from 5.0 (build xxx)
			Property property = getProperty("OSVersion", loc);
			if(property != null)
			{
				String osVersion = (String) property.getValueObject();
				if(osVersion != null)
				{
					// Keeps the text before the first dot. For example, "5.0 (build x)" gives "5",
					// and non-numeric text gives null.
					int dotIndex = osVersion.indexOf('.');
					if(dotIndex >= 0)
					{
						osVersion = osVersion.substring(0, dotIndex);
					}
					try
					{
					return ( new TWGInteger( new Integer(osVersion)));
					}
					catch(NumberFormatException e)
				{
					return null;
				}
				}
			}
		}
		else if (id.equals("MO.OpSysMinVer"))
		{
			//Use the property OSVersion and parse the minor portion, e.g. "1" from 5.1 (build xxx)
			Property property = getProperty("OSVersion", loc);
			if(property != null)
			{
				String osVersion = (String) property.getValueObject();
				if(osVersion != null)
				{
					//Find first dot
					int dotIndex = osVersion.indexOf('.');
					// Keeps the text between the first and second dots. For example, "5.1.2600"
					// gives "1". With no second dot, the whole remainder after the first dot is
					// used.
					if(dotIndex >= 0 && osVersion.length()>dotIndex+1)
					{
						int dotIndex2 = osVersion.indexOf('.', dotIndex+1);
						if(dotIndex2>=0)
						{
						   osVersion = osVersion.substring(dotIndex+1, dotIndex2);
						}else	osVersion = osVersion.substring(dotIndex+1);
					}
					try
					{
						return (new TWGInteger(new Integer(osVersion)));
					}
					catch (NumberFormatException e)
					{
						return null;
					}
				}
			}
		}
		
		
		else if(id.equals("MO.AgentType"))
		{
			return new TWGString(getLegacyAgentLevel());
		}
		
		else if(id.equals("MO.AgentDate"))
		{
			Date d = getAgentDate();
			return (d ==null) ? null: new TWGDate(getAgentDate());
		}
		else if(id.equals("MO.AgentVer"))
		{
			String ver = getAgentVersion();
			return (ver ==null) ? null: new TWGString(getAgentVersion());
		}
		else if(id.equals("NativeMO.agentProdVersion"))
		{
			String ver = getAgentDisplayVersion();
			return (ver ==null) ? null: new TWGString(getAgentDisplayVersion());
		}
		else if(id.equals("MO.OpSys"))
		{
			Property property = getProperty("OSType",loc);
	        if(property != null)
	        {
	        	Integer osType = (Integer)property.getValueObject();
	        	String twgOSType = ProtocolModule.mapTWGOSTypeToMEP(osType);
	        	return new TWGString(twgOSType);
	        }
		}
		else if(id.equals("MO.OpSysArchType"))
		{
			Property property = getProperty("Architecture",loc);
			if(property != null)
			{
				String archType = (String)property.getValueObject();
				byte twgOSType = ProtocolModule.mapTWGArchTypeToMEP(archType);
				return new TWGByte(twgOSType);
			}
		}
		else if(id.equals("MO.ComputerName"))
		{
			String computerName = getComputerName();
			if (computerName != null)
				return new TWGString(computerName);
		}
		else if(id.equals("MO.Protocols"))
		{
			return new TWGIntegerArray(getLegacyAgentProtocols());
		}
		else if(id.equals("MO.UUID"))
		{
			byte[] uuid = getUUID(); 
			if(uuid != null)
			{
				return new TWGByteArray(uuid); 
			}
		}
		else if(id.equals("NativeMO.uniqueid"))
		{
			long uid = getUniqueID();
			// Zero means no id is set, so null is returned.
			if (uid != 0)
			  return new TWGLong(uid);
			return null;
		}
		else if (id.equals("MO.addressEntry"))
		{
		return null;
	}
	else {
		return super.getAttributeValue(id, loc);
					}
		return null;
	}
		
	public boolean setAttributeValue(String id, DataValue val)
	{
		if ((id == null) || (val == null))
		{
			return false;
		}
		
		// The IP addresses are not changed here; the set is reported as handled.
		if (id.equals("MO.IPaddrs"))
		{
			// IP addresses are never stored from here, but the call still reports success.
			return true;
		}
		else if (id.equals("NativeMO.uniqueid"))
		{
			// long value
			if (val.getDataValueType() == 2)
			{
				setUniqueID(((TWGLong) val).getValue());
				
				return true;
			}
		}
		
		return super.setAttributeValue(id, val);
	}
	
	public int getAttributeType(String id)
	{
		// attrib_types runs in parallel with attrib_ids, 33 entries each, and is read by the same
		// index. Both arrays must be edited together and kept in the same order.
		for (int i = 0; i < attrib_types.length; i++)
		{
			if (id.equals(attrib_ids[i])) return(attrib_types[i]);
		}
		
		return(super.getAttributeType(id));
	}
	
	public int[] getAttributeTypeList()
	{
    String[] sList = super.getAttributeIDList();
    // Same layout as getAttributeIDList: superclass types first, then attrib_types, index for
    // index.
    int[] newList = new int[sList.length + attrib_types.length];
    for(int i = 0; i < sList.length; i++)
    {
      newList[i] = super.getAttributeType(sList[i]);
    }
    
    System.arraycopy(attrib_types, 0, newList, sList.length, attrib_types.length);
    return(newList);
	}

	public String getAttributeDescription(String id,
	    java.util.Locale loc)
	{
	  String usmiName;
		if((usmiName = legacyPropertyMap.get(id))!= null)
		{
	    Property property = getProperty(usmiName, loc);
	    if(property != null)
	    {
	    	return property.getDescription();
	    }
	    else return super.getAttributeDescription(id, loc);
		}
    return null;
  }
	
	public String getAttributeValueString(String id, java.util.Locale loc)
	{
		logger.log(Level.FINEST, "Getting attribute string for " + id);
		
		String usmiName;
		if((usmiName = legacyPropertyMap.get(id))!= null)
		{
      logger.log(Level.FINEST, "Attribute maps to USMi property " + usmiName);
      
			Object value;
      if((value = legacyPropertyMap.get(id))!= null)
      {
        Property property = getProperty(usmiName, loc);
        if(property != null)
        {
        	logger.log(Level.WARNING, "Property mapping found " + id);
        	return property.getDisplayValue();
        }
        else{
    	  logger.log(Level.WARNING, "Local property mapping is null " + id);
          return "BLANK";
        }
      }
      else{
      	logger.log(Level.WARNING, "Local property mapping is null " + id);
        return "BLANK";
      }
		}
		else if(id.equals("MO.MOFID")){
			return "TieredManagedObjectFactory";
		}
		else{
			logger.log(Level.WARNING, "No local property mapping for " + id + ", calling superclass");			
			return super.getAttributeValueString(id, loc);
		}
		
	}
	
	private KeyPair restoreKeyPair()
	{
		KeyPair sshKeyPair = null;
		
		try
		{
		FileInputStream publicFile = new FileInputStream("c:\\publickey.txt");
				FileInputStream privateFile = new FileInputStream("c:\\privatekey.txt");
				
				// At most 2048 bytes are read from each key file.
				int size = 2048;
				byte[] encodedPublic = new byte[size];
				int publicRead = publicFile.read(encodedPublic);
				publicFile.close();
				encodedPublic = Arrays.copyOf(encodedPublic, Math.max(publicRead, 0));
				
				byte[] encodedPrivate = new byte[size];
				int privateRead = privateFile.read(encodedPrivate);
				privateFile.close();
				encodedPrivate = Arrays.copyOf(encodedPrivate, Math.max(privateRead, 0));
				
				logger.log(Level.FINEST, "Restored public key! " + encodedPublic);
				logger.log(Level.FINEST, "Restored private key! " + encodedPrivate);
			
			if ((encodedPublic != null) && (encodedPrivate != null))
			{
				EncodedKeySpec publicEncodedKeySpec = new X509EncodedKeySpec(encodedPublic);
				EncodedKeySpec privateEncodedKeySpec = new PKCS8EncodedKeySpec(encodedPrivate);
				
				if ((publicEncodedKeySpec != null) && (privateEncodedKeySpec != null))
				{
					try
					{
						KeyFactory keyFactory = KeyFactory.getInstance("RSA");
						
						PublicKey publicKey = keyFactory.generatePublic(publicEncodedKeySpec);
						PrivateKey privateKey = keyFactory.generatePrivate(privateEncodedKeySpec);
						
						sshKeyPair = new KeyPair(publicKey, privateKey);
					}
					catch (NoSuchAlgorithmException exception)
					{
						TWGRas.error(72057594037927936L, exception);
					}
					catch (InvalidKeySpecException exception)
					{
						TWGRas.error(72057594037927936L, exception);
					}
				}
			}
		} 
		catch (IOException e)
		{
			logger.log(Level.FINEST, "Could not restore SSH key pair " + e.toString());
		}
		
		if (sshKeyPair != null)
		{
			logger.log(Level.FINEST, "Successfully created keypair");
		}
		
		return (sshKeyPair);
	}
	
	
	public void testLegacyProperties()
	{
		try{
		logger.log(Level.FINEST, "Is Tier1 "+isTier1System());
		
		Property p=null;
		DataValue attribute=null;
		  
		  p = getProperty("IPv4Address", Locale.ENGLISH);
	  	
		  attribute = getAttributeValue("MO.IPaddrs",Locale.ENGLISH);
		  if(attribute !=null){
		  	String[] ip = (String[])((TWGStringArray)attribute).getValue();
		  	for(int i=0;i<ip.length;i++)
		  		logger.log(Level.FINEST, "IP Address " + ip[i]);
		  	}
		  
		  p = getProperty("HostName", Locale.ENGLISH);
		  	
		  attribute = getAttributeValue("MO.IPhosts", Locale.ENGLISH);
		  if(attribute !=null){
		  	String[] host = (String[])((TWGStringArray)attribute).getValue();
		  	for(int i=0;i<host.length;i++)
		  		logger.log(Level.FINEST, "IP Host " + host[i]);
		  	}
		  
		  p = getProperty("MACAddress", Locale.ENGLISH);
		  	
		  attribute = getAttributeValue("MO.MACAddrList", Locale.ENGLISH);
		  if(attribute !=null){
		  	String[] mac = (String[])((TWGStringArray)attribute).getValue();
		  	for( int i =0; i < mac.length; i ++)
		  		logger.log(Level.FINEST, "MAC Address " + mac[i]);
		  }
		  p = getProperty("OSType", Locale.ENGLISH);
		  attribute = getAttributeValue("MO.OpSys", Locale.ENGLISH);	 
		  if(attribute !=null){
		  	String osType = ((TWGString)attribute).getValue();
		  	logger.log(Level.FINEST, "OS Type " + osType);
		  }
		  
		  p = getProperty("OSVersion", Locale.ENGLISH);
		  attribute = getAttributeValue("MO.OpSysMajVer", Locale.ENGLISH);
		  if(attribute !=null){
		  	Integer osMajor = ((TWGInteger)attribute).getValue();
		  	logger.log(Level.FINEST, "OS Major Version " + osMajor);
		  }
		  p = getProperty("OSVersion", Locale.ENGLISH);
		  attribute = getAttributeValue("MO.OpSysMinVer", Locale.ENGLISH);
		  if(attribute !=null){
		  	Integer osMinor= ((TWGInteger)attribute).getValue();
		  	logger.log(Level.FINEST, "OS Minor Version " + osMinor);
		  }
		  p = getProperty("Architecture", Locale.ENGLISH);
		  attribute = getAttributeValue("MO.OpSysArchType", Locale.ENGLISH);
		  if(attribute !=null){
		  	Byte arch = ((TWGByte)attribute).getValue();
		  	logger.log(Level.FINEST, "Arch " + arch);
		  }
		  
		  p = getProperty("Manufacturer", Locale.ENGLISH);
		  attribute = getAttributeValue("MO.Mfg", Locale.ENGLISH);
		  if(attribute !=null){
		  	String man  = ((TWGString)attribute).getValue();
		  	logger.log(Level.FINEST, "Manufacturer " + man);
		  }
		  p = getProperty("MachineType", Locale.ENGLISH);
		  attribute = getAttributeValue("MO.MachineTypeModel", Locale.ENGLISH);
		  if(attribute !=null){
		  	String mt  = ((TWGString)attribute).getValue();
		  	logger.log(Level.FINEST, "Machine Type Model " + mt);
		  }
		  
		  p = getProperty("SerialNumber", Locale.ENGLISH);
		  attribute = getAttributeValue("MO.SerialNumber", Locale.ENGLISH);
		  if(attribute !=null){
		  	String sn  = ((TWGString)attribute).getValue();
		  	logger.log(Level.FINEST, "Serial Number " + sn);
		  }
		  attribute = getAttributeValue("NativeMO.uniqueid", Locale.ENGLISH);
		  if(attribute !=null){
		  	try{
		    Long uid  = ((TWGLong)attribute).getValue();
		  	logger.log(Level.FINEST, "Unique Id " + uid);
		    }catch(NumberFormatException e)
		    {
		    	logger.log(Level.FINEST, "Error parsing uid as long");
		    }
		  }
		  
		  attribute = getAttributeValue("MO.AgentType", Locale.ENGLISH);
		  if(attribute !=null){
		  	String agentType  = ((TWGString)attribute).getValue();
		  	logger.log(Level.FINEST, "Agent Type " + agentType);
		  }
		  attribute = getAttributeValue("MO.AgentVer", Locale.ENGLISH);
		  if(attribute !=null){
		  	String agentVer  = ((TWGString)attribute).getValue();
		  	logger.log(Level.FINEST, "Agent Version " + agentVer);
		  }
		  attribute = getAttributeValue("MO.AgentDate", Locale.ENGLISH);
		  if(attribute !=null){
		  	Date agentDate  = ((TWGDate)attribute).getValue();
		  	logger.log(Level.FINEST, "Agent Date " + agentDate);
		  }
		  
		  attribute = getAttributeValue("MO.ComputerName", Locale.ENGLISH);
		  if(attribute !=null){
		  	String cn  = ((TWGString)attribute).getValue();
		  	logger.log(Level.FINEST, "Computer Name " + cn);
		  }
		  
		  attribute = getAttributeValue("MO.Protocols", Locale.ENGLISH);
		  if(attribute !=null){
		  	int[] protocols  = (int[])((TWGIntegerArray)attribute).getValue();
			  	for(int i =0; i < protocols.length; i ++)
			  		logger.log(Level.FINEST, "Protocols " + protocols[i]);
		  }
		  
		  logger.log(Level.FINEST, "Looking for wbem port");
		  attribute = getAttributeValue("MO.WBEMPort", Locale.ENGLISH);
		  if(attribute !=null){
		  	Integer port = ((TWGInteger)attribute).getValue();
		  	logger.log(Level.FINEST, "WBEM port " + port);
		  }
		  
		  attribute = getAttributeValue("MO.SSHPort", Locale.ENGLISH);
		  if(attribute !=null){
		  	Integer port = ((TWGInteger)attribute).getValue();
		  	logger.log(Level.FINEST, "SSH port " + port);
		  }
		  
		  attribute = getAttributeValue("MO.SSHFingerprint", Locale.ENGLISH);
		  if(attribute !=null){
		  	String port = ((TWGString)attribute).getValue();
		  	logger.log(Level.FINEST, "SSH fingerprint " + port);
		  }
		  
		  attribute = getAttributeValue("MO.SSHVersion", Locale.ENGLISH);
		  if(attribute !=null){
		  	String port = ((TWGString)attribute).getValue();
		  	logger.log(Level.FINEST, "SSH version " + port);
		  }
		  
		  logger.log(Level.FINEST, "CTS username is " + getUsername());
			  
		  char[] password = getPassword();
		  if (password != null){
		  	logger.log(Level.FINEST, "REMOVE AFTER DEBUG!!! CTS password length is " + password.length);
		  }
		  else{ 
		  	logger.log(Level.FINEST, "CTS password is null");
		  }
		  InetAddress address = getInetAddress();
		  if(address != null){
		  	logger.log(Level.FINEST, "InetAddress : " + address.getHostAddress() );
		  	logger.log(Level.FINEST, "HostName: "+address.getCanonicalHostName() );
		  }
		  else{
		  	logger.log(Level.FINEST, "InetAddress is null");
		  }
		  logger.log(Level.FINEST, "Setting null attribute");
		  boolean worked = setAttributeValue(null,null);
		  logger.log(Level.FINEST, "worked? "+worked);
		  logger.log(Level.FINEST, "Done testing legacy properties ");
		}
		catch (Exception e){
			logger.log(Level.SEVERE, "Exception while testing legacy attributes", e);
		}
		
		
	}
	
	
	

  class QueryListener implements IExtendedDiscoveryStatusListener
  {
    private int result = 3;
    
    
    public void discoveryComplete(String discoveryIdentifier, ResourceCollectionStatus status)
    {
    	result = result;
    }
    public void discoveryProgressUpdate (String discoveryIdentifier, ResourceCollectionStatus status ){}
    public int getResult()
    {
    	return result;
    }

  }
  
	public boolean startPing()
	{
		return(true);
	}
	
	/**
	 * Delegates to startPing().
	 * 
	 * @return the result of startPing()
	 */
	public boolean startPingWithReauthenticate()
	{
		return startPing();		
	}
	
	private static class AddUpdateManagedObjectCmd extends Command
  {
    public AddUpdateManagedObjectCmd(int commandCode)
    {
      super(commandCode);
      SetDestinationAddress("TWGDbUpdate");
      // A timeout of 1800000 ms is 30 minutes.
      SetTimeOut(1800000);
    }
    
    public void CommandComplete()
    {
      // A non-zero return code is only logged. The update is not retried.
      if(ReturnCode() != 0L)
      {
        TWGRas.error(72057594037927936L,
          "TieredManagedObject:AddUpdateManagedObjectCmd: returnCode = " +
          ReturnCode());          
      }
    }
  }
	
	public String getContext()
	{
		SNMPDeviceData deviceData = getSNMPDeviceData();
	  if(deviceData != null)
		{
			return deviceData.getCommunityName();
		}
		else
		{
			if(logger.isLoggable(Level.WARNING))
			{
				logger.logp(Level.WARNING, "com.syrerio.twg.tier.TieredManagedObject", "getContext", "Could not get device data from snmp sap, returning default value for context");
			}
			// Without SNMP device data, the community defaults to "public" and the version to
			// VERSION_ONE.
			return "public";
		}
	}
	
	public int getVersion()
	{
	  SNMPDeviceData deviceData = getSNMPDeviceData();
	  if(deviceData != null)
		{
			return deviceData.getVersion();
		}
		else
		{
			if(logger.isLoggable(Level.WARNING))
			{
				logger.logp(Level.WARNING, "com.syrerio.twg.tier.TieredManagedObject", "getVersion", "Could not get device data from snmp sap, returning default value for version");
			}
			return VERSION_ONE;
		}
	}
	
	
	private SNMPDeviceData getSNMPDeviceData()
	{
		SNMPDeviceData deviceData = null;
		if(logger.isLoggable(Level.FINER))
		{
			logger.entering("com.syrerio.twg.tier.TieredManagedObject", "getDeviceData");
		}
		List<ResourceInstance> saps = this.getServiceAccessPoints("SNMP");
		if(!saps.isEmpty())
		{
			Property accessInfoProp= saps.get(0).getProperty("AccessInfo");
			if(accessInfoProp != null)
			{
				// Only the first SNMP access point is parsed. A parse failure is logged and gives
				// null.
				String accessInfo = (String)accessInfoProp.getValue();
				try 
				{
					deviceData = SNMPResourceHelper.parseDeviceData(accessInfo);
				} 
				catch (ResourceCollectionException e) 
				{
					if(logger.isLoggable(Level.SEVERE))
					{
						logger.logp(Level.SEVERE, "com.syrerio.twg.tier.TieredManagedObject", "getDeviceData", "Error while getting device data", e);
					}
				} 
				catch (ResourceCachingException e) 
				{
					if(logger.isLoggable(Level.SEVERE))
					{
						logger.logp(Level.SEVERE, "com.syrerio.twg.tier.TieredManagedObject", "getDeviceData", "Error while getting device data", e);
					}
				}
			}
		}
		if(logger.isLoggable(Level.FINER))
		{
			logger.exiting("com.syrerio.twg.tier.TieredManagedObject", "getDeviceData", deviceData);
		}
		return deviceData;
	}
	
	/**
	 * Set's this endpoint's computer name with the supplied attributes
	 * 
	 * @param computerName
	 */
	private void setComputerName(String computerName)
	{
		try
		{
			setProperty(new Property(PROPID_TIERED_COMPUTER_NAME, computerName, 1));
		} 
		catch (ResourceCollectionException e)
		{
			if(logger.isLoggable(Level.SEVERE))
			{
				logger.logp(Level.SEVERE, "com.syrerio.twg.tier.TieredManagedObject", "setComputerName", "Error setting computer name", e);
			}
		}
	}
	
	/**
	 * Obtain's this endpoint's computer name
	 * 
	 * @return Computer name
	 */
	private String getComputerName()
	{
		Property prop = getPropertyInternal(PROPID_TIERED_COMPUTER_NAME);
		if( prop != null )
		{
			return prop.getValue();
		}
		return null;
	}
	
	/**
	 * Sets this endpoint's sshFingerprint
	 * 
	 * @param sshFingerprint
	 */
	private void setSshFingerprint(String sshFingerprint)
	{
		try
		{
			setProperty(new Property(PROPID_TIERED_SSH_FINGERPRINT, sshFingerprint, 1));
		}
		catch (ResourceCollectionException e)
		{
			if(logger.isLoggable(Level.SEVERE))
			{
				logger.logp(Level.SEVERE, "com.syrerio.twg.tier.TieredManagedObject", "setSshFingerprint", "Error setting ssh fingerprint", e);
			}
		}
	}
	
	/**
	 * Gets this endpoint's sshFingerprint
	 * 
	 * @return String
	 */
	private String getSshFingerprint()
	{
		Property prop = getPropertyInternal(PROPID_TIERED_SSH_FINGERPRINT);
		if( prop != null )
		{
			return prop.getValue();
		}
		return null;
	}
	
	/**
	 * CAS and IPC access points are never offered for use on this endpoint. They are logged and
	 * removed from the result.
	 */
	@Override
	public Collection<ResourceInstance> getServiceAccessPointsForUse(int weightType)
	{
		Collection<ResourceInstance> validSaps = new HashSet<ResourceInstance>();
		Collection<ResourceInstance> inValidSaps = new HashSet<ResourceInstance>();
		Collection<ResourceInstance> saps = super.getServiceAccessPointsForUse(weightType);
		validSaps.addAll(saps);
		
		for (ResourceInstance sap : saps)
		{
		  Property property = sap.getProperty("AccessType");
		  Property accessInfoProp = sap.getProperty("AccessInfo");
		  if((property != null) && ( property.getValueObject() != null))
		  {
		    String type = (String)property.getValueObject();
		    String accessInfo = null;
		    if(accessInfoProp != null)
		    {
          accessInfo = (String)accessInfoProp.getValueObject();
		    }
		    
        if((type != null) && (type.equalsIgnoreCase("CAS") || type.equalsIgnoreCase("IPC")))
		    {
          logger.logp(Level.WARNING, "com.syrerio.twg.tier.TieredManagedObject", "getServiceAccessPoints", "TierMO with OID {0} has a CAS/IPC RSAP with AccessInfo:{1}!", new Object[]{getObjectID(), accessInfo});
          inValidSaps.add(sap);
        }
		  } 
		}
		validSaps.removeAll(inValidSaps);
    return validSaps;
  }  

	/*
	 * Returns the IPC remote service access points related to this endpoint
	 */
	public List<ResourceInstance> getIPCRSAPsFromRCS()
	{
		List<ResourceInstance> ipcRSAPs = new ArrayList<ResourceInstance>();
		try
		{
			// IPC access points are found through the "accessedVia" relation. A caching failure is
			// logged and gives an empty list.
			ResourceInstance[] allRSAPs = getRCSService().getRelatedResources(this.getResourceReference(),
				                                                            "accessedVia", "RemoteServiceAccessPoint");

			for (ResourceInstance sap : allRSAPs)
			{
		    Property property = sap.getProperty("AccessType");
				if((property != null) && ( property.getValueObject() != null))
			  {
			    String type = (String)property.getValueObject();
			    if ((type != null) && type.equalsIgnoreCase("IPC"))
			    {
			    	ipcRSAPs.add(sap);
				  }
				}
			}
		}
		catch (ResourceCachingException e)
		{
			logger.logp(Level.SEVERE, "com.syrerio.twg.tier.TieredManagedObject", "getServiceAccessPoints","Failed to get IPC RSAPs", e);
		}
		return ipcRSAPs;
	}
}
