/*
 * Builds the factory for tiered managed objects and wires it to the resource caching service and
 * to two OSGi service trackers. Manual adds arrive through serverCommandReceived or addNewObject.
 * A protocol that does not start with "TCPIP" goes straight to a native add command. Otherwise the
 * address is resolved and probed by one IPC module per interface plus the four protocol modules,
 * all reporting to one TierConnectionListener whose returned bit flags pick a native add, a ping
 * of an existing object, or a new TieredManagedObject. Operating system resources added to the
 * cache are queued and later become TieredManagedObjects under a per-resource lock when no element
 * with their OID exists. The factory reference, lookup tracker, services and address range list
 * are static, so every instance shares them.
 */
package com.syrerio.twg.tier;

import com.ibm.sysmgmt.resource.caching.BaseResourceCachingService;
import com.ibm.sysmgmt.resource.caching.ResourceCachingException;
import com.ibm.sysmgmt.resource.caching.ResourceCachingListener;
import com.ibm.sysmgmt.resource.collection.Property;
import com.ibm.sysmgmt.resource.collection.RelationshipInstance;
import com.ibm.sysmgmt.resource.collection.ResourceCollectionException;
import com.ibm.sysmgmt.resource.collection.ResourceInstance;
import com.ibm.sysmgmt.resource.collection.ResourceListCriteria;
import com.ibm.sysmgmt.utils.IOrderedProcessingElement;
import com.ibm.sysmgmt.utils.OrderedProcessingThread;
import com.ibm.usmi.client.remotesession.IRemoteSessionService;
import com.ibm.usmi.kernel.manageablecomponent.USMSManageableComponentService;
import com.ibm.usmi.kernel.manageableelement.USMSManageableElementService;
import com.ibm.usmi.kernel.plugin.USMIKernelPlugin;
import com.ibm.usmi.properties.AbstractProperty;
import com.ibm.usmi.server.security.cts.services.ICTS;
import com.ibm.usmi.services.manageablecomponent.IManageableComponentFactory;
import com.ibm.usmi.services.manageableelement.IManageableElement;
import com.ibm.usmi.systems.endpoint.SystemsManageableEndpointFactory;
import com.syrerio.twg.engine.AttributeHintList;
import com.syrerio.twg.engine.CASModule;
import com.syrerio.twg.engine.CIMModule;
import com.syrerio.twg.engine.InvalidObjectIDException;
import com.syrerio.twg.engine.NativeManagedObjectAddObject;
import com.syrerio.twg.engine.ProtocolModule;
import com.syrerio.twg.engine.TWGByteArrayInputStream;
import com.syrerio.twg.engine.TWGByteArrayOutputStream;
import com.syrerio.twg.engine.TWGManagedObject;
import com.syrerio.twg.engine.TWGManagedObjectFactory;
import com.syrerio.twg.engine.TWGMofInstanceOf;
import com.syrerio.twg.engine.TWGNativeManagedObject;
import com.syrerio.twg.engine.TWGNativeManagedObjectMorph;
import com.syrerio.twg.engine.TWGPersistentObject;
import com.syrerio.twg.engine.TWGPersistentObjectDictionary;
import com.syrerio.twg.engine.TWGPersistentObjectRestoreException;
import com.syrerio.twg.engine.TWGPersistentObjectSaveException;
import com.syrerio.twg.engine.TWGServerServiceNode;
import com.syrerio.twg.libs.Command;
import com.syrerio.twg.libs.DataValue;
import com.syrerio.twg.libs.IntelByteBuffer;
import com.syrerio.twg.libs.QueueBatch;
import com.syrerio.twg.libs.ServiceNodeException;
import com.syrerio.twg.libs.TWGLong;
import com.syrerio.twg.libs.TWGString;
import com.syrerio.twg.libs.TWGStringArray;
import com.syrerio.twg.log.TWGRas;

import java.io.NotSerializableException;
import java.io.ObjectStreamException;
import java.io.UTFDataFormatException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.osgi.framework.ServiceReference;
import org.osgi.util.tracker.ServiceTracker;
import org.osgi.util.tracker.ServiceTrackerCustomizer;

/**
 * Acts as the managed object factory, as a resource caching listener for operating system
 * resources, and as the customizer for both service trackers opened in the constructor.
 */
public class Tier0ManagedObjectFactory extends SystemsManageableEndpointFactory implements ResourceCachingListener, ServiceTrackerCustomizer {
	/**
	 * Used as the key for this class's block in the persistence dictionary, so changing it makes
	 * restoreData find no block for data saved under the old key.
	 */
	private static final String CLASSNAME  = "com.syrerio.twg.tier.Tier0ManagedObjectFactory";
	/**
	 * Written first by saveData; restoreData accepts only this exact value and throws for any
	 * other.
	 */
	private static final int CLASS_VERSION = 1;
	
	private static final String ADDRESSSHADOWCLASS       = "com.syrerio.twg.tier.TieredManagedObjectAddressEntryShadow";
	private static final String ADDRESSNLSCLASS          = "com.syrerio.twg.tier.TieredResources";
	private static final String MONAME                   = "tier0mof.name";
    private static final int UNICODE_TEXT_DATA     = 1;
    private static final int MAX_THREADS_PER_DISCOVERY = 5;
    /**
     * Set by each constructor call, so getFactory returns the most recently constructed instance,
     * or null before any exists.
     */
    private static Tier0ManagedObjectFactory factory = null;
	public static final String MO_CLASS      = "com.syrerio.twg.tier.TieredManagedObject";
	private ProtocolModule[] protocolModules;
	/**
	 * Raw list of String entries shared by all instances; saveData and restoreData both hold its
	 * monitor while walking it.
	 */
	private static ArrayList addressRangeList = new ArrayList();
	/**
	 * Backs the static find methods below; callers in this class treat a returned 0 as "no match".
	 */
	static TieredManagedObjectTracker systemTracker = new TieredManagedObjectTracker();
	
