/*
 * Runs IPC agent discovery for the discovery framework and turns found agents into resource
 * records. discover picks one of two paths: when the attributes carry an IPC configuration it
 * writes advanced settings to one properties file per transport protocol name and queues an
 * advanced run, otherwise it queues a unicast probe of the address range. Both run on the static
 * ipcDiscThreadPool and report to the caller's listener by identifier. A per-address queue element
 * probes an agent, reads its identity from the returned hints, builds an OperatingSystem with
 * related endpoints and hands it to the integrator. The static is_shutdown flag, set by
 * terminateThreadPool, stops new submissions.
 */
package com.syrerio.twg.tier;

import com.ibm.sysmgmt.resource.caching.BaseResourceCachingService;
import com.ibm.sysmgmt.resource.caching.ResourceCachingException;
import com.ibm.sysmgmt.resource.collection.Property;
import com.ibm.sysmgmt.resource.collection.RelationshipFilter;
import com.ibm.sysmgmt.resource.collection.RelationshipFilterClause;
import com.ibm.sysmgmt.resource.collection.RelationshipInstance;
import com.ibm.sysmgmt.resource.collection.ResourceCollection;
import com.ibm.sysmgmt.resource.collection.ResourceCollectionException;
import com.ibm.sysmgmt.resource.collection.ResourceFilter;
import com.ibm.sysmgmt.resource.collection.ResourceInstance;
import com.ibm.sysmgmt.resource.collection.ResourceListCriteria;
import com.ibm.sysmgmt.utils.ManagedThreadPoolExecutor;
import com.ibm.sysmgmt.utils.UnicastThreadPool;
import com.ibm.sysmgmt.utils.UnicastThreadPoolListener;
import com.ibm.usmi.kernel.discovery.integrator.USMSDiscoveryIntegratorService;
import com.ibm.usmi.kernel.manageableelement.USMSManageableElementService;
import com.ibm.usmi.properties.CommunicationStateProperty;
import com.ibm.usmi.services.discovery.BasicDiscoveryModuleAttributes;
import com.ibm.usmi.services.discovery.DiscoveryModuleDefinition;
import com.ibm.usmi.services.discovery.DiscoveryProtocol;
import com.ibm.usmi.services.discovery.IDiscoveryModule;
import com.ibm.usmi.services.discovery.IDiscoveryStatusListener;
import com.ibm.usmi.services.discovery.integrator.DiscoveryIntegratorException;
import com.ibm.usmi.services.manageableelement.IManageableElement;
import com.syrerio.twg.engine.AttributeHintList;
import com.syrerio.twg.engine.IPCConfigurationData;
import com.syrerio.twg.engine.NativeManagedObjectAddObject;
import com.syrerio.twg.engine.TWGManagedObject;
import com.syrerio.twg.engine.TWGManagedObjectFactory;
import com.syrerio.twg.engine.TWGServerServiceNode;
import com.syrerio.twg.libs.Command;
import com.syrerio.twg.libs.DataValue;
import com.syrerio.twg.libs.IntelByteBuffer;
import com.syrerio.twg.libs.ServiceNodeException;
import com.syrerio.twg.libs.TWGEnvironment;
import com.syrerio.twg.libs.TWGInteger;
import com.syrerio.twg.libs.TWGLong;
import com.syrerio.twg.libs.TWGString;
import com.syrerio.twg.libs.TWGStringArray;
import com.syrerio.twg.log.TWGRas;
import com.syrerio.twg.netipc.SystemNode;
import com.syrerio.twg.netipc.TWGIPCTransport;
import com.syrerio.twg.netipc.TWGIPCTransportException;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Discover IPC agent, implementing com.ibm.usmi.services.discovery.IDiscoveryModule
 * 
 */
public class IPCDiscoveryModule implements IDiscoveryModule
{

	// Class name, used when logging thrown exceptions.
	private static final String identifier = IPCDiscoveryModule.class.getName();

	/**
	 * Protocol name the module registers through the protocols array that goes into its module
	 * definition.
	 */
	public static final String IPC_PROTOCOL = "IPC";

		public static final String IPC_ATTR = "IPC_ATTR";

	private static final int UNICODE_TEXT_DATA = 1;
	
	/**
	 * This discovery module's module definition
	 */
	private static DiscoveryModuleDefinition moduleDefinition = null;

	/**
	 * This discovery module's default template
	 */
	private static final String defaultTemplate = null;

	/**
	 * Discovery protcols names.
	 */
	private static DiscoveryProtocol protocols[] = { new DiscoveryProtocol(IPC_PROTOCOL)};

	/**
	 * Instances of this resource type
	 */
	private static final String[] resourceTypes = { "OperatingSystem"};

	/**
	 * Instances of this component type
	 */
	private static final String[] componentTypes = { "com.ibm.usmi.systems.discovery.richagent"};

	/**
	 * Shared by every instance and inner class here; entering and exiting traces use CLASSNAME as
	 * the source class.
	 */
	static Logger logger = Logger.getLogger("com.ibm.usmi.systems");

	/**
	 * For better serviceability, these are
	 * the variables to use in all our logging.
	 */
	private static final String CLASSNAME = IPCDiscoveryModule.class.getName();
	/**
	 * Class name searched by FindByAttributeValue when checking whether a native managed object
	 * with the probed unique id already exists.
	 */
	private static final String MO_CLASSNAME = "com.syrerio.twg.engine.TWGNativeManagedObject";

	/**
	 * Port written into the access point's AccessInfo string and Port property; the probes
	 * themselves connect to TierModuleIPC's own default port.
	 */
	public static final int DEFAULT_PORT = 14247;

	/**
	 * AccessClass and AccessType values stamped on every RemoteServiceAccessPoint built in
	 * addNewResource.
	 */
	private static final String accessClass = "com.ibm.usmi.kernel.USMIKernel.ipcsap";

	private static final String accessType = "IPC";
	/**
	 * Synchronized map from discovery identifier to its per-address pool;
	 * DiscoveryThreadPoolListener removes the entry when that discovery completes or is cancelled.
	 */
	static private Map<String, DiscoveryThreadPool> threadPoolMap = Collections.synchronizedMap(new HashMap<String, DiscoveryThreadPool>());

	/**
	 * Key under which storeProp records the full path of the file being written, so each file
	 * names itself.
	 */
	private static final String KEY_PROP_FILENAME			= "Filename"; // Name of the file upon writing properties
	/**
	 * Address keys are prefixes followed by a zero-based index, e.g. Broadcast.Address.0,
	 * Broadcast.Address.1.
	 */
	private static final String KEY_BROAD_ADDRESS			= "Broadcast.Address.";
	private static final String KEY_UNI_ADDRESS				= "Unicast.Address.";
	private static final String KEY_RELAY_ADDRESS			= "Relay.Address.";
	private static final String KEY_MULTICAST_ADDRESS		= "Multicast.Address.";
	private static final String KEY_MULTICAST_TTL			= "Multicast.TTL";
	private static final String KEY_BROAD_GENERAL			= "Broadcast.General";

	/**
	 * Appended to each transport protocol name to form one properties file name per protocol in
	 * the data directory.
	 */
	public static final String IPC_PROP_EXT = ".prop";