    private QueueBatch discQueueBatch;
    private static Logger logger = Logger.getLogger("com.ibm.usmi.systems");
    // The resource caching service
    private static BaseResourceCachingService rcs = null;
//	remote client
	private static ServiceTracker remoteTracker = null;
	/**
	 * Set and cleared by the tracker callbacks, so it is null whenever no remote session service
	 * is registered.
	 */
	private static IRemoteSessionService remoteService = null;
//	CTS
    private ServiceTracker ctsTracker = null;
	/**
	 * Same lifecycle as remoteService, driven by the CTS tracker through the same callbacks.
	 */
	private static ICTS ctsService= null;

	/**
	 * Creates the factory for the tiered managed object class.
	 */
	public Tier0ManagedObjectFactory() throws ClassNotFoundException {
		// Delegates to the named-class constructor with the tiered managed object class.
		this(MO_CLASS);
        TWGRas.debug(4, "Tier0ManagedObjectFactory constructor jordan");
    }

	public Tier0ManagedObjectFactory(String moClassName) throws ClassNotFoundException{
		super(moClassName);

		// Assigned before the rest of setup so getFactory already returns this instance while the
		// trackers opened below make their first callbacks.
		factory = this;
        TWGRas.debug(4, "Tier0ManagedObjectFactory constructor jordan");
		
		// Add support for general native methods - call this on every morphable MOF.
		TWGManagedObjectFactory moFactory = TWGManagedObjectFactory.GetFactoryForManagedObject("com.syrerio.twg.engine.TWGNativeManagedObject");
		// Morph support is added only when the native managed object factory is already
		// registered; otherwise this step is skipped silently.
		if ( moFactory != null )
		{
			addMorphMOF(moFactory);
		}
		
		// Add support for Discovery
		SetDiscoverySupported(true);
		
		// Default so no create filter
		setCreateFilterEnabled(false);
		
		// Set the ping type
		setPingType(1);
		
		setAddObjectClassname("add.object.title", null);
	    setName(MONAME, ADDRESSNLSCLASS);

        // addNewObject probes every entry and adds the array length to the listener's expected
        // response count, so a new module needs only a new slot here.
        protocolModules = new ProtocolModule[4];
		protocolModules[0] = new TierModuleWindows();
		protocolModules[1] = new TierModuleSSH();
		protocolModules[2] = new CIMModule();
		protocolModules[3] = new CASModule();
				
        TWGRas.debug(4, "Created all 4 protocols jordan");

        // register the resource caching listener
        registerResourceCachingListener();
		
		// register remote client service
        remoteTracker = new ServiceTracker(
        		USMIKernelPlugin.getBundleContext(), 
        		IRemoteSessionService.class.getName(), this);
        // Opening the tracker makes it call addingService for matching services already registered
        // and for any that appear later.
        remoteTracker.open();
        
		// register CTS service
        ctsTracker = new ServiceTracker(
        		USMIKernelPlugin.getBundleContext(), 
        		ICTS.class.getName(), this);
        // Same callback path as the remote tracker; addingService tells the two services apart by
        // type.
        ctsTracker.open();
	}
	
	public static Tier0ManagedObjectFactory getFactory(){
		return factory;
	}
	
	/**
	 * Override the instanceOf method to support morphing between our equivalent MOF versions.
	 */
	public byte instanceOf(TWGMofInstanceOf mofInstanceOf, TWGManagedObject mo) {
		if ( mo instanceof TieredManagedObject )
		{
			return 2;
		}
		return 3;
	}
	
	/**
	 * Override the address entry method to support morphing.
	 */
	protected byte[] getOurAddressEntryRecord(TWGManagedObject managedObject) {
        // The cast throws ClassCastException for any object that is not a TieredManagedObject.
        TieredManagedObject tieredMO = (TieredManagedObject) managedObject;
        return tieredMO.getOurAddressEntryRecord();
	}

	ProtocolModule[] getModules() {
		return protocolModules;
	}
	
	public static long findByAttributeHintList(AttributeHintList attributeHintList) {
		return systemTracker.findByAttributeHintList(attributeHintList);
	}
	
	public static long findByUID(long uid) {
		return systemTracker.findByUID(uid);
	}
	
	public static long findByFingerprint(String fingerprint) {
		return systemTracker.findByFingerprint(fingerprint);
	}

	public static long findByAddressInfo(TWGStringArray ipStringArray, TWGStringArray hostStringArray, TWGStringArray macStringArray) {
		return systemTracker.findByAddressInfo(ipStringArray, hostStringArray, macStringArray);
	}
	