	/**
	 * These three names are also requested in getAttributesForDiscovery, and each probe presets
	 * them before it is sent.
	 */
	public static final String ATTRIB_DISCOVERY_TIMEOUT = "DISCOVERY_TIMEOUT";
	public static final String ATTRIB_DISCOVERY_RC = "DISCOVERY_RETURN_CODE";
	public static final String ATTRIB_DISCOVERY_RETRY_COUNT = "DISCOVERY_RETRY_COUNT";
	
	public static final int DEFAULT_RETRY_TIMEOUT= 60000;      //ms
	
	/**
	 * Pool size handed to the executor that runs every discovery task submitted by discover.
	 */
	public static final int MAX_IPCDISC_THREADS = 1;
	/**
	 * Thread pool used to discover native agents
	 */
	public static ManagedThreadPoolExecutor ipcDiscThreadPool = new ManagedThreadPoolExecutor(MAX_IPCDISC_THREADS);
	/**
	 * Volatile so the value set by terminateThreadPool is seen by any thread later calling
	 * discover; once true, new tasks are no longer submitted.
	 */
	public volatile static boolean is_shutdown = false;

	/**
	 * Public constructor.  Creates module definition
	 */
	public IPCDiscoveryModule()
	{
		final String METHODNAME= "constructor";
		logger.entering(CLASSNAME, METHODNAME);
		// Each construction replaces the shared static definition returned by getModuleDefinition,
		// which stays null until the first instance is built.
		moduleDefinition = new DiscoveryModuleDefinition(CLASSNAME, protocols, resourceTypes, componentTypes);
		logger.exiting(CLASSNAME, METHODNAME);
	}

	/*
	 * @return the discovery module definition for this module
	 *
	 * @see com.ibm.usmi.services.discovery.IDiscoveryModule#getModuleDefinition()
	 */
	public DiscoveryModuleDefinition getModuleDefinition()
	{
		// Static value, so all instances return the definition from the most recent constructor
		// call, or null before any.
		return moduleDefinition;
	}

	/*
	 * Cancelling a discovery is not supported.
	 *
	 * @see com.ibm.usmi.services.discovery.IDiscoveryModule#cancel(java.lang.String)
	 */
	public void cancel(String discoveryIdentifier)
	{
	}

	/*
	 * @param addressRange[] range of IP addresses to be checked
	 * @param attributes discovery module attributes
	 * @param listener discover status listener
	 *
	 * @return discoveryIdentifier for this discovery.
	 * Discovers Director native agents.
	 * 
	 * When an IPC configuration is given, the advanced discovery settings are written
	 * to a properties file per protocol and advanced discovery is run; otherwise a
	 * unicast basic discovery is run on the address range.
	 * 
	 * @see com.ibm.usmi.services.discovery.IDiscoveryModule#discover(java.lang.String[],
	 *      com.ibm.usmi.services.discovery.BasicDiscoveryModuleAttributes,
	 *      com.ibm.usmi.services.discovery.IDiscoveryStatusListener)
	 */
	public String discover(String[] addressRange, BasicDiscoveryModuleAttributes attributes, IDiscoveryStatusListener listener)
	{
		final String METHODNAME= "discover";
		logger.entering(CLASSNAME, METHODNAME);
		// Identifier returned to the caller and passed to the listener on completion; it carries
		// only the module name and the current millisecond.
		final String discoveryIdentifier = "IPCDiscoveryModule**##" + System.currentTimeMillis();
		IPCDiscoveryThread ipcDiscovery;
		IPCConfigurationData config_data = new IPCConfigurationData();

		logger.log(Level.FINEST, "Parsing IPC config attributes");

		// Parse the discovery attributes to get the IPC configuration parameters
		if (attributes != null)
		{
			Property[] properties = attributes.getProperties();
			if (properties != null)
			{
				for (int i = 0; i < properties.length; i++)
				{
					// Only the first property named IPCConfiguration with a non-null value is
					// acted on, because that branch returns from the method whether or not parsing
					// succeeds.
					Property property = properties[i];

					// Parse the IPC xml configuration document into a structure
					if ("IPCConfiguration".equals(property.getName()) && property.getValueObject() != null)
						{
						logger.log(Level.FINEST, "Parsing IPC configuration XML");
						// The value is cast to String, so an IPCConfiguration property holding
						// another type throws ClassCastException here. A null result ends the
						// discovery with code 0 below without falling back to basic discovery,
						// even when an address range was given.
						config_data =  IPCConfigurationData.parseProfileData((String)property.getValueObject());
						if (config_data != null)
						{

							// Each list left null or empty by the parsed data stays an empty
							// vector below, so saveProp always gets four non-null vectors.
							List<String> broadcast_address = config_data.getBroadcastAddresses();
							List<String> multicast_address = config_data.getMulticastAddresses();
							List<String> unicast_address = config_data.getUnicastAddresses();
							List<String> relay_address = config_data.getRelayAddresses();

							// Create vectors and mimic the properties file that is created in the saveProp
							Vector<String> broadcast = new Vector<String>();
							Vector<String> multicast = new Vector<String>();
							Vector<String> unicast = new Vector<String>();
							Vector<String> relay = new Vector<String>();

							if ((broadcast_address!=null) && (!broadcast_address.isEmpty())) {
								broadcast= new Vector<String>(broadcast_address);
								logger.log(Level.FINER, "IPCDiscoveryModule.Discover.broadcast=" + broadcast.toString());
							}
							if ((multicast_address!=null) && (!multicast_address.isEmpty())) {
								multicast = new Vector<String>(multicast_address);
								logger.log(Level.FINER, "IPCDiscoveryModule.Discover.multicast=" + multicast.toString());
							}
							if ((unicast_address!=null) && (!unicast_address.isEmpty())) {
								unicast = new Vector<String>(unicast_address);
								logger.log(Level.FINER, "IPCDiscoveryModule.Discover.unicast=" + unicast.toString());
							}
							
							// Check for UnicastIPAddress property in original discovery profile.  IPC Discovery will be launched
							// to search these address as well.
							Property unicastIpProp = attributes.getProperty("UnicastIPAddress"); 
							// Addresses from the profile's UnicastIPAddress property are merged
							// into the unicast list, even when the configuration itself had no
							// unicast entries.
							if( unicastIpProp != null && unicastIpProp.getValueObject() != null )
							{
								if( logger.isLoggable( Level.FINER ) )
									logger.log(Level.FINER, "Parsing UnicastIPAddress from profile");
								// The value must be a String array; any other type fails this
								// cast.
								String[] data = (String[])unicastIpProp.getValueObject(); 
								// The joined text is only built when FINEST is enabled; for
								// example {a, b} logs as "a, b" with no trailing separator.
								if( logger.isLoggable( Level.FINEST ) )
								{
									String msg = "";
									for( int j=0; j < data.length; j++ )
									{
										msg = msg.concat( data[j] + ( j == data.length-1 ? "" : ", " ));
									}
									logger.log(Level.FINEST, "UnicastIPAddress data from profile: "+msg);
								}
								
								// contains keeps exact duplicates out: an address already in the
								// configured list, or repeated in the profile, is added once. The
								// comparison is case-sensitive string equality.
								for( int j=0; j<data.length; j++ )
								{
									if( !unicast.contains( data[j] ) )
										unicast.add( data[j] );
								}
							}
							
							if ((relay_address!=null) && (!relay_address.isEmpty())) {
								relay = new Vector<String>(relay_address);
								logger.log(Level.FINER, "IPCDiscoveryModule.Discover.relay=" + relay.toString());
							}

							// TTL comes from the parsed configuration and is written unchanged
							// into every protocol's file.
							int ttl = new Integer(config_data.getMulticast_TTL());
							// One properties file is written per network protocol name reported by
							// the shared transport; with no names, no file is written but
							// discovery still proceeds.
							String[] netname = TWGIPCTransport.getSharedTransport().getProtocolNames();
							for (int j = 0; j < netname.length; j++)
							{
								logger.log(Level.FINEST, "netname" +j+ "=" +netname[j]);

								// Need to write out the Advanced Discovery properties to a
								// properties file.  We use the protocol network name for the 
								// filename so as to get unique file names in multiple NIC environments.
								// The properties file needs to be saved in the TWG data directory.
								Properties prop = saveProp(config_data.isUseBroadcast(), ttl, broadcast, unicast, multicast, relay);
								
								try {
									// The same settings go to each file, rebuilt per pass, and
									// storeProp adds that file's own path under the Filename key.
									// A write failure is logged and the loop continues with the
									// next protocol, so discovery is still submitted.
									storeProp(prop, netname[j] + IPC_PROP_EXT);
								} catch (IOException iox) {
									logger.log(Level.SEVERE, "Error writing properties file " + netname[j] + IPC_PROP_EXT + ": " + iox);
								}

							}

							// Stores the full attribute set under the "ipc" key before the
							// advanced thread is queued.
							SystemNode.saveModuleAttributes("ipc", attributes);

							// Submit the discovery thread
							ipcDiscovery = new IPCDiscoveryThread(listener, discoveryIdentifier);

							// Do not submit new discoveries once the thread pool is being shut down
							if( !is_shutdown )
							{
								// Submission is asynchronous; the identifier is returned at once
								// and the listener hears completion from the thread.
								ipcDiscThreadPool.submit(ipcDiscovery);
							}

							return discoveryIdentifier;
						} else {
							logger.log(Level.WARNING, "IPC configuration data is NULL!");
							// A configuration that does not parse ends the discovery immediately
							// with return code 0.
							listener.discoveryComplete(discoveryIdentifier, 0);
							return discoveryIdentifier;
						}
					}
				}
			}
		}

		// No IPC configuration specified, perform basic discovery
		if (addressRange != null)
		{
			logger.log(Level.FINEST, "IPCDiscoveryModule.Performing unicast basic discovery for IPC");
			// Basic discovery only runs when no usable IPCConfiguration property was present at
			// all.
			ipcDiscovery = new IPCDiscoveryThread(addressRange, listener, discoveryIdentifier);
			// Once shutdown has begun the task is not submitted, and the identifier is still
			// returned.
			if( !is_shutdown )
			{
				ipcDiscThreadPool.submit(ipcDiscovery);
			}
		} else
		{
			logger.log(Level.WARNING, "No IP addresses or valid IPC configuration were specified");
			// Neither a configuration nor an address range: completion with code 0 is reported on
			// the caller's thread before returning.
			listener.discoveryComplete(discoveryIdentifier, 0);
		}

		logger.exiting(CLASSNAME, METHODNAME);
		return discoveryIdentifier;
	}