	/**
	 * Dispatches on the command code. Codes 2 and 3 only trace, and unknown codes do nothing. Code
	 * 5 adds an object, and codes 6 to 8 run lookups. Every handled code except 2 and 3 always
	 * attaches exactly one output parameter, even when reading the inputs failed.
	 */
	void serverCommandReceived(Command command) {	
		Long uid;
		String fingerprint;
		TWGStringArray ipStringArray, hostStringArray, macStringArray;
        // Stays 3 for create requests whose inputs cannot be read, so the caller still receives a
        // result byte.
        byte result = 3;
        long moid;
		
		
		switch((int)command.CommandCode()) {
		case 2: // get discovery settings
			if (TWGRas.isTraceTIER )
			{
				TWGRas.debugH(72057594037927936L, "GET_DISCOVERY_SETTINGS");
			}
			break;
		case 3: // set discovery settings
			if (TWGRas.isTraceTIER )
			{
				TWGRas.debugH(72057594037927936L, "SET_DISCOVERY_SETTINGS");
			}
			break;
		case 5: // create system
			if (TWGRas.isTraceTIER )
			{
				TWGRas.debugH(72057594037927936L, "CREATE_SYSTEM");
			}
			result = 3;
			try{
				// Inputs are read in order name, protocol, address; a parameter of another type
				// throws ClassCastException, which is not caught here.
				String name = (String) command.GetObjectFromInputParm(0);
				String protocol = (String) command.GetObjectFromInputParm(1);
				String address =  (String) command.GetObjectFromInputParm(2);
				result = addNewObject(name, protocol, address);
			} catch (ObjectStreamException e ) {
			} catch (ClassNotFoundException e ) {
			}
            try {
                command.AddObjectAsOutputParm(new Byte(result));
            } catch (NotSerializableException e1) {
            }
			break;
		case 6: // find by UID
			// Reset so a failed read of the input replies 0, the same value a lookup with no match
			// returns.
			moid = 0;
			try{
				uid = (Long) command.GetObjectFromInputParm(0);
				if (TWGRas.isTraceTIER )
				{
					TWGRas.debugH(72057594037927936L, "FIND_BY_UID, uid = " + Long.toHexString(uid.longValue()));
				}
				// The Long is unboxed here, so a null first parameter throws NullPointerException.
				moid = Tier0ManagedObjectFactory.findByUID(uid);
				if (TWGRas.isTraceTIER )
				{
					TWGRas.debugH(72057594037927936L, "FIND_BY_UID, moid = " + moid);
				}
			} catch (ObjectStreamException e ) {
			} catch (ClassNotFoundException e ) {
			}
            try {
                command.AddObjectAsOutputParm(new Long(moid));
            } catch (NotSerializableException e1) {
            }
			break;
		case 7: // find by fingerprint
			moid = 0;
			try{
				fingerprint = (String) command.GetObjectFromInputParm(0);
				if (TWGRas.isTraceTIER )
				{
					TWGRas.debugH(72057594037927936L, "FIND_BY_FINGERPRINT, fingerprint = " + fingerprint);
				}
				moid = Tier0ManagedObjectFactory.findByFingerprint(fingerprint);
				if (TWGRas.isTraceTIER )
				{
					TWGRas.debugH(72057594037927936L, "FIND_BY_FINGERPRINT, moid = " + moid);
				}
			} catch (ObjectStreamException e ) {
			} catch (ClassNotFoundException e ) {
			}
            try {
                command.AddObjectAsOutputParm(new Long(moid));
            } catch (NotSerializableException e1) {
            }
			break;
		case 8: // find by address info
			moid = 0;
			try{
				ipStringArray = (TWGStringArray) command.GetObjectFromInputParm(0);
				hostStringArray = (TWGStringArray) command.GetObjectFromInputParm(1);
				macStringArray = (TWGStringArray) command.GetObjectFromInputParm(2);
				if (TWGRas.isTraceTIER )
				{
					TWGRas.debugH(72057594037927936L, "FIND_BY_ADDRESS_INFO: " + ipStringArray + " " + hostStringArray + " " + macStringArray);
				}
				moid = Tier0ManagedObjectFactory.findByAddressInfo(ipStringArray, hostStringArray, macStringArray);
				if (TWGRas.isTraceTIER )
				{
					TWGRas.debugH(72057594037927936L, "FIND_BY_ADDRESS_INFO, moid = " + moid);
				}
			} catch (ObjectStreamException e ) {
			} catch (ClassNotFoundException e ) {
			}
            try {
                command.AddObjectAsOutputParm(new Long(moid));
            } catch (NotSerializableException e1) {
            }
			break;
		default:
			break;
		}
	}
	
	// Code updates for the add object GUI
	public byte addNewObject(String name, String protocol, String address) {

		InetAddress destAddress = null;
		AttributeHintList ipcAttributes;
		AttributeHintList liteAttributes;
		AttributeHintList richAttributes;
		byte   result = 3;

		if ( TWGRas.isTraceTIER ) TWGRas.debug(72057594037927936L, "Tier0: addNewObject name = " + name + ", protocol = " + protocol + ", address = " + address);

		// A null protocol is treated like a TCPIP one and goes through discovery below; only a
		// non-null protocol without the "TCPIP" prefix is sent directly as a native add.
		if ( protocol != null && !protocol.startsWith("TCPIP"))
		{
            // We can't do IPC discovery on these protocols so just attempt to add a native object.
            NativeManagedObjectAddObject addcmd = new NativeManagedObjectAddObject(name, protocol, address, 0L);
            try {
                TWGServerServiceNode.GetServiceNode().SendCommand(addcmd);
                // Native return code 0 maps to 0 and 1 maps to 1; any other code maps to 3, and an
                // exception leaves the initial 3.
                if ( addcmd.ReturnCode() == 0L)
                {
                    result =  0;
                }
                else if ( addcmd.ReturnCode() == 1L)
                {
                    result =  1;
                }
                else
                {
                    result =  3;
                }
            } catch (ServiceNodeException sne ) {
                TWGRas.error(72057594037927936L, "Tier0: ServiceNodeException sending NativeManagedObjectAddObject", sne);
            } catch (InterruptedException e ) {
                TWGRas.error(72057594037927936L, "Tier0: InterruptedException sending NativeManagedObjectAddObject", e);
            } 

		}
		else
		{
			try{
				// On UnknownHostException destAddress stays null, so the whole discovery block
				// below is skipped and 1 is returned.
				destAddress = InetAddress.getByName(address);
			} catch (UnknownHostException uhe){
                if ( TWGRas.isTraceTIER )
                {
                    TWGRas.debug(72057594037927936L, "Tier0: Can't resolve IP address for host \"" + address + "\"");
                }
				result = 1;
			}

			if ( destAddress != null )
			{
				ipcAttributes = getAttributesForDiscovery();
				liteAttributes = Tier1ManagedObjectFactory.getAttributesForDiscovery();
				richAttributes = Tier2ManagedObjectFactory.getAttributesForDiscovery();
				// This one array object is set into all three hint lists, so a later change to it
				// through one list is seen by the others.
				TWGStringArray array = new TWGStringArray();

				array.appendValue(destAddress.getHostAddress());
				ipcAttributes.setAttributeValue("MO.IPaddrs", array); 	    
				liteAttributes.setAttributeValue("MO.IPaddrs", array);
				richAttributes.setAttributeValue("MO.IPaddrs", array);

				// getCanonicalHostName returns the address text when reverse lookup finds no name,
				// so host names are recorded only when a real name was found.
				if ( !destAddress.getHostAddress().equals(destAddress.getCanonicalHostName()))
				{
					TWGStringArray hostnames = new TWGStringArray();
					hostnames.appendValue(destAddress.getCanonicalHostName());
					ipcAttributes.setAttributeValue("MO.IPaddrs", array); 	    
					liteAttributes.setAttributeValue("MO.IPhosts", hostnames);
					richAttributes.setAttributeValue("MO.IPhosts", hostnames);
				}

				ArrayList interfacesList = new ArrayList();
				if (protocol == null) {
					// Ask the network manager for its TCP/IP interfaces
					try{
						// Asks the "NetMgr" destination for its interfaces, with a 4-byte
						// little-endian input holding 1. Output 0 starts with an unsigned short
						// count n, and outputs 1..n each hold a name. Names without the "TCPIP"
						// prefix are dropped, and a failure leaves the list empty.
						Command cmd = new Command(17L);
						cmd.SetDestinationAddress("NetMgr");
						byte[] bbuf = new byte[4];
						IntelByteBuffer.WriteLONG(bbuf, 1, 0);
						cmd.AttachInputParm(bbuf);
						TWGServerServiceNode.GetServiceNode().SendCommand(cmd);
						if(cmd.ReturnCode() == 0){
							int numInterfaces = IntelByteBuffer.ReadUSHORT(cmd.OutputParm(0), 0); 
							for ( int ifI=0; ifI < numInterfaces; ifI++ ) {
								String name2 = IntelByteBuffer.ReadCompUnicode(cmd.OutputParm(ifI+1), 0); 
								if ( name2.startsWith("TCPIP") ) {
									interfacesList.add(name2);
								}
							}
						}
					} catch (ServiceNodeException sne ) {
					} catch (InterruptedException e ) {
						
					}
				} else {
					// An explicit TCPIP protocol is probed as the only interface.
					interfacesList.add(protocol);
				}
				TWGRas.debug(4,"Creating TierConnectionListener for " + protocolModules.length);
				for ( int i=0; i<protocolModules.length; i++ ) {
					TWGRas.debug(4, "Protocol module " + protocolModules[i].getProtocolType() + " port " + protocolModules[i].getDefaultPort());
				}
				// One listener collects the responses of every interface and every protocol module
				TierConnectionListener tcl = new TierConnectionListener(protocolModules.length + interfacesList.size(), ipcAttributes);
				for ( int i=0; i < interfacesList.size(); i++) {
					ipcAttributes = getAttributesForDiscovery();
					TWGStringArray array2 = new TWGStringArray();
					array2.appendValue(destAddress.getHostAddress());
					ipcAttributes.setAttributeValue("MO.IPaddrs", array2); 	    
		            // The path joins the interface name and the caller's original address text
		            // with "::", not the resolved address.
		            ipcAttributes.setAttributeValue("NativeMO.path", new TWGString((String)interfacesList.get(i)+"::"+address));
		            
					TierModuleIPC tmipc = new TierModuleIPC();
					tmipc.manualCreateCheck(new InetSocketAddress(destAddress, tmipc.getDefaultPort()), ipcAttributes, tcl);
				}
				TWGRas.debug(4,"Doing a manual create check for each protocol");
				for ( int i=0; i<protocolModules.length; i++ )
				{
					// Type 32 modules (traced as CAS) get the rich list, and type 4 (traced as
					// CIM) get the lite list; all others share the ipc list left by the interface
					// loop.
					if ( protocolModules[i].getProtocolType() == 32 )
					{
						TWGRas.debug(72057594037927936L, "Manual create check for CAS");
						protocolModules[i].manualCreateCheck(new InetSocketAddress(destAddress, protocolModules[i].getDefaultPort()), richAttributes, tcl);
					}
					else if ( protocolModules[i].getProtocolType() == 4 )
					{
						TWGRas.debug(72057594037927936L, "Manual create check for CIM");
						protocolModules[i].manualCreateCheck(new InetSocketAddress(destAddress, protocolModules[i].getDefaultPort()), liteAttributes, tcl);
					}
					else
					{
						TWGRas.debug(72057594037927936L, "Manual create check for Other protocol");
						protocolModules[i].manualCreateCheck(new InetSocketAddress(destAddress, protocolModules[i].getDefaultPort()), ipcAttributes, tcl);
					}
				}

				TWGRas.debug(72057594037927936L, "Waiting for protocols...");
				// Blocks until the listener has counted every expected response; the flags below
				// are read only afterwards.
				tcl.waitForAllResponses();
                byte protoFlags = tcl.getProtocols();
				TWGRas.debug(72057594037927936L, "Returned protocols: " + protoFlags);

				// Bit 8 takes the IPC path named by the comment below; if that path finds no
				// unique id, result stays 3.
				if ( (protoFlags & 8) != 0 )
				{
					// IPC answered
					DataValue dv = (DataValue) ipcAttributes.getAttributeValue("NativeMO.uniqueid");
					if ( dv != null ) {
						long uid = ((TWGLong)dv).getValue();

						// Check whether a native object with this unique id already exists
		        		List natmoList = TWGManagedObject.FindByAttributeValue("com.syrerio.twg.engine.TWGNativeManagedObject", "NativeMO.uniqueid", new TWGLong(uid));
		        		// A native object already carrying this unique id means nothing is added
		        		// and 2 is returned.
		        		if ( natmoList != null && natmoList.size() > 0 ) {

		        			// Do nothing
	            			result =  2;
						} else {
							// Next looks for a tiered object matching the lite attributes; a match
							// is pinged and reported as 2 instead of adding anything.
							long moid = findByAttributeHintList(liteAttributes);
							if ( moid != 0 ) {
								TWGManagedObject mo = TWGManagedObject.getManagedObjectByID(TWGPersistentObject.toPersistID(moid));
								if ( mo != null ) {
									mo.startPing();
								}
		            			result =  2;
							} else {
								// Sends one native add for each interface and each address in the
								// lite list's IP array. result keeps only the last command's code,
								// so with 2 interfaces and 1 address, replies 0 then 1 give 1.
								array = (TWGStringArray)liteAttributes.getAttributeValue("MO.IPaddrs");
								// Send an add request for every interface and address
								for ( int ifI=0; ifI < interfacesList.size(); ifI++) {
									for ( int i=0; i < array.getLength(); i++) {
										NativeManagedObjectAddObject addcmd;
										// A null name is sent as an empty string.
										if(name!=null)
										{
											addcmd = new NativeManagedObjectAddObject(name, (String)interfacesList.get(ifI), array.getValueAt(i), 0L);
										}
										else
										{
											addcmd = new NativeManagedObjectAddObject("", (String)interfacesList.get(ifI), array.getValueAt(i), 0L);
										}
										try {
										    TWGServerServiceNode.GetServiceNode().SendCommand(addcmd);
										    if ( addcmd.ReturnCode() == 0L)
											{
									            result =  0;
											}
											else if ( addcmd.ReturnCode() == 1L)
											{
									            result =  1;
											}
											else
											{
									            result =  3;
											}
										} catch (ServiceNodeException sne ) {
											TWGRas.error(72057594037927936L, "Tier0: ServiceNodeException sending NativeManagedObjectAddObject", sne);
										} catch (InterruptedException e ) {
											TWGRas.error(72057594037927936L, "Tier0: InterruptedException sending NativeManagedObjectAddObject", e);
										}
									}
								}
							}
						}
					}
				}
				else if ( protoFlags > 0 ) 
				{
					// The lookup uses the ipc list left by the interface loop, not the lite or
					// rich lists.
					long moid = findByAttributeHintList(ipcAttributes);
					TWGRas.debug(4,"No IPC here, mod " + moid);
					TWGRas.debug(4,"Protcol flags returned " + protoFlags);

					if ( moid == 0 ) 
					{
						try
						{
							// Bit 0x20 wins over bit 4, which wins over the rest; for example,
							// flags 0x24 create the object from the rich list. result becomes 0
							// only when the constructor does not throw.
							if ( (protoFlags & 0x20) != 0 ) 
							{ // create tier2
								TWGRas.debug(4,"Making tier2 filter if needed");
								new TieredManagedObject(name, destAddress, protoFlags, richAttributes);
							}
							else if ( (protoFlags & 4) != 0  )
							{ // create tier1
								TWGRas.debug(4,"Making tier1 filter if needed");
								new TieredManagedObject(name, destAddress, protoFlags, liteAttributes);
							}
							else  
							{ // create tier0
								TWGRas.debug(4,"Making tier0 filter if needed");
								new TieredManagedObject(name, destAddress, protoFlags, ipcAttributes);
							}
							result =  0;
						}
						catch (Exception e) 
						{
							TWGRas.debug(4, "Caught exception " + e.toString());
						}
					} else
					{   // just add address to existing managed object and ping it
						TWGRas.debug(4,"MOID does not equal zero");
						// Rebuilds the address list with the newly resolved address first and
						// every other existing address after it, dropping any existing copy of the
						// new one. So an existing [A, B] with B added becomes [B, A].
						TWGManagedObject mo = TWGManagedObject.getManagedObjectByID(TWGPersistentObject.toPersistID(moid));
						if ( mo != null )
						{
							array = new TWGStringArray();
							array.appendValue(destAddress.getHostAddress());					

							TWGStringArray array1 = (TWGStringArray)mo.getAttributeValue("MO.IPaddrs", null);
							for ( int i=0; i < array1.getLength(); i++)
							{
								if ( !array1.getValueAt(i).equals(destAddress.getHostAddress()))
								{
									array.appendValue(array1.getValueAt(i));
								}
							}
							mo.setAttributeValue("MO.IPaddrs", array);
							mo.startPing();
						}
						// Returns 2 for a matched ID even when no object is found for it.
						result =  2;
					}
				}
			}
		}
		return result;
	}