	/**
	 * Builds the advanced discovery properties (broadcast setting, multicast TTL and
	 * the broadcast, unicast, multicast and relay addresses) to be written to a
	 * properties file.
	 */
	public Properties saveProp(boolean broadGeneral, int multicast_ttl, Vector<String> broad_addresses, Vector<String> uni_addresses,
			Vector<String> multicast_addresses, Vector<String> relay_addresses)
	{
		// Shared index; after each put loop it equals that list's size, which is where the
		// following removal loop starts.
		int j;
		
		// Fresh Properties per call, with values stored as strings, e.g. Broadcast.General=true
		// and Multicast.TTL=5 for a TTL of 5.
		Properties propvalues= new Properties();
		
		// Save the General Broadcast setting
		propvalues.put( IPCDiscoveryModule.KEY_BROAD_GENERAL, ( new Boolean( broadGeneral )).toString() );

		// Save Broadcast TTL
		propvalues.put(IPCDiscoveryModule.KEY_MULTICAST_TTL, String.valueOf(multicast_ttl));

		//Save user specified Broadcast address
		if (broad_addresses != null)
		{
			// Keys take the list position as suffix: a list {x, y} gives Broadcast.Address.0=x and
			// Broadcast.Address.1=y.
			for (j = 0; j < broad_addresses.size(); j++)
				propvalues.put(IPCDiscoveryModule.KEY_BROAD_ADDRESS + j, broad_addresses.elementAt(j));

			// Deletes keys numbered from the list size upward until the first missing one, so no
			// entry beyond the list's last index survives.
			while (propvalues.get(IPCDiscoveryModule.KEY_BROAD_ADDRESS + j) != null)
				propvalues.remove(IPCDiscoveryModule.KEY_BROAD_ADDRESS + (j++));
		}

		// Save User Specified Unicast address
		if (uni_addresses != null)
		{
			// Same indexed layout as broadcast, under Unicast.Address.N.
			for (j = 0; j < uni_addresses.size(); j++)
				propvalues.put(IPCDiscoveryModule.KEY_UNI_ADDRESS + j, uni_addresses.elementAt(j));

			while (propvalues.get(IPCDiscoveryModule.KEY_UNI_ADDRESS + j) != null)
				propvalues.remove(IPCDiscoveryModule.KEY_UNI_ADDRESS + (j++));
		}

		// Save User Specified Multicast address
		if (multicast_addresses != null)
		{
			for (j = 0; j < multicast_addresses.size(); j++)
				propvalues.put(IPCDiscoveryModule.KEY_MULTICAST_ADDRESS + j, multicast_addresses.elementAt(j));

			while (propvalues.get(IPCDiscoveryModule.KEY_MULTICAST_ADDRESS + j) != null)
				propvalues.remove(IPCDiscoveryModule.KEY_MULTICAST_ADDRESS + (j++));
		}

		// Save User Specified Relay address
		if (relay_addresses != null)
		{
			// Relay keys use the same indexing, Relay.Address.N.
			for (j = 0; j < relay_addresses.size(); j++)
				propvalues.put(IPCDiscoveryModule.KEY_RELAY_ADDRESS + j, relay_addresses.elementAt(j));
		}
		
		return propvalues;
	}
	
	
	/**
	 * Write the advanced discovery properties to a properties file.
	 */
	public void storeProp( Properties propvalues, String filename ) throws IOException
	{
		BufferedOutputStream prop_outp = null;
		// The file lives in the TWG data directory; a protocol name P gives the path of P.prop
		// inside it.
		String prop_filename = TWGEnvironment.getDataDirectory() + File.separator + filename;
		// Recording the path changes the caller's Properties, so the Filename entry is also
		// written into the file.
		propvalues.put( KEY_PROP_FILENAME, prop_filename );

		try {
			File file = new File(prop_filename);
			// Any existing file is deleted first, so the new contents replace it rather than merge
			// with old keys.
			if (file.exists())
				file.delete();
			prop_outp = new BufferedOutputStream(new FileOutputStream(prop_filename));

			if (prop_outp == null)
				throw new IOException(prop_filename + " open error");

			// Write out the properties to file
			propvalues.store(prop_outp, "TWG properties file");
		} catch (IOException iox)
		{
			// Logged and rethrown so discover can log it per protocol and move on to the next
			// file.
			logger.log(Level.SEVERE, "Error writing properties file " + prop_filename + ": " + iox);
			throw iox;
		} finally
		{
			if (prop_outp != null)
			{
				try
				{
					// An IOException from close is also logged and rethrown, replacing any
					// exception already propagating from the try block.
					prop_outp.close();
					prop_outp = null;
				} catch (IOException iox)
				{
					logger.log(Level.SEVERE, "Error writing properties file " + prop_filename + ": " + iox);
					throw iox;
				}
			}
		}
	}

	public static AttributeHintList getAttributesForDiscovery()
	{
		// The three arrays are positional: entry i of each describes one attribute, so all must
		// keep the same length and order.
		String[] pn_RequestedAttributes = { 
				"MO.IPaddrs",
				"MO.IPhosts",
				"NativeMO.path", 
				"NativeMO.uniqueid",
				"MO.UUID",
				"MO.MACAddrList",
				"MO.agenttimezoneoff", 
				ATTRIB_DISCOVERY_TIMEOUT, 
				ATTRIB_DISCOVERY_RC, 
				ATTRIB_DISCOVERY_RETRY_COUNT };
		// Type code for the attribute name at the same index, passed through to AttributeHintList.
		int ai_RequestedTypes[] = { 
				1,
				1,
				0, 
				2,
				0,
				1,
				4, 
				4,
				2, 
				4 };
		String[] pn_DefaultValues = { "", "", "", "", "", "", "", "", "", "" };

		// A new list each call, so each probe gets its own hints to fill in.
		AttributeHintList hints = new AttributeHintList(pn_RequestedAttributes, ai_RequestedTypes, pn_DefaultValues);
		return hints;
	}
	/**
	 * This thread performs discovery
	 * for a specified IP address or range of IP addresses
	 */
	class IPCDiscoveryThread implements Runnable
	{
		/**
		 * Set by the constructors and read once in run; addressRange stays null on the advanced
		 * path.
		 */
		IDiscoveryStatusListener listener;
		String discoveryIdentifier;
		String[] addressRange;
		/**
		 * Chooses the branch in run; true only from the address-range constructor.
		 */
		boolean isBasicDiscovery = false;

		/**
		 * Constructor used when performing basic discovery on a range of IP addresses
		 */
		IPCDiscoveryThread(String[] addressRange, IDiscoveryStatusListener listener, String discoveryIdentifier)
		{
			this.addressRange = addressRange;
			this.listener = listener;
			this.discoveryIdentifier = discoveryIdentifier;
			isBasicDiscovery = true;
		}

		/**
		 * Constructor used when performing advanced discovery
		 */
		IPCDiscoveryThread(IDiscoveryStatusListener listener, String discoveryIdentifier)
		{
			this.listener = listener;
			this.discoveryIdentifier = discoveryIdentifier;
			isBasicDiscovery = false;
		}

		/**
		 * Main thread run method - basic discovery or advanced discovery
		 */
		public void run()
		{
			if (isBasicDiscovery)
			{
				// Expand the address range into a flat list of addresses for unicast basic discovery
				List<String> unicastDiscoveryEntries = UnicastThreadPool.getFlatIPList(Arrays.asList(addressRange));

				logger.log(Level.FINEST, "IPCDiscoveryModule.Basic discovery address count: " + unicastDiscoveryEntries.size());

				// An empty expansion ends the discovery with code 0 without touching the
				// transport.
				if (unicastDiscoveryEntries.size() <= 0)
				{
					logger.log(Level.WARNING, "IPCDiscoveryModule.No valid IP addresses or hostnames were specified");
					listener.discoveryComplete(discoveryIdentifier, 0);
				} else
				{
					try
					{
						TWGIPCTransport net = TWGIPCTransport.getSharedTransport();
						// Blocks until the transport's unicast discovery returns, so completion is
						// reported only after the call finishes.
						net.UnicastDiscovery(unicastDiscoveryEntries.toArray(new String[unicastDiscoveryEntries.size()]));
						listener.discoveryComplete(discoveryIdentifier, 0);
					} catch (TWGIPCTransportException e)
					{
						logger.warning("IPCDiscoveryModule.Discovery exception: " + e);
						e.printStackTrace();
						// A transport failure is reported with return code 5 instead of 0.
						listener.discoveryComplete(discoveryIdentifier, 5);
					}
				}
			} else
			{
				logger.log(Level.FINEST, "IPCDiscoveryModule.Advanced discovery");
				// Advanced discovery takes no addresses here; it runs after discover has written
				// the per-protocol properties files and saved the module attributes.
				TWGManagedObjectFactory.ProcessAllImmedDiscovery();
				// Reported as code 0 once the call returns.
				listener.discoveryComplete(discoveryIdentifier, 0);
			}
		}
	}

	/**
	 * Cached thread pool when performing discovery
	 */
	class DiscoveryThreadPool extends UnicastThreadPool
	{
		/**
		 * Discovery attributes passed unchanged to each queue element, which uses them for source
		 * tokens and integration.
		 */
		private BasicDiscoveryModuleAttributes attributes = null;

		public DiscoveryThreadPool(List<String> ipAddresses, UnicastThreadPoolListener listener, BasicDiscoveryModuleAttributes attributes)
		{
			// Name, address list and listener go to UnicastThreadPool.
			super("IPCDiscoveryModule", ipAddresses, listener);
			this.attributes = attributes;
		}

		public Runnable getQueueElement(String ipAddress)
		{
			// Called for each address the pool hands out; every element gets the same attributes
			// object.
			return new DiscoveryQueueElement(ipAddress, attributes);
		}
	}

	/**
	 * Wrapper for common DiscoveryThreadPool listener
	 */
	class DiscoveryThreadPoolListener implements UnicastThreadPoolListener
	{
		private IDiscoveryStatusListener listener = null;
		private String discoveryIdentifier = null;

		public DiscoveryThreadPoolListener(IDiscoveryStatusListener listener, String discoveryIdentifier)
		{
			this.listener = listener;
			this.discoveryIdentifier = discoveryIdentifier;
		}

		public void progressUpdate(int percentageComplete)
		{
			// Forwards progress under this discovery's identifier.
			listener.discoveryProgressUpdate(discoveryIdentifier, percentageComplete);
		}

		public void progressComplete()
		{
			// Reports code 0, then drops the pool from threadPoolMap so the identifier no longer
			// maps to it.
			listener.discoveryComplete(discoveryIdentifier, 0);
			threadPoolMap.remove(discoveryIdentifier);
		}