	@Override
	protected void saveData(TWGPersistentObjectDictionary dict) throws TWGPersistentObjectSaveException {
	  	// The superclass block is written first; this class's block is an int version, an int
	  	// count, then that many UTF strings, the exact order restoreData reads.
	  	super.saveData(dict);
    	
        TWGByteArrayOutputStream buffer = new TWGByteArrayOutputStream();
        
        //  Write the class version
        buffer.writeInt(CLASS_VERSION);
        
        //  Next write the data elements in the order in which they will be restored.
        synchronized(addressRangeList)
        {
        	buffer.writeInt(addressRangeList.size());
		    for (int i = 0; i < addressRangeList.size(); i++)
		    {
		    	buffer.writeUTF((String)addressRangeList.get(i));
		    }
        }
		dict.put(CLASSNAME,buffer.toByteArray());
		
	}
	
    @Override
    protected void restoreData(TWGPersistentObjectDictionary dict, boolean resolveObjectReferences) throws TWGPersistentObjectRestoreException {
    	super.restoreData(dict, resolveObjectReferences);
    	
    	// This class's block is read only in the pass without object reference resolution; the
    	// other pass only reads and logs the object ID.
    	if ( !resolveObjectReferences)
    	{
			byte[] restoredDataBytes = dict.get(CLASSNAME);
		    int restoredClassVersion = CLASS_VERSION;
		    
		    // When no block is stored under CLASSNAME, the address range list is left as it was.
		    if (restoredDataBytes != null)
		    {
		    	TWGByteArrayInputStream interimBuffer = new TWGByteArrayInputStream(restoredDataBytes);
		    	restoredClassVersion = interimBuffer.readInt();
	
		    	switch (restoredClassVersion) {
	
			    case CLASS_VERSION:
			    	try{
				    	// Restore the address range list
					    synchronized(addressRangeList)
					    {
						    // Cleared first so the restored entries replace the list instead of
						    // being appended to it.
						    addressRangeList.clear();
					        int alistCount = interimBuffer.readInt();
					        for (int i = 0; i < alistCount; i++)
					        {
					        	addressRangeList.add(interimBuffer.readUTF());
					        }
					    }
	
			    	} catch (UTFDataFormatException e1){
			            // Malformed UTF data aborts the restore and leaves the list holding only
			            // the entries read so far.
			            throw new TWGPersistentObjectRestoreException();
			    	}
			    	break;
			    default:
			    	// Any version other than CLASS_VERSION fails the restore instead of guessing
			    	// the layout.
			    	TWGRas.entryExit(72057594037927936L, "MOF Restore failed - Invalid Tier0ManagedObjectFactory Class Version");
		            throw new TWGPersistentObjectRestoreException();
		    	}
		    }
    	}
    	else
    	{
	    	long ID = 0;
	    	try {
                // If the ID cannot be read, the restore fails.
                ID = ObjectID();
            } catch (InvalidObjectIDException e) {
                ID = 0;
                throw new TWGPersistentObjectRestoreException();
            }
			TWGRas.entryExit(72057594037927936L,"Tier0ManagedObjectFactory Restored: " + ID);
    	}
    }
	
    /**
     * Builds a new hint list on each call, so callers can set values without touching another
     * caller's list. The three arrays are matched by index and must each keep 16 entries. For
     * example, index 6 pairs "NativeMO.uniqueid" with type 2 and hint "slp:uid".
     */
    public static AttributeHintList getAttributesForDiscovery() {

        String attrIds[] = {
			"MO.IPaddrs",
			"MO.IPhosts",
			"MO.OpSys",
			"MO.OpSysMajVer",
			"MO.OpSysMinVer",
			"NativeMO.path",
			"NativeMO.uniqueid",
			"MO.UUID",
            "MO.MachineTypeModel",
            "MO.SerialNumber",
			"MO.SSHVersion",
			"MO.SSHFingerprint",
			"MO.LparID",
			"MO.URL",
			"MO.WBEMPort",
			"slp-service-type",
        };

        int attrTypes[] = {
            1,
            1,
            0,
            2,
            2,
            0,
            2,
            9,
			0,
			0,
			0,
			0,
			0,
			0,
			4,
			0,
        };
        
        String attrHints[] = {
			"slp:ip-address",
			"",
			"",
			"",
			"",
			"",
			"slp:uid",
			"slp:uuid",
			"slp:machinetype-model",
			"slp:serial-number",
			"",
			"",
			"slp:lparid",
			"slp:web-url",
			"slp:wbem-port",
			"service:management-software.IBM:director-agent",
        };
        
        return new AttributeHintList(attrIds, attrTypes, attrHints);        
	}

    /**
     * Indicates that relationships have been added.
     *
     * @param relationships  The added relationship instances
     */
    public void relationshipsAdded(RelationshipInstance[] relationships)
    {
        // Relationship events are only logged; they do not create or change managed objects.
        logger.log(Level.FINE, "Systems Relationships added");
        for (int i = 0; i < relationships.length; i++)
        {
			RelationshipInstance ri = relationships[i];
			logger.log(Level.INFO, "Added: ID:L" + ri.getRelationshipId() + ", Type: " + ri.getRelationshipType());
        }
    }

    /**
     * Indicates that relationships have been changed.
     *
     * @param oldRelationships  The old relationship instances
     * @param newRelationships  The new relationship instances
     */
    public void relationshipsChanged(
            RelationshipInstance[] oldRelationships,
            RelationshipInstance[] newRelationships)
    {
        logger.log(Level.FINE, "Systems Relationships changed");
    }

    /**
     * Indicates that relationships have been removed.
     *
     * @param relationships  The removed relationship instances
     */
    public void relationshipsRemoved(RelationshipInstance[] relationships)
    {
        logger.log(Level.FINE, "Systems Relationships removed");
        for (int i = 0; i < relationships.length; i++)
        {
			RelationshipInstance ri = relationships[i];
			logger.log(Level.INFO, "Removed: ID:L" + ri.getRelationshipId() + ", Type: " + ri.getRelationshipType());
        }
    }

    /**
     * Indicates that existing/installed component's instance has been added.
     *
     * @param resources The added component instances
     */
    public void resourcesAdded(ResourceInstance[] resources)
    {
        logger.log(Level.FINE, "Systems Resources added");
        
        // Only queues the array under the "SystemsMEPNotification" name; object creation happens
        // later when the queue calls processElement, not within this callback.
        OrderedProcessingThread.submitElement(
				"SystemsMEPNotification", new TierManagedObjectFactoryNotification(resources));
    }