		public void cancel()
		{
			// Cancellation is reported with code 4 and the map entry is removed as on completion.
			listener.discoveryComplete(discoveryIdentifier, 4);
			threadPoolMap.remove(discoveryIdentifier);
		}
	}

	/**
	 * Queue element for discovery - wrapped by a thread pool
	 */
	class DiscoveryQueueElement implements Runnable
	{
		private String ipAddress = null;
		private BasicDiscoveryModuleAttributes attributes = null;

		public DiscoveryQueueElement(String ipAddress, BasicDiscoveryModuleAttributes attributes)
		{
			this.ipAddress = ipAddress;
			this.attributes = attributes;
		}

		public void run()
		{
			// Every path through the body ends in a break, so it runs once; break is also how it
			// leaves early when the address cannot be resolved.
			while (true)
			{
				logger.log(Level.FINE, "Running queue element " + ipAddress);

				// Records the outcome of the add command: 0 or 1 from its return code, 3 for other
				// codes, 2 when the object already exists.
				byte discoveryState = 0;
				String protocol = "TCPIP";
				InetAddress destAddress = null;
				try
				{
					// Accepts a literal address or a host name; a name is resolved through DNS
					// here.
					destAddress = InetAddress.getByName(ipAddress);
				} catch (UnknownHostException e)
				{
					if (TWGRas.isTraceTIER)
						TWGRas.debug(72057594037927936L, "Tier0: Can't resolve IP address for host \"" + ipAddress + "\"");
					// An unresolvable host ends this element with no probe and no report.
					break;
				}

				if (destAddress == null)
					break;

				// This first hint list only seeds the TierConnectionListener; each probe below
				// gets its own.
				AttributeHintList ahl = IPCDiscoveryModule.getAttributesForDiscovery();
				TWGStringArray da;
				da = new TWGStringArray();
				da.appendValue(destAddress.getHostAddress());
				ahl.setAttributeValue("MO.IPaddrs", da);
				if (!destAddress.getHostAddress().equals(destAddress.getCanonicalHostName()))
				{
					TWGStringArray hostnames = new TWGStringArray();
					hostnames.appendValue(destAddress.getCanonicalHostName());
					ahl.setAttributeValue("MO.IPaddrs", da);
				}
				ArrayList list = new ArrayList();
				if (protocol == null)
				{
					try
					{
						Command cmd = new Command(17L);
						cmd.SetDestinationAddress("NetMgr");
						byte inputData[] = new byte[4];
						IntelByteBuffer.WriteLONG(inputData, 1, 0);
						cmd.AttachInputParm(inputData);
						TWGServerServiceNode.GetServiceNode().SendCommand(cmd);
						if (cmd.ReturnCode() == 0L)
						{
							byte data[] = cmd.OutputParm(0);
							int count = IntelByteBuffer.ReadUSHORT(data, 0);
							for (int i = 0; i < count; i++)
							{
								data = cmd.OutputParm(i+1);
								String interfaceString = IntelByteBuffer.ReadCompUnicode(data, 0);
								if (interfaceString.startsWith("TCPIP"))
									list.add(interfaceString);
							}
						}
					} catch (ServiceNodeException e)
					{
					} catch (InterruptedException e)
					{
					}
				} else
				{
					list.add(protocol);
				}

				// Built with the number of probes sent below and the seed hint list, and waited on
				// after them.
				TierConnectionListener connectionListener = new TierConnectionListener(list.size(), ahl);

				for (int i = 0; i < list.size(); i++)
				{
					// Replaces ahl with a fresh list per protocol; after the loop ahl is the last
					// probe's list, and that is the one read below for the unique id, UUID, MACs
					// and time zone.
					ahl = IPCDiscoveryModule.getAttributesForDiscovery();
					TWGStringArray da2;
					da2 = new TWGStringArray();
					da2.appendValue(destAddress.getHostAddress());
					ahl.setAttributeValue("MO.IPaddrs", da2);
					// Path is protocol plus the address as the caller gave it, e.g. TCPIP::host;
					// addNewResource later splits it at the first ::.
					ahl.setAttributeValue("NativeMO.path", new TWGString((String) list.get(i) + "::" + ipAddress));
					// Preset values before the probe: a timeout of 15 * 1000 = 15000 ms, return
					// code 500 and zero retries.
					ahl.setAttributeValue(ATTRIB_DISCOVERY_TIMEOUT, new TWGInteger(15 * 1000));
					ahl.setAttributeValue(ATTRIB_DISCOVERY_RC, new TWGLong(500L));
					ahl.setAttributeValue(ATTRIB_DISCOVERY_RETRY_COUNT, new TWGInteger(0));

					TierModuleIPC tierModuleIPC = new TierModuleIPC();
					// Probes the resolved address on TierModuleIPC's default port, reporting to
					// the shared connectionListener.
					tierModuleIPC.manualCreateCheck(new InetSocketAddress(destAddress, tierModuleIPC.getDefaultPort()), ahl, connectionListener);
				}

				TWGRas.debug(72057594037927936L, "Waiting for IPC protocol...");
				// Waits on the listener before any result is read from the hints.
				connectionListener.waitForAllResponses();

				byte protoAvail = connectionListener.getProtocols();
				TWGRas.debug(72057594037927936L, "Returned protocols: " + protoAvail);
				// Only the bit with value 8 in the returned protocol mask leads to adding a
				// resource; any other mask just logs and ends.
				if ((protoAvail & 8) != 0)
				{
					TWGRas.debug(72057594037927936L, "IPC was discovered on this system");
					long unique_ID;

					// Without a unique id nothing is added and the element ends.
					DataValue intValue = ahl.getAttributeValue("NativeMO.uniqueid");
					if (intValue != null)
					{
						// The hint is cast to TWGLong, so the probe must have filled it with that
						// type.
						unique_ID = ((TWGLong) intValue).getValue();
						// Looks for an existing native managed object with this unique id; any
						// match skips creation and sets state 2.
						List result = TWGManagedObject.FindByAttributeValue(MO_CLASSNAME, "NativeMO.uniqueid",
								new TWGLong(unique_ID));

						if ((result == null) || (result.size() < 1))
						{
							TWGStringArray ipaddresses = null;
							ipaddresses = (TWGStringArray) ahl.getAttributeValue("MO.IPaddrs");
							// Runs once per protocol and address pair; with one protocol and one
							// address in MO.IPaddrs, that is once.
							for (int n = 0; n < list.size(); n++)
								for (int m = 0; m < ipaddresses.getLength(); m++)
								{
									TWGString ipcPath = null;
									ipcPath = (TWGString) ahl.getAttributeValue("NativeMO.path");
									String p = ipcPath.getValue();
		
                                    String uuid = null;
									DataValue uuidValue = ahl.getAttributeValue("MO.UUID");
									if (uuidValue != null)
									{
										uuid = ((TWGString) uuidValue).getValue();
										logger.log(Level.FINEST, "IPCD UUID is " + uuid);
									}
									else
									{
										logger.log(Level.FINEST, "IPCD UUID is null");
									}

                                	String[] macAddrList = null;             
									DataValue macValue = ahl.getAttributeValue("MO.MACAddrList");
									if (macValue != null)
									{
										// Gather list of mac address data for later
										// tracking of systems.
										macAddrList = ((TWGStringArray) ahl.getAttributeValue("MO.MACAddrList")).getValue();
										logger.log(Level.FINEST, "IPCD MAC Addr count is " + macAddrList.length);
									}
									else
									{
										logger.log(Level.FINEST, "IPCD MAC Addr is null");
									}
									
									// -1 marks an offset the agent did not report; addNewResource
									// sets CurrentTimeZone only when it differs from -1.
									int tz_offset = -1;  //Invalid value
									DataValue tzValue = ahl.getAttributeValue( "MO.agenttimezoneoff" );
									if (tzValue != null)
									{
										tz_offset = ((TWGInteger)ahl.getAttributeValue("MO.agenttimezoneoff")).getValue();
										logger.log(Level.FINEST, "IPCD Agent TZ Offset is " + tz_offset );
									}
									else
									{
										logger.log(Level.FINEST, "IPCD Agent TZ Offset is null" );
									}

									// Builds and integrates the resource records before the add
									// command is sent to the service node.
									addNewResource(p, unique_ID, uuid, macAddrList, tz_offset);
									logger.log(Level.FINEST, "IPCDiscoveryModule.The ManagedObject DNE");

									NativeManagedObjectAddObject addcmd;

									logger.log(Level.FINEST, "IPCDiscoveryModule.Creating NativeManagedObjectAddCommand");

									String objectReference = "";
									// The protocol at index n is the command's granularity, paired
									// with the address at index m.
									String granularity = (String) list.get(n);

									addcmd = new NativeManagedObjectAddObject(objectReference, granularity,
											ipaddresses.getValueAt(m), unique_ID);

									try 
									{
										// Maps return code 0 to state 0, 1 to 1 and anything else
										// to 3; a send failure is only traced and leaves the state
										// unchanged.
										TWGServerServiceNode.GetServiceNode().SendCommand(addcmd);
										if (addcmd.ReturnCode() == 0L)
											discoveryState = 0;
										else if (addcmd.ReturnCode() == 1L)
											discoveryState = 1;
										else
											discoveryState = 3;
									} catch (ServiceNodeException exception)
									{
										TWGRas.error(72057594037927936L, "Tier0: ServiceNodeException sending NativeManagedObjectAddObject",
												exception);
									} catch (InterruptedException exception)
									{
										TWGRas.error(72057594037927936L, "Tier0: InterruptedException sending NativeManagedObjectAddObject", exception);
									}
								}
						} else
						{
							discoveryState = 2;
							TWGRas.debug(72057594037927936L, "The ManagedObject already exists, findByAttributeValue " + unique_ID);
						}
					}
					break;
				} else
				{
					TWGRas.debug(72057594037927936L, "IPC was not discovered on this system");
					break;
				}
			}
		}
		
		/**
		 * True when the instance's SourceTokens array holds sourceToken ignoring case; a missing
		 * property or null value gives false.
		 */
		private boolean containSystemMEPSourceToken( ResourceInstance systemOS, String sourceToken )
		{
			Property SourceTokens  = systemOS.getProperty( "SourceTokens" );
			String[] SourceTokensArray = null;
			boolean containSourceToken = false;
			if( SourceTokens != null && (SourceTokensArray = (String[])SourceTokens.getValueObject()) != null )
			{
				for ( String iter : SourceTokensArray )
				{
					if( sourceToken.equalsIgnoreCase( iter ) )
					{
						containSourceToken = true;
						break;
					}
				}
			}
			return containSourceToken;
		}
		
		/**
		 * Builds an expression like OperatingSystem.SystemGUID == 'ff' for id 255 (lower-case hex,
		 * no padding) and returns the first match's OID only when its manageable element is a
		 * TieredManagedObject; every other outcome, including a caching error, returns 0.
		 */
		private long existsAsTier( long systemID )
		{
			try 
			{
				StringBuffer resourceTypeSearchExpression = new StringBuffer( );
				resourceTypeSearchExpression.append( "OperatingSystem" );
				resourceTypeSearchExpression.append( "." );
				resourceTypeSearchExpression.append( "SystemGUID" );
				resourceTypeSearchExpression.append( " == '" );
				resourceTypeSearchExpression.append( Long.toHexString( systemID ));
				resourceTypeSearchExpression.append( "'" );
				ResourceListCriteria resLC = new ResourceListCriteria( "OperatingSystem", null, resourceTypeSearchExpression.toString() );
				logger.log(Level.FINEST, "ExistsAsTier criteria " + resourceTypeSearchExpression.toString());
				ResourceInstance [] resources = BaseResourceCachingService.getInstance( ).getResources( resLC );
				if( resources != null && resources.length > 0 )
				{
					Property OID = resources [ 0 ].getProperty( "OID" );
					if( OID == null )
						return 0L;
					Long oid = ( Long )OID.getValueObject( );
					if( oid == null )
						return 0L;
					List<Long> enlargedOIDList = new ArrayList<Long>( 1 );
					enlargedOIDList.add( oid );
					List< IManageableElement > mes = USMSManageableElementService.getInstance( ).getByID( enlargedOIDList );
					if( mes != null && mes.size( ) > 0 )
					{
						IManageableElement me = mes.get( 0 );
						if( me instanceof TieredManagedObject )
						{
							return oid.longValue( );
						}
					}
				}
			} catch ( ResourceCachingException e )
			{
				TWGRas.error(4L, "Exception " + e.toString());
			}
			return 0L;
		}
		
		/**
		 * Tries the GUID search first; on 0 it falls back to finding an OperatingSystem that hosts
		 * an IPProtocolEndpoint with the address.
		 */
		private long existsAsTier( long systemID, String ipAddress )
		{
			long outputID;
			outputID = existsAsTier( systemID );
			if( outputID != 0L )
				return outputID;
			String ipAddrSearchString = ipAddress;
			try
			{
				InetAddress IPCAddress = null;
				// A name is resolved to its literal address for the filter; if it cannot be
				// resolved the given string is searched as is.
				IPCAddress = InetAddress.getByName(ipAddress);
				ipAddrSearchString = IPCAddress.getHostAddress();
			} catch (UnknownHostException e)
			{
				// Keep searching with the address as given
			}
			try 
			{
				ResourceFilter ippeFilter = new ResourceFilter( "IPProtocolEndpoint" );
				// Matches on IPv4Address only, so an IPv6 literal finds no endpoint through this
				// filter.
				ippeFilter.setFilterString( "IPv4Address" + "='" + ipAddrSearchString + "'" );
				// A union clause holding one hosts filter keeps OperatingSystems that host a
				// matching endpoint.
				RelationshipFilterClause rfc = new RelationshipFilterClause( RelationshipFilterClause.UNION );
				RelationshipFilter hostsFiler = new RelationshipFilter( "hosts" );
				hostsFiler.setTargetResourceFilter( ippeFilter );
				rfc.addRelationshipFilter( hostsFiler );
				ResourceFilter osFilter = new ResourceFilter( "OperatingSystem" );
				osFilter.addRelationshipFilterClause( rfc );
				ResourceListCriteria resLC = new ResourceListCriteria( );
				resLC.addResourceFilter( osFilter );
				ResourceInstance [] resources = BaseResourceCachingService.getInstance( ).getResources( resLC );
				if( resources != null && resources.length > 0 )
				{
					int i = 0;
					ResourceInstance osInstance = resources[ i ];
					// With several matches, prefers the first whose SourceTokens include
					// SystemsMEP.MEP; otherwise the first result stays selected.
					if( resources.length > 1 )
					{
						for( int j=0; j < resources.length; j++ )
						{
							if( containSystemMEPSourceToken( resources[j], "SystemsMEP.MEP" ) )
							{
								osInstance = resources[ j ];
								break;						
							}
						}
					}
					Property OID = osInstance.getProperty( "OID" );
					if( OID == null )
						return 0L;
					Long oid = ( Long )OID.getValueObject( );
					if( oid == null )
						return 0L;
					List<Long> enlargedOIDList = new ArrayList<Long>( 1 );
					enlargedOIDList.add( oid );
					// As in the GUID search, a non-zero OID is returned only for a
					// TieredManagedObject.
					List< IManageableElement > mes = USMSManageableElementService.getInstance( ).getByID( enlargedOIDList );
					if( mes != null && mes.size( ) > 0 )
					{
						IManageableElement me = mes.get( 0 );
						if( me instanceof TieredManagedObject )
						{
							return oid.longValue( );
						}
					}
				}
			} catch ( ResourceCachingException e )
			{
				TWGRas.error(4L, "Exception " + e.toString());
			}
			return 0L;
		}
		