    /**
     * Indicates that existing/installed component's instance has been changed.
     *
     * @param oldResources  The old component instances
     * @param newResources  The new component instances
     */
    public void resourcesChanged(
            ResourceInstance[] oldResources,
            ResourceInstance[] newResources)
    {
        // Changed resources are only logged.
        logger.log(Level.FINE, "Systems Relationships changed");
    }

    /**
     * Indicates that existing/installed component's instance has been removed.
     *
     * @param resources  The removed component instances
     */
    public void resourcesRemoved(ResourceInstance[] resources)
    {
        logger.log(Level.FINE, "Systems Resources removed");
        // Removed resources are only logged; no managed object is deleted here.
        for (int i = 0; i < resources.length; i++)
        {
			ResourceInstance ri = resources[i];
			logger.log(Level.INFO, "Removed: ID: " + ri.getResourceId() + ", Name: " + ri.getResourceName() + ", Type: " + ri.getResourceType());
        }
    }
    
 /**
  * Carries one cache notification's resources to the ordered processing thread; the array
  * reference is stored as given.
  */
 private class TierManagedObjectFactoryNotification implements IOrderedProcessingElement {

		private ResourceInstance[] resources;
		
		public TierManagedObjectFactoryNotification(ResourceInstance[] resources) {
			this.resources = resources;
			logger.log(Level.FINEST, "Tier0ManagedObjectFactoryNotification.Submitted");
		}

		/**
		 * Each resource must pass four checks before it becomes an object: type "OperatingSystem",
		 * a creation description other than "NativeManagedObject", no match from the naming rule
		 * check, and no existing element for its OID. The OID check runs under that resource's
		 * lock.
		 */
		public void processElement() {
			
			 logger.log(Level.FINEST, "TierManagedObjectFactoryNotification..processElement.Begin");
			 for (int i = 0; i < resources.length; i++)
			 {
				 ResourceInstance osInstance = resources[i];
				 String id = osInstance.getResourceId();
				 String type = osInstance.getResourceType();
				 /* validate the resource type */
				 if (!"OperatingSystem".equals(type))
				 {
					 logger.log(Level.WARNING,"Tier0ManagedObjectFactory.createMEPs.Invalid resource type {0}",
							 type);
					 // Non operating system resources are skipped, and the rest of the batch
					 // continues.
					 continue;
				 }
	
				 String description = null;
				
				 Property property =osInstance.getProperty("CreationDescription");
				
				 if (property != null) {
					 description = (String) property.getValueObject();
				 }  	 
				logger.log(Level.FINEST,"CreationDescription of MEP is "+description);
				
				if("NativeManagedObject".equals(description)) {                    
					logger.log(Level.INFO,"Tier0ManagedObjectFactory.createMEPs" +
							".Object creation is not for Tier0MOF, it's for {0}",description);
                    // Resources whose creation description is "NativeManagedObject" are left for
                    // other code, and the loop moves on.
                    continue;
				} 
				
				String systemGuid = null;
				String systemId = null;
				
				property = osInstance.getProperty("SystemGuid");
				if (property != null) {
					systemGuid = (String) property.getValueObject();
				}
				

				property = osInstance.getProperty("PrimaryHostname");
				if(property != null) {
					systemId = (String) property.getValueObject();
				}

				// Either value may be null when its property is missing; a true result skips this
				// resource.
				if( TWGNativeManagedObjectMorph.getInstance().isSystemNamingRule(systemGuid,systemId)){
					logger.log(Level.INFO, "Tier0ManagedObjectFactory.createMEPs.This object was tagged for asynch NMO creation");
                    continue;
				}
				
				// The lock comes from a shared map keyed by resource ID, so two batches touching
				// the same ID cannot create objects at the same time. The finally block must
				// unlock before returning the lock.
				ReentrantLock lock = TWGNativeManagedObjectMorph.getInstance().getMEPLock(id);

				logger.log(Level.FINEST, "Tier0ManagedObjectFactory.createMEPs.Before lock acquired: {0}", id);  
				lock.lock();
				logger.log(Level.FINEST, "Tier0ManagedObjectFactory.createMEPs.After lock acquired: {0}", id);  
				try {
					// try find by.. to confirm
					Property oidProperty = osInstance.getProperty("OID");
					// This return ends the whole batch, not just this resource; the finally block
					// still unlocks and returns the lock.
					if ( oidProperty == null) {
						logger.log(Level.SEVERE, "Tier0ManagedObjectFactory.createMEPs.No OID property");
						logger.log(Level.FINEST, "TierManagedObjectFactoryNotification..processElement.End");
						/* Failed call to get the OperationSystem's instance property.
						* Just return after releasing the lock and cleaning up
						*/
						return;
					}
					Long oid = (Long)oidProperty.getValueObject();
					if (oid == null)
					{
						logger.log(Level.SEVERE, "Tier0ManagedObjectFactory.createMEPs.OID is null");
						logger.log(Level.FINEST, "TierManagedObjectFactoryNotification..processElement.End");
						/* Failed call to get the OperationSystem's instance property.
						* Just return after releasing the lock and cleaning up
						*/
						return;
					}					
					logger.log(Level.FINEST, "Tier0ManagedObjectFactory.createMEPs.OID found {0}", oid);  
											
					List<Long> oids = Collections.singletonList(oid);
					// If any element already has this OID, nothing is created; the two traced
					// types only change the log message.
					List<IManageableElement> mes = USMSManageableElementService.getInstance().getByID(oids);
					if ( mes != null && mes.size() > 0) {
						IManageableElement me = (IManageableElement)mes.get(0);
						if ( me instanceof TieredManagedObject) {
							logger.log(Level.FINEST, "Tier0ManagedObjectFactory.createMEPs.TierMO MEP found {0}, this should NOT happen {0}", id);  
						} else if ( me instanceof TWGNativeManagedObject ) {
							logger.log(Level.FINEST, "Tier0ManagedObjectFactory.createMEPs.TWGNMO MEP found {0}, doing nothing ", id);  
						}
					} else {
						// The name falls back to an empty string when the property or its value is
						// missing.
						String name = "";
						property = osInstance.getProperty("Name");
						if(property != null) {
							if(property.getValueObject() != null) {
								name = (String) property.getValueObject();
							}
						}	
						logger.log(Level.FINEST, "Tier0ManagedObjectFactory.createMEPs.Create a new managed object "+name);
						// The object is created from the resource instance, with a null address.
						new TieredManagedObject(name, null, osInstance) ;	
						logger.log(Level.FINEST, "Tier0ManagedObjectFactory.createMEPs.Returned from create a new managed object "+name);						
					}
				} finally 
				{
					lock.unlock(); 
					TWGNativeManagedObjectMorph.getInstance().returnMEPLock(id);
					logger.log(Level.FINEST,"Tier0ManagedObjectFactory.createMEPs.After lock unlocked: {0}",id);  
				}
		    } // for
			logger.log(Level.FINEST, "TierManagedObjectFactoryNotification..processElement.End");
		}

	}

 /**
  * Changed resources produce no object here.
  */
 protected void createMEFromChangedResource(ResourceInstance resource) {
	 
 }

	/**
     * Register the resource caching listener
     */
    private void registerResourceCachingListener()
    {
        // Only "OperatingSystem" resources are delivered to this listener, which is why
        // processElement still checks the type.
        ResourceListCriteria criteria = 
            new ResourceListCriteria("OperatingSystem");
        try
        {
            logger.log(Level.FINEST,
                    "Attempting to register resource caching listener");
			rcs = BaseResourceCachingService.getInstance();
			rcs.registerListener(this, criteria, 1);
            logger.log(Level.FINEST,
                    "Registered listener with Resource Caching Service");
        } catch (ResourceCachingException e)
        {
            // A failed registration is logged only at FINEST; the factory still works but gets no
            // cache notifications.
            logger.log(Level.FINEST,
                    "Failed to register listener with Resource Caching Service");
        }
    }

    /**
     * Unregister the resource caching listener.  This is not currently used
     */
    @SuppressWarnings("unused")
	private void unregisterResourceCachingListener()
    {
        // rcs is non-null only after getInstance succeeded during registration.
        if (rcs != null)
        {
            try
            {
                rcs.deregisterListener(this);
            } catch (ResourceCachingException e)
            {               
        		e.printStackTrace();
            }
        }
    }

	/**
	 * Shared by both trackers, so the service's type decides which static field is set. Returning
	 * null for any other service tells the tracker not to track it.
	 */
	@Override
	public Object addingService(ServiceReference servRef) {		
		Object service = USMIKernelPlugin.getBundleContext().getService(servRef); 
		if (service instanceof IRemoteSessionService) {
            logger.log(Level.FINE,"Adding service: "+IRemoteSessionService.class.getName());
			remoteService= (IRemoteSessionService) service;
			return remoteService;
		} else if (service instanceof ICTS) {
            logger.log(Level.FINE,"Adding service: "+ICTS.class.getName());
			ctsService= (ICTS) service;
			return ctsService;
		}
		return null;
	}

	@Override
	public void modifiedService(ServiceReference reference, Object service) {
	}

	@Override
	public void removedService(ServiceReference reference, Object service) {
		// Clears whichever static matches the departing service's type; the getter then returns
		// null. The reference is then released with the bundle context.
		if (service instanceof IRemoteSessionService) {
            logger.log(Level.FINE,"Removing service: "+IRemoteSessionService.class.getName());
			remoteService= null;				
		} else if (service instanceof ICTS) {
            logger.log(Level.FINE,"Removing service: "+ICTS.class.getName());
			ctsService= null;				
		}
		USMIKernelPlugin.getBundleContext().ungetService(reference);
	}

	/**
	 * May return null when no remote session service is currently registered.
	 */
	public static IRemoteSessionService getRemoteClientService() {
		return remoteService;
	}
	
	public static ICTS getCTSService() {
		return ctsService;
	}
	/**
	 * Asks for the factories registered for "OperatingSystem" and returns the first whose class
	 * name equals SystemsManageableEndpointFactory.CLASSNAME. Returns null when the list is null
	 * or nothing matches. The loop variable hides the static factory field.
	 */
	public IManageableComponentFactory getParentFactory() {
		List resourceTypes = new ArrayList();
		resourceTypes.add("OperatingSystem");
		List factories = USMSManageableComponentService.getInstance()
				.getManageableComponentFactories(resourceTypes);
		if(factories != null)
		{
			for( Iterator i =  factories.iterator(); i.hasNext();)
			{
				IManageableComponentFactory factory = (IManageableComponentFactory)i.next();
				if(factory.getClass().getName().equals(SystemsManageableEndpointFactory.CLASSNAME))
				{
					return factory;
				}
			}
		} 
		return null;
	}
	
	/**
	 * Returns null, not an empty list.
	 */
	public List<IManageableComponentFactory> getChildFactories() {
		return null;
	}
	
	@Override
	public Property getProperty(String propID, Locale locale) {
		try {
			// "isAbstract" always reports TRUE; a ResourceCollectionException while building it
			// falls through to the superclass like any other property ID.
			if (propID.equals("isAbstract")) {
		        return new AbstractProperty(Boolean.TRUE, locale);
			}
		// fall through to default
		} catch (ResourceCollectionException ex) {
		}

		return super.getProperty(propID, locale);
	}
}