		/**
		 * The address is the text after the first "::" of the path, so "TCPIP::host" gives "host".
		 * Builds an OperatingSystem with its access point, IP endpoint, optional DNS endpoint,
		 * capability and LAN endpoints, links them and hands them to the integrator.
		 */
		private void addNewResource(String ipcPath, long unique_ID, String uuid, String [] macAddrList, int tz_offset)
		{
			final String METHODNAME = "addNewResource";
			logger.entering(CLASSNAME, METHODNAME);

			// Example: path TCPIP::host gives ipAddress host, the text after the first ::.
			int ipcAddress_index = ipcPath.indexOf("::");
			String ipAddress = ipcPath.substring(ipcAddress_index+2);
			String hostName = ipAddress;
			
			// Acquire IPC InetAddress
			InetAddress IPCAddress = null;

			logger.log(Level.FINEST, "Adding resource for IP " + ipAddress);
			logger.log(Level.FINEST, "Unique ID is " + unique_ID);

			// Translate IP address to hostname for OS and DNSEndpoint Objects
			try {
				IPCAddress = InetAddress.getByName(ipAddress);
				if (IPCAddress != null) {
					// hostName becomes the canonical name, which InetAddress returns as the
					// literal address when no name is found; on a resolution failure it stays as
					// given.
					hostName = IPCAddress.getCanonicalHostName();
				}
			} catch (UnknownHostException e) {
				logger.log(Level.FINE, "Cannot resolve IP or hostname " + ipAddress);
				logger.throwing(CLASSNAME, METHODNAME, e);
			}

			// Set the name of the OperatingSystem to the hostname.
			String csName = hostName;

			// Create ResourceCollection
			ResourceCollection collection = new ResourceCollection();
              
			// Create OperatingSystem
			ResourceInstance osInstance = null;
			
			// Create RemoteServiceAccessPoint
			ResourceInstance sapInstance = null;

			// Create IPProtocolEndpoint
			ResourceInstance ipInstance = null;

			// Create DNSProtocolEndpoint (same as hostname if no domain name)
			ResourceInstance dnsInstance = null;

			// Create Capability
			ResourceInstance swInstance = null;

			logger.log(Level.FINE, "Creating OperatingSystem");
			try {
				osInstance = new ResourceInstance("", null,
						"OperatingSystem");
				osInstance.setProperty(new Property("Name", csName, 1));
				osInstance.setProperty(new Property("Description", "NativeManagedObject", 1));
				osInstance.setProperty(new Property("SystemGuid",
						Long.toHexString(unique_ID), 1));
				osInstance.setProperty(new Property("SystemId", hostName, 1));
				String [] ss = new String [ 1 ];
				// The attributes come from the enclosing queue element; the discovery instance id
				// becomes the OS's only source token.
				ss[ 0 ] = attributes.getDiscoveryInstanceId();
				osInstance.setProperty(
						new Property( "SourceTokens", ss, 20 ));
				// PrimaryHostname keeps the address text as it appeared in the path, before
				// translation to a literal address below.
				osInstance.setProperty(new Property( "PrimaryHostname", ipAddress, 1 ));
				
				// Add TimeZone
				if( tz_offset != -1 )
				{
					// Set only when an offset was reported; the int is stored as a short.
					osInstance.setProperty( new Property( "CurrentTimeZone",
							new Integer( tz_offset ).shortValue( ), 6 ));
				}
				collection.addResourceInstance("OperatingSystem", osInstance);

			} catch (ResourceCollectionException e)
			{
				// A failure while building any instance is logged and that step skipped; the
				// required-instance check further down decides whether to go on.
				logger.throwing(identifier, METHODNAME, e);
			}

			// Translate hostname back to IP address for RSAP and IPCEnd Objects
			try
			{
			    // Converts a name back to a literal address for the access point and IP endpoint;
			    // if this fails the name is used as is.
			    ipAddress = InetAddress.getByName(ipAddress).getHostAddress();
			} catch (UnknownHostException uhe)
			{
				logger.log(Level.SEVERE, "Set it the old way, InetAddress couldn't translate " + ipAddress);
			}

			logger.log(Level.FINE, "Creating RemoteServiceAccessPoint");
			try {
				sapInstance = new ResourceInstance("", null, "RemoteServiceAccessPoint");
				String accessInfo = new String("");
				accessInfo = "ipc://" + ipcPath + "::" +DEFAULT_PORT;
				logger.log(Level.FINE, "IPCDiscoveryModule.addNewResources.accessInfo=" + accessInfo);
				sapInstance.setProperty(new Property("Name", accessInfo, 1));
				sapInstance.setProperty(new Property("AccessInfo", accessInfo, 1));
				sapInstance.setProperty(new Property("Port", new Integer(DEFAULT_PORT), 7));
				sapInstance.setProperty(new Property("AccessType", accessType, 1));
				sapInstance.setProperty(new Property("AccessClass", accessClass, 1));
				sapInstance.setProperty(new CommunicationStateProperty(2, Locale.getDefault()));
				sapInstance.setProperty(new Property("IPAddress", ipAddress, 1));
				// SystemId here is the numeric unique id, while the OS's SystemGuid holds it in
				// hex.
				sapInstance.setProperty(new Property("SystemId", unique_ID, 8));

				collection.addResourceInstance("RemoteServiceAccessPoint", sapInstance);
			} catch (ResourceCollectionException e)
			{
				logger.throwing(identifier, METHODNAME, e);
			}

			logger.log(Level.FINE, "Creating IPProtocolEndpoint");
			try {
				ipInstance = new ResourceInstance("", null, "IPProtocolEndpoint");
				ipInstance.setProperty(new Property("Name", ipAddress, 1));
				ipInstance.setProperty(new Property("Management", Boolean.TRUE, 15));
				
				// IPCAddress is the first resolution's result; when it is null or IPv4 the address
				// goes under IPv4Address.
				if( IPCAddress instanceof Inet6Address )
				{
					ipInstance.setProperty(new Property("IPv6Address", ipAddress, 1));
				}
				else
				{
					ipInstance.setProperty(new Property("IPv4Address", ipAddress, 1));
				}
				
				collection.addResourceInstance("IPProtocolEndpoint", ipInstance);
			} catch (ResourceCollectionException e)
			{
				logger.throwing(identifier, METHODNAME, e);
			}

			// A DNS endpoint is added only when the resolved name differs from the literal
			// address, i.e. when a host name was found.
			if (! hostName.equals(ipAddress) )
			{
				logger.log(Level.FINE, "Creating DNSProtocolEndpoint");
				try
				{
					dnsInstance = new ResourceInstance("", null, "DNSProtocolEndpoint");
					dnsInstance.setProperty(new Property("Name", hostName, 1));
					dnsInstance.setProperty(new Property("Hostname", hostName, 1));
					collection.addResourceInstance("DNSProtocolEndpoint", dnsInstance);
				} catch (ResourceCollectionException e)
				{
					logger.throwing(CLASSNAME, METHODNAME, e);
				}
			}

			logger.log(Level.FINE, "Creating SystemsManagementSoftware Capability");
			try
			{
				swInstance = new ResourceInstance("", null, "Capability");
				swInstance.setProperty(new Property("Name", "IBM Director Agent", 1));
				swInstance.setProperty(new Property("CapabilityId", "IBM Director Agent", 1));
				swInstance.setProperty(new Property("CapabilityName", "IBM Director Agent", 1));
				swInstance.setProperty(new Property("CapabilityType", "Systems Management Software", 1));
				collection.addResourceInstance("Capability", swInstance);
			} catch (ResourceCollectionException e)
			{
				logger.throwing(CLASSNAME, METHODNAME, e);
			}

			logger.log(Level.FINE, "Creating LANEndpoint");
			// Each non-null MAC becomes a LANEndpoint linked from the OS by hosts; a null entry is
			// skipped.
			if (macAddrList != null)
			{
				for (int k = 0; k < macAddrList.length; k++)
				{
					String macAddr = macAddrList[ k ];
					if( macAddr != null )
					{
						try
						{
							ResourceInstance macInstance = new ResourceInstance("", null, "LANEndpoint");
							macInstance.setProperty(new Property("Name", macAddr, 1));
							macInstance.setProperty(new Property("MACAddress", macAddr, 1));
							collection.addResourceInstance("LANEndpoint", macInstance);

							logger.log(Level.FINE, "Adding relationship OperatingSystem hosts LANEndpoint");
							RelationshipInstance rel = new RelationshipInstance(null, "hosts");
							rel.setSourceReference(osInstance);
							rel.setTargetReference(macInstance);
							collection.addRelationshipInstance("hosts", rel);
						} catch (ResourceCollectionException e)
						{
							logger.throwing(CLASSNAME, METHODNAME, e);
						}
						
					}
				}
			}
			
			// The OS, access point, IP endpoint and capability are required; if any failed to
			// build, nothing is integrated and the LAN endpoints already added are discarded with
			// the collection.
			if( osInstance == null || sapInstance == null || ipInstance == null || swInstance == null )
			{
				logger.log(Level.SEVERE, "One or more required instances are null");
				return;
			}

			RelationshipInstance rel = null;
 
			logger.log(Level.FINE, "Adding relationship OperatingSystem hosts RemoteServiceAccessPoint");
			rel = new RelationshipInstance(null, "hosts");
			rel.setSourceReference(osInstance);
			rel.setTargetReference(sapInstance);
			collection.addRelationshipInstance("hosts", rel);

			logger.log(Level.FINE, "Adding relationship OperatingSystem accessedVia RemoteServiceAccessPoint");
			// The same access point is both hosted by the OS and marked as its primary access
			// route.
			rel = new RelationshipInstance(null, "accessedVia");
			rel.setSourceReference(osInstance);
			rel.setTargetReference(sapInstance);
			try {
				rel.setProperty(new Property("Primary", Boolean.TRUE, 15));
			} catch (ResourceCollectionException e) {
				logger.throwing(CLASSNAME, METHODNAME, e);
			}
			collection.addRelationshipInstance("accessedVia", rel);

			logger.log(Level.FINE, "Adding relationship OperatingSystem hosts IPProtocolEndpoint");
			rel = new RelationshipInstance(null, "hosts");
			rel.setSourceReference(osInstance);
			rel.setTargetReference(ipInstance);
			collection.addRelationshipInstance("hosts", rel);

			if (dnsInstance != null)
			{
				logger.log(Level.FINE, "Adding relationship OperatingSystem hosts DNSProtocolEndpoint");
				rel = new RelationshipInstance(null, "hosts");
				rel.setSourceReference(osInstance);
				rel.setTargetReference(dnsInstance);
				collection.addRelationshipInstance("hosts", rel);
			}

			logger.log(Level.FINE, "Adding relationship OperatingSystem advertises Capability");
			rel = new RelationshipInstance(null, "advertises");
			rel.setSourceReference(osInstance);
			rel.setTargetReference(swInstance);
			collection.addRelationshipInstance("advertises", rel);

			logger.log(Level.FINE, "Adding resource collection");
			try {
				// Hand the collection to the discovery integrator
				USMSDiscoveryIntegratorService.getInstance().integrateData(attributes, collection);
			} catch (DiscoveryIntegratorException e)
			{
				// An integrator failure is only logged at FINEST and does not stop the caller from
				// sending the add command.
				logger.log(Level.FINEST, "Exception adding resources " + e.toString());
			}

			logger.exiting(CLASSNAME, METHODNAME);
		}
	}

	/**
	 * Convenience method for terminating the thread pool on shutdown
	 */
	public static void terminateThreadPool() {
		// Set before shutdown so discover stops submitting while the pool drains.
		is_shutdown = true;
		try
		{
			logger.log(Level.FINEST, "IPCDiscoveryModule.terminateThreadPool about to shutdown Thread Pool.");
			// Give a running discovery time to finish before shutdown continues.
			ipcDiscThreadPool.shutdown();
			// Waits up to five minutes; on timeout it returns without forcing running tasks to
			// stop.
			ipcDiscThreadPool.awaitTermination(5, TimeUnit.MINUTES);
			logger.log(Level.FINEST, "IPCDiscoveryModule.terminateThreadPool after calls to shutdown() and awaitTermination.");
		} catch (InterruptedException e)
		{
			// Interruption ends the wait early and is only logged.
			logger.log(Level.FINEST, "IPCDiscoveryModule.terminateThreadPool Caught InterruptedException.");
		} catch ( IllegalMonitorStateException e )
		{
			logger.log(Level.FINEST, "IPCDiscoveryModule.terminateThreadPool Caught IllegalMonitorState Exception.");
		}		
	}
}
