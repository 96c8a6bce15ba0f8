/*
 * Runs an asynchronous SNMP manager on top of the SNMP library: SubmitPDU queues requests for a
 * send thread, which opens or reuses a cached session per destination and transmits them, and a
 * receive thread matches each reply or timeout to its request by correlator through the static
 * trackingMap and reports the result back on the request's SNMPPDU. Traps arrive through a
 * TrapReceiver, pass the V1 or V2 filter listeners, are queued, and are handled by this object's
 * run method, which notifies Observers and forwards them to configured addresses. Sessions live in
 * the static sessionMap, are counted by outstanding PDUs, and are closed by a timer task once
 * idle. The constructor reads a properties file, starts every thread and loads SNMPv3 profiles
 * into a static map, while ShutDown stops the threads and closes all sessions. Credentials are
 * stored and read through the ICTS service.
 */
package com.ibm.usmi.snmp.client;

import com.ibm.sysmgmt.resource.caching.ResourceCachingException;
import com.ibm.sysmgmt.resource.collection.Property;
import com.ibm.sysmgmt.resource.collection.ResourceCollectionException;
import com.ibm.sysmgmt.resource.collection.ResourceInstance;
import com.ibm.usmi.server.security.cts.impl.credential.snmp.SNMPCredential;
import com.ibm.usmi.server.security.cts.impl.credential.snmpv3.SNMPV3Credentials;
import com.ibm.usmi.server.security.cts.services.CTSException;
import com.ibm.usmi.server.security.cts.services.IAuthRegistry;
import com.ibm.usmi.server.security.cts.services.ICTS;
import com.ibm.usmi.server.security.cts.services.ICredential;
import com.ibm.usmi.server.security.cts.services.IIdentity;
import com.ibm.usmi.snmp.client.services.ISNMP;
import com.syrerio.snmp.SnmpAPI;
import com.syrerio.snmp.SnmpEncodeException;
import com.syrerio.snmp.SnmpPDU;
import com.syrerio.snmp.SnmpSession;
import com.syrerio.snmp.SnmpSocketException;
import com.syrerio.snmp.SnmpTrap;
import com.syrerio.snmp.SnmpTrapSession;
import com.syrerio.snmp.SnmpUnknownHostException;
import com.syrerio.snmp.SnmpV2PDU;
import com.syrerio.snmp.SnmpV2Trap;
import com.syrerio.snmp.SnmpV3PDU;
import com.syrerio.snmp.SnmpV3Session;
import com.syrerio.snmp.TrapFilter;
import com.syrerio.snmp.TrapListener;
import com.syrerio.snmp.TrapReceiver;
import com.syrerio.snmp.V2TrapFilter;
import com.syrerio.snmp.V2TrapListener;
import com.syrerio.snmp.data.IPAddress;
import com.syrerio.snmp.data.OctetString;
import com.syrerio.snmp.utils.Queue;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Properties;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Observable is how each received trap reaches observers, and Runnable's run is the body of the
 * trap-process thread that drains trapPDUQueue.
 */
public class SNMP extends Observable implements Runnable, ISNMP {

	/**
	 * Holds PDUTrack entries from SubmitPDU and from timeout retries; a null entry is queued only
	 * to wake the send thread at shutdown.
	 */
	private Queue sendPDUQueue;
	private SendPDUThread sendThread;

	/**
	 * The library delivers replies and timeouts for sent PDUs into this queue, and the receive
	 * thread drains it.
	 */
	private Queue receivePDUQueue;
	private ReceivePDUThread receiveThread;

	/**
	 * Counters bumped by the send, receive and trap threads and read through TransmitCount,
	 * ResponseCount, TimeoutCount and TrapCount.
	 */
	private long xmitCount;
	private long responseCount;
	private long timeoutCount;
	private long trapCount;

	/**
	 * Resolved once by the first constructor and then shared; used for the local session, for the
	 * self-forwarding check and for rewriting loopback trap sources.
	 */
	private static InetAddress localInetAddress;


	/**
	 * The send thread waits on this monitor when too many requests await replies, and every
	 * processed response notifies it.
	 */
	private static Object semaphore = new Object(); // used to synchronize

	// access to
	// trackingMap

    private TrapReceiver trapReceiver;
	/**
	 * The listener objects are kept so TrapUnregister can unsubscribe exactly the instances that
	 * were subscribed.
	 */
	private TrapFilterListener trapHandler;
	private TrapFilterListenerV2 trapHandlerV2;
	/**
	 * This thread runs the TrapReceiver itself, while trapProcessThread runs this object's run
	 * over trapPDUQueue.
	 */
	private Thread trapThread;
	private Queue trapPDUQueue;
	private Thread trapProcessThread;
	/**
	 * Stops the trap-processing loop in run; it is volatile so the value set by TrapUnregister is
	 * seen by that thread, which is then woken by a null queue entry.
	 */
	private volatile boolean shutdownThread;

	// default IP ports,
	private int commPort = 161;
	/**
	 * Both ports can be overridden by snmp.comm.port and snmp.trap.port in the properties file;
	 * trapPort is where the receiver listens and the port compared in the self-forwarding check.
	 */
	private int trapPort = 162;

	

	
	/**
	 * Built once at class load from a system property; the constructor and every checkProperty
	 * call read this same file.
	 */
	private static final String SERVER_PROPERTIES_FILE = System
			.getProperty("twg.directory.data")
			+ File.separator
			+ "snmp"
			+ File.separator
			+ "SNMPServer.properties";

	private static final int TRAP_RECEIVER_PORT = 162;

	/**
	 * The send thread stops dequeuing while trackingMap holds more than this many entries; because
	 * the test is strictly greater, a size of 100 still lets one more request through, reaching
	 * 101, and only then does the thread wait.
	 */
	private static final int MAX_PENDING_PDUS = 100;
	/**
	 * An idle session needs zero outstanding PDUs and an age above this value to be closed; with
	 * cleanup every minute, it closes between two and about three minutes after its last use.
	 */
	private static final long CLEANUP_TIME = 2 * 60 * 1000; // milliseconds
	// (2 min)
	private static final long CLEANUP_INTERVAL = 1 * 60 * 1000; // milliseconds
	// (1 min).
	// How often to
	// check for unused sessions
	private static final long HOSTNAME_LOOKUP_INTERVAL = 1 * 60 * 60 * 1000 * 2; // milliseconds
	// (2 hr).
	private static final Logger logger = Logger.getLogger("com.syrerio.twg.snmp");
	/**
	 * Source class name passed to logger.throwing when a CTS call fails.
	 */
	private static final String CLASSNAME = SNMP.class.getName();

	// tracks SNMP Sessions
	private static Map<String, SessionData> sessionMap = new HashMap<String, SessionData>(137);

	// timer to track periodic session cleanup - make it a daemon
	private static Timer timer = new Timer("USMISNMPTimer", true);
	/**
	 * This instance's periodic task on the shared static timer, kept so ShutDown can cancel just
	 * this one.
	 */
	private SessionCleanupTask cleanupTask;

	// tracking map to match request with response
	private static Map<Integer, PDUTrack> trackingMap = Collections.synchronizedMap(new HashMap<Integer, PDUTrack>(137));

	// SNMP V3 profile map
	private static Map<String, SNMPv3Profile> profiles = Collections.synchronizedMap(new HashMap<String, SNMPv3Profile>());

	/**
	 * Stamped on any request that arrives with version 0; setDefaultVersion refuses 0, so this
	 * value never becomes 0 itself.
	 */
	private static short defaultSNMPVersion = 1; // by
	// default,
	// TWG uses
	// SNMP V1

	// shared instance returned by getInstance()
	private static SNMP snmpStack = null;

	/**
	 * Set from snmp.debug; when true the library is initialized in tracing mode with its trace
	 * sent to standard error.
	 */
	private boolean debug;
	/**
	 * Static and public, so the last constructor to read the file decides it for the whole
	 * process; once cleared, nothing here sets it back to true.
	 */
	public static boolean publishEventDetails = true;


	
	/**
	 * Parallel lists: entry i of an address list pairs with entry i of its port list. The
	 * constructor fills them and the trap handlers read them when forwarding.
	 */
	private ArrayList<String>v1ForwardAddresses = new ArrayList<String>();
	private ArrayList<Integer>v1ForwardPorts = new ArrayList<Integer>();
	private ArrayList<String>v2ForwardAddresses = new ArrayList<String>();
	private ArrayList<Integer>v2ForwardPorts = new ArrayList<Integer>();
	
	// CONSTRUCTOR
	@Deprecated	
	public SNMP() throws TWGSNMPException {
	
		// Construction reads configuration, initializes the library, starts the send and receive
		// threads, opens a local session, schedules cleanup, registers for traps and then waits
		// for profiles. Each instance gets its own threads and trap receiver but shares the static
		// maps, timer and local address.
		String ErrMsg;
	
		if (logger.isLoggable(Level.FINE))
			logger.fine("SNMP constructor entry");
	
		// A failed lookup aborts construction, because the local session and the forwarding checks
		// below depend on this address.
		if (localInetAddress == null) {
			try {
				localInetAddress = InetAddress.getLocalHost();
			} catch (java.net.UnknownHostException Ex) {
				throw new TWGSNMPException("Unable to acquire local IP Address");
			}
		}
		
		if (logger.isLoggable(Level.FINE))
			logger.fine("Acquired local IP Address");
	
		// An IOException, such as a missing file, skips every remaining setting and keeps the
		// defaults, but construction still continues.
		try {
			Properties p = new Properties();
		
			BufferedInputStream Stream = new BufferedInputStream(new FileInputStream(SERVER_PROPERTIES_FILE));
			p.load(Stream);
			Stream.close();
	
			// enable SNMP API tracing
			String s = (String) p.get("snmp.debug");
			// Only the exact lowercase text true turns tracing on.
			if (s != null && s.equals("true")) {
			    debug = true;
			}
	
			// A missing key passes null to parseInt, which throws NumberFormatException, so an
			// absent or malformed value leaves the default of 161 in place.
			try {
			    commPort = Integer.parseInt((String) p.get("snmp.comm.port"));
			} catch (NumberFormatException Ex) {
				// Ignore; use default
			}
			if (logger.isLoggable(Level.FINE))
				logger.fine("commPort = " + commPort);
	
			// Same fallback as for commPort: an absent or malformed value keeps 162.
			try {
			    trapPort = Integer.parseInt((String) p.get("snmp.trap.port"));
			} catch (NumberFormatException Ex) {
				// Ignore; use default
			}
			if (logger.isLoggable(Level.FINE))
				logger.fine("trapPort = " + trapPort);
	
			int i = 1;
			String proxyAddress = null;
			int proxyPort = 0;
			
			// Up to three V1 forward targets, with keys ending in .1 to .3; an entry is considered
			// only when both an address and a nonzero port are known.
			for (i = 1; i <= 3; i++) {
				// V1 Trap Forward parameters
			    proxyAddress = (String) p.get("snmp.trap.v1.forward.address." + i);
				try {
				    proxyPort = Integer.parseInt((String) p.get("snmp.trap.v1.forward.port." + i));
				} catch (NumberFormatException Ex) {
				    // Ignore; keep the previous port
				}
				
				if ((proxyAddress != null) && (proxyPort != 0)){
					try {
						// Resolving here drops an unresolvable name with a warning and stores a
						// host name as its numeric address, which is what the comparison below
						// needs.
						InetAddress IAddress = InetAddress.getByName(proxyAddress); 
						
						// Compare resolved addresses, since the configured address may be a host name
						if ((!localInetAddress.getHostAddress().equals(IAddress.getHostAddress()) && !IAddress.getHostAddress().equals("127.0.0.1"))  || (trapPort != proxyPort)){
						    v1ForwardAddresses.add(IAddress.getHostAddress());
						    v1ForwardPorts.add(Integer.valueOf(proxyPort));	
						} else {
							logger.fine("SNMP server will not proxy V1 traps to it's own address/port.");
						}
						
					}
					catch (UnknownHostException e){
						logger.warning("Unknown host.  Not adding to V1 trap forward list.");
					}
				}	
			} 
		
			// The same parsing and self-forwarding rules apply to up to three V2 targets.
			for (i = 1; i <= 3; i++) {
				// V2 Trap Forward parameters
				proxyAddress = (String) p.get("snmp.trap.v2.forward.address." + i);
				try {
				    proxyPort = Integer.parseInt((String) p.get("snmp.trap.v2.forward.port." + i));
				} catch (NumberFormatException Ex) {
				    // Ignore; keep the previous port
				}
				
				if ((proxyAddress != null) && (proxyPort != 0)){
					try {
						InetAddress IAddress = InetAddress.getByName(proxyAddress); 
						
						// Compare resolved addresses, since the configured address may be a host name
						if ((!localInetAddress.getHostAddress().equals(IAddress.getHostAddress()) && !IAddress.getHostAddress().equals("127.0.0.1"))  || (trapPort != proxyPort)){
						    v2ForwardAddresses.add(IAddress.getHostAddress());
						    v2ForwardPorts.add(Integer.valueOf(proxyPort));	
						} else {
							logger.fine("SNMP server will not proxy V2 traps to it's own address/port.");
						}
						
					}
					catch (UnknownHostException e){
						logger.warning("Unknown host.  Not adding to V2 trap forward list.");
					}
				}					
			}	
			
			
			// Only the exact text false turns event details off; any other value leaves the static
			// flag as it is.
			s = (String) p.get("snmp.publish.eventdetails");
			if (s != null && s.equals("false")) {
			    publishEventDetails = false;
			}

		} catch (java.io.IOException ex) {
			logger.throwing(SNMP.class.getName(), "File loading error", ex);
		}


		// initialize the SNMP API, with tracing when debugging
		try {
			// Tracing mode initializes the library with a different argument and starts its trace.
			// Unlike a bad properties file, any failure here ends construction with an exception.
			if (debug) {
				SnmpAPI.initialize(9997);
				SnmpAPI.startTrace(System.err);
			} else {
			    SnmpAPI.initialize(-1);
			}
		} catch (Exception Ex) {
		    ErrMsg = "Exception initializing pure Java SNMP stack: "
					+ Ex;
			throw new TWGSNMPException(ErrMsg);
		}

		if (logger.isLoggable(Level.FINE))
			logger.fine("Initialized SNMP API");

		// Both worker threads are daemons, so they do not keep the JVM running, and each loops
		// over its queue until its own shutdownThread flag is set.
		sendPDUQueue = new Queue(true);
		sendThread = new SendPDUThread("SNMP Send");
		sendThread.setDaemon(true);
		sendThread.start();

		if (logger.isLoggable(Level.FINE))
			logger.fine("Initialized send queue and thread.");

		receivePDUQueue = new Queue(true);
		receiveThread = new ReceivePDUThread("SNMP Receive");
		receiveThread.setDaemon(true);
		receiveThread.start();

		if (logger.isLoggable(Level.FINE))
			logger.fine("Initialized receive queue and thread.");

		// create a local Session
		synchronized (sessionMap) {

			// create the Session
			SessionData aSession = new SessionData();

			try {
				// Opens a community session to this host's own address on commPort with 3 retries
				// and a 1000 ms timeout, cached under the bare address so later V1/V2 requests to
				// that address reuse it; failure to open only logs a warning.
				aSession.snmpSession = SnmpSession.open(localInetAddress
						.getHostAddress(), "public", "public",
						3,
						1000, commPort);
			} catch (SnmpUnknownHostException e) {
				logger.warning("Warning: main SNMP session not opened; possible downgraded performance: "
						+ "SnmpUnknownHostException");
			} catch (SnmpSocketException e) {
				logger.warning("Warning: main SNMP session not opened; possible downgraded performance: "
						+ "SnmpSocketException");
			}

			// add the Session
			if (aSession.snmpSession != null)
				sessionMap.put(localInetAddress.getHostAddress(), aSession);
			// Starting at one keeps this session above the zero that the cleanup task requires, as
			// long as later increments and decrements balance.
			aSession.outstandingPDUs++;
			aSession.timeStamp = System.currentTimeMillis();
		}

		if (logger.isLoggable(Level.FINE))
			logger.fine("Created a local session.");

		// launch timer task to cleanup inactive sessions
		cleanupTask = new SessionCleanupTask();
		// The task runs immediately and then every CLEANUP_INTERVAL on the shared daemon timer.
		timer.scheduleAtFixedRate(cleanupTask, 0, CLEANUP_INTERVAL);

		if (logger.isLoggable(Level.FINE))
			logger.fine("Initialized cleanup timer task.");

		// Registering with all nulls means the listeners accept any well-formed trap. If the port
		// is taken, -1 is returned and ignored here, so construction still succeeds without trap
		// reception.
		TrapRegister(null, null, null, null);
		if (logger.isLoggable(Level.FINE))
			logger.fine("Registered trap listener.");

		// load in profiles
		int sleep_count = 0;
		// Polls once a second for the resource caching service, at most five times, so
		// construction always takes at least one second and up to about five; if the service never
		// appears, no profiles are loaded.
		try {
			// Wait for the ResourceCachingService to start before loading the profiles.
		    while(true) { 		    	
			    Thread.currentThread().sleep(1000);
	
			    if(SNMPPlugin.getResourceCachingService() != null) {
			    	try {	
			    		if (logger.isLoggable(Level.FINEST))
			    			logger.finest("Loading all SNMPv3 profiles!");
			    		// A load failure is logged and the loop still ends, so profiles are not
			    		// retried here.
			    		loadProfiles();
			    		logger.log(Level.FINEST, "Successfully loaded all SNMPv3 profiles");
			    	} catch (ResourceCollectionException e) {
			    		logger.warning("Could not load all SNMPv3 profiles " + e.toString());
			    	}
			    	catch (ResourceCachingException e) {
			    		logger.warning("Could not load all SNMPv3 profiles " + e.toString());
			    	}	
					break;
			    }
			    else {
					if (logger.isLoggable(Level.FINEST))
		    		    logger.finest("Sleeping");
	            }		    	

				if(++sleep_count >= 5)
					break;		
			} 
		} catch(InterruptedException ex) {
			// An interrupt ends the wait without loading profiles.
			logger.finest("Sleep Interrupted");
		}    
	}

	// CONSTRUCTOR
	@Deprecated	
	public SNMP(Observer trapper) throws TWGSNMPException {
		// The observer is added only after the full constructor has run, so traps processed during
		// construction reach no observer.
		this();
		addObserver(trapper);
	}

    /**
     * Returns the shared SNMP stack, creating it on first use.
     * Returns null if the stack could not be created.
     */
	public static SNMP getInstance() {

		// A failed construction leaves snmpStack null, so the next call tries again; ShutDown also
		// clears it, so a later call builds a new stack.
		if (snmpStack == null) {
			try {
				snmpStack = new SNMP();
			} catch (TWGSNMPException ex) {
				logger.severe("Couldn't create a new SNMP stack");
			}
		}
		return snmpStack;

	}

	public int getDefaultPort() {
		// Port used for requests whose destination entity gives no positive port.
		return commPort;
	}

	public int getTrapPort() {
		// Port the trap receiver listens on.
		return trapPort;
	}

	/**
	 * Rereads the properties file on every call instead of using what the constructor cached. The
	 * trimmed value must be exactly true or false; anything else, a missing key or an unreadable
	 * file yields defaultValue. For example, a value of " TRUE " trims to TRUE, matches neither,
	 * and the default is returned.
	 */
	public static boolean checkProperty(String name, boolean defaultValue) {

		String filename;
		String s;
		boolean result = defaultValue;

		if (logger.isLoggable(Level.FINE))
			logger.fine("SNMP.checkProperty " + name);

		// is property set in config file?
		Properties p = new Properties();
		filename = SERVER_PROPERTIES_FILE;
		try {
			FileInputStream fis = new FileInputStream(new File(filename));
			p.load(fis);
			fis.close();
			s = p.getProperty(name);
			if (s != null) {
				s = s.trim();
				if (s.equals("true"))
					result = true;
				if (s.equals("false"))
					result = false;
			}
		} catch (java.io.IOException ex) {
			logger.throwing(SNMP.class.getName(), "SNMP.checkProperty error loading property file "
							+ filename, ex);
		}

		return (result);
	}

	// final member functions used to access the private member variables

	public final long TransmitCount() {
		// Counts PDUs that sendPDU handed to the library without an exception, traps included; a
		// resend to another address counts again.
		return xmitCount;
	}

	public final long ResponseCount() {
		// Includes real replies and also requests the send thread failed to send, which are
		// reported as error responses.
		return responseCount;
	}

	public final long TimeoutCount() {
		// Counts every timeout reply, including those followed by a retry to the next address.
		return timeoutCount;
	}

	public final long TrapCount() {
		// Counts V1 and V2 traps passed to observers, informs included.
		return trapCount;
	}

	// method always returns false, as only the pure Java SNMP API Stack is
	// supported.
	@Deprecated	
	public static final boolean isNative() {
		return false;
	}

	/**
	 * Only queues the request, starting at the destination's first address (index 0), and returns
	 * 1 at once. The outcome arrives later through the PDU's SetResponseDone or SetTimeoutState,
	 * called on the send or receive thread.
	 */
	public final int SubmitPDU(SNMPEntity sourceEntity,
			SNMPEntity destinationEntity, SNMPContext context, SNMPPDU pdu) {

		if (logger.isLoggable(Level.FINE))
			logger.fine("Submitted PDU");

		// create the context
		PDUTrack pduTrack = new PDUTrack(sourceEntity, destinationEntity,
				context, 0, pdu);

		// the send thread transmits the PDU asynchronously
		sendPDUQueue.enqueue(pduTrack);
		return 1;
	}

	/**
	 * Synchronized on this stack, so only one PDU at a time is prepared and handed to the library.
	 * Returns 1 when the library calls finish without an exception, 0 when a request has no
	 * observers to report to, and -1 on any exception; the send thread treats anything but 1 as a
	 * failure.
	 */
	private final synchronized int sendPDU(PDUTrack pduTrack) {

		SessionData sessionData = null;

		int retry;
		int timeout;
		String hostAddress;
		if (logger.isLoggable(Level.FINE))
			logger.fine("sendPDU entry");

		// add an unique entry to trackingMap for all non-trap requests.
		if ((pduTrack.PDU.getType() != 164)
				&& (pduTrack.PDU.getType() != 167)) {
			// A request with no observers is dropped before it is tracked, sent or counted.
			if (pduTrack.PDU.countObservers() == 0) {
				return 0;
			}
		    trackingMap.put(Integer.valueOf(pduTrack.PDU.GetCorrelator()),
					pduTrack);
		}

		// destAddressIndex picks the address; the receive thread advances it after a timeout, so a
		// resend goes to the next address in the entity's list.
		hostAddress = pduTrack.destEntity
				.GetAddress(pduTrack.destAddressIndex);
		int port;
		// Non-positive entity values fall back: port to commPort and timeout to 1000 ms, while
		// retry falls back to 3 only when negative, so a retry of 0 is honoured.
		if(pduTrack.destEntity.GetPort()> 0)
			port = pduTrack.destEntity.GetPort();
		else
		    port = commPort;

		if(pduTrack.destEntity.GetPolicyRetry()>=0)
			retry = pduTrack.destEntity.GetPolicyRetry();
		else
			retry = 3;

		if(pduTrack.destEntity.GetPolicyTimeout()> 0)
			timeout = pduTrack.destEntity.GetPolicyTimeout();
		else
			timeout = 1000;


		// is version V1, V2C, or V3?
		int retVal = 1;
		try {
					
			// Version 0 means unset; the process-wide default is written back onto the PDU, so
			// later lookups by version see the real value.
			if (pduTrack.PDU.getVersion() == 0)
				pduTrack.PDU.setVersion(getDefaultVersion());

			// look up or create the session for this destination
			synchronized (sessionMap) {
								
				// V3 sessions are keyed by address plus profile name, taken from the context's own
				// profile when present and otherwise from the context string; V1/V2 sessions use
				// the bare address. For example, a V3 request with profile ops uses the key
				// address:ops.
				if (pduTrack.PDU.getVersion() == 3) {
					// lets first try to see if we some profile in the
					// SNMPContext (for cases where the controller hasn't picked up a new profile, or the
					// agent does not have users configured)
					if (pduTrack.context.getProfile() != null)					
						sessionData = sessionMap.get(hostAddress + ":"
								+ pduTrack.context.getProfile().getProfileName());
					else
						sessionData = sessionMap.get(hostAddress + ":"
								+ pduTrack.context.getContext());
				} else
					sessionData = sessionMap.get(hostAddress);

				// A missing entry creates a session and stores it under the same key the lookup
				// used, so later requests and the response handlers find it.
				if (sessionData == null) {

					// create the Session
					sessionData = new SessionData();

					if (pduTrack.PDU.getVersion() == 3) {

						// The level comes from which protocols the profile sets: both give 3,
						// authentication only gives 2, and none gives the starting 1; a privacy
						// protocol without authentication also stays at 1.
						int securityLevel = 1;
						SNMPv3Profile profile = null;
						// lets first try to see if we have a profile in the
						// SNMPContext (for cases where the controller hasn't picked up a new profile, or the
						// agent does not have users configured)
						if(pduTrack.context.getProfile() != null)
							profile = pduTrack.context.getProfile();
						else
							profile = getProfileData(pduTrack.context.getContext());

						if (profile.getAuthProtocol() != 0
								&& profile.getPrivProtocol() != 0) {
							securityLevel = 3;
						} else if (profile.getAuthProtocol() != 0
								&& profile.getPrivProtocol() == 0) {
							securityLevel = 2;
						}						
						
						OctetString contextEngineID;
						// A missing or blank engine ID or context name falls back to the library's
						// session defaults.
						if (profile.getContextEngineID() != null
								&& !profile.getContextEngineID().trim().equals(""))
							contextEngineID = new OctetString(profile
									.getContextEngineID());
						else
							contextEngineID = SnmpV3Session.DEFAULT_CONTEXTENGINEID;

						OctetString contextName;
						if (profile.getContextName() != null
								&& !profile.getContextName().trim().equals(""))
							contextName = new OctetString(profile
									.getContextName());
						else
							contextName = SnmpV3Session.DEFAULT_CONTEXTNAME;

						String authPassword = null;
						String privPassword = null;
						// The profile holds passwords in a form that SNMPv3Profile.decrypt
						// reverses, and they are decoded only here, while opening the session. The
						// privacy password is decoded only when authentication is also set,
						// matching the level rule above.
						if (profile.getAuthProtocol() != 0) { 
							byte[] decodedBytes = SNMPv3Profile.decrypt(profile.getAuthPassword());
							authPassword = (new String(decodedBytes)).trim();
							if(profile.getPrivProtocol() != 0) {
								decodedBytes = SNMPv3Profile.decrypt(profile.getPrivPassword());
								privPassword = (new String(decodedBytes)).trim();
							}
						}		

						// create an SNMPV3 session
						sessionData.snmpSession = SnmpV3Session.open(
								hostAddress, retry / 3, // attempts
								timeout, // timeout in ms
								port, 1472, // max buffer size
								securityLevel, contextEngineID, // Context Engine
								// ID
								contextName, // Context Name
								profile.getUserName(), // UserName
								authPassword, // Auth Passwd
								privPassword, // Priv Passwd
								profile.getAuthProtocol(), // AuthProto
								profile.getPrivProtocol() // PrivProto
								);
					
						sessionData.snmpSession.changeRetries(retry);
						sessionData.snmpSession.changeTimeout(timeout);
												
                        // inject the session into the map
                        sessionMap.put(hostAddress + ":"
                                        + profile.getProfileName(), sessionData);						
					}
                    else {
                    	
						// create the Session
						sessionData.snmpSession = SnmpSession.open(hostAddress,
								pduTrack.context.getContext(),
								// Assume ReadCommunity and Write are the same
								pduTrack.context.getContext(), retry, timeout,
								port);

						// inject the session into the map
						sessionMap.put(hostAddress, sessionData);
					}
                   
				}

				// mark the session as in use
                sessionData.outstandingPDUs++;
				(sessionData).timeStamp = System.currentTimeMillis();
			}
									
			// setup the session here
			if (!sessionData.snmpSession.getCommName().equals(
					pduTrack.context.getContext())) {
	            // A cached session serves every request to its key, whatever the community, so the
	            // read and set community names are switched to this request's context before
	            // sending.
	            sessionData.snmpSession.changeCommName(pduTrack.context
					.getContext());
				sessionData.snmpSession.changeSetCommName(pduTrack.context
						.getContext());
			}

			// Port, retries and timeout are likewise reset for each request, since the cached
			// session keeps whatever the previous request used.
			if (sessionData.snmpSession.getRemotePort() != port)
			    sessionData.snmpSession.changeRemotePort(port);

			if (sessionData.snmpSession.getRetries() != retry)
			    sessionData.snmpSession.changeRetries(retry);

			if (sessionData.snmpSession.getTimeout() != timeout)
			    sessionData.snmpSession.changeTimeout(timeout);
			
			// The PDU's version decides how the library PDU is built and which call sends it; any
			// other version matches no case, so nothing is sent and the method returns 1.
			switch (pduTrack.PDU.getVersion()) {
			case 1:

				// set the SnmpAPI version
				sessionData.snmpSession
						.setVersion(0);

				// Traps bypass the cached session: a one-shot trap session to port 162 is opened
				// and closed for each trap, so neither the entity's port nor the configured
				// trapPort applies.
				if (pduTrack.PDU.getType() == 164) {
					// create an SNMPV1 trap session
					SnmpTrap Trap = new SnmpTrap();
					SnmpTrap snmpTrap = pduTrack.PDU.getSnmpTrap(
							pduTrack.sourceEntity, Trap);
					// The trap's community is set from the request context after the trap has been
					// built.
					snmpTrap.communityString = new OctetString(pduTrack.context
							.getContext(), true);
					if (logger.isLoggable(Level.FINE)) {
						logger.fine("SNMPv1 TRAP PDU to " + hostAddress);
						if (pduTrack.PDU.getVBLList() != null) {
							logger.fine("SNMPv1 TRAP PDU Var Binds" + pduTrack.PDU.getVBLList().toString());
						}
					}
					
					SnmpTrapSession snmpSession = SnmpTrapSession.open(hostAddress, 162);
					snmpSession.send(snmpTrap);
					snmpSession.close();

				} else {

					// create the SNMPV1 pdu
					SnmpPDU SnmpPDU = sessionData.snmpSession.makePDU();
					SnmpPDU = pduTrack.PDU.getSnmpPDU(pduTrack.sourceEntity,
							SnmpPDU);

					if (logger.isLoggable(Level.FINE)) {
						if (pduTrack.PDU.getVBLList() != null) {
							logger.fine("SNMPv1 "
									+ SnmpPDU.getOperationString()
									+ " Request PDU[" + SnmpPDU.correlator
									+ "]:\n" + "\tDestination = "
									+ hostAddress + ':' + port + " [retry="
									+ retry + ", timeout=" + timeout + "]\n"
									+ "\tCommunity   = "
									+ pduTrack.context.getContext()
									+ pduTrack.PDU.getVBLList().toString());
						} else {
							logger.fine("SNMPv1 "
									+ SnmpPDU.getOperationString()
									+ " Request PDU[" + SnmpPDU.correlator
									+ "]:\n" + "\tDestination = "
									+ hostAddress + ':' + port + " [retry="
									+ retry + ", timeout=" + timeout + "]\n"
									+ "\tCommunity   = "
									+ pduTrack.context.getContext() + "\n"
									+ "No Var Binds!");
						}
					}

					// The reply or timeout for this PDU comes back through receivePDUQueue, where
					// the receive thread matches it by correlator.
					sessionData.snmpSession.send(SnmpPDU, receivePDUQueue);

				}
				break;

			case 2:
			{
				// set the SnmpAPI version
				sessionData.snmpSession
						.setVersion(2);
	
				// create the SNMPV2 pdu
				SnmpV2PDU snmpV2PDU = (SnmpV2PDU) sessionData.snmpSession.makePDU();
				snmpV2PDU = (SnmpV2PDU) pduTrack.PDU.getSnmpV2PDU(
						pduTrack.sourceEntity, snmpV2PDU);
	
				if (logger.isLoggable(Level.FINE)) {
					if (pduTrack.PDU.getVBLList() != null) {
						logger.fine("SNMPv2 "
								+ snmpV2PDU.getOperationString() + " Request PDU["
								+ snmpV2PDU.correlator + "]:\n"
								+ "\tDestination = " + hostAddress + ':'
								+ port + " [retry=" + retry + ", timeout="
								+ timeout + "]\n" + "\tCommunity   = "
								+ pduTrack.context.getContext()
								+ pduTrack.PDU.getVBLList().toString());
					} else {
						logger.fine("SNMPv2 "
								+ snmpV2PDU.getOperationString() + " Request PDU["
								+ snmpV2PDU.correlator + "]:\n"
								+ "\tDestination = " + hostAddress + ':'
								+ port + " [retry=" + retry + ", timeout="
								+ timeout + "]\n" + "\tCommunity   = "
								+ pduTrack.context.getContext() + "\n"
								+ "\tNo Var Binds!");
						
					}
				}
					
				// A V2 trap, like a V1 trap, goes through a one-shot session to port 162 with the
				// community taken from the context, and is not tracked for a reply.
				if (snmpV2PDU.operation == 6 )
				{
					// trap operation
					
					snmpV2PDU.communityString = new OctetString(pduTrack.context
							.getContext(), true);
					SnmpTrapSession snmpSession = SnmpTrapSession.open(hostAddress, 162);
					snmpSession.sendTrapOrInform(snmpV2PDU);
					snmpSession.close();
				}
				else
				{					
					// inform or get/set operation; informs go to the trap port
								
					if (snmpV2PDU.operation == 5)
						sessionData.snmpSession.changeRemotePort(162);
					
					sessionData.snmpSession.send(snmpV2PDU, receivePDUQueue);
					
					if (snmpV2PDU.operation == 5)
						sessionData.snmpSession.changeRemotePort(commPort);
					
					
				}
				break;
			}
			case 3:
			{
				// set the SnmpAPI version
				sessionData.snmpSession
						.setVersion(3);

				// create the SNMPV3 pdu
				SnmpV3PDU SnmpV3PDU = (SnmpV3PDU) sessionData.snmpSession
						.makePDU();

				SnmpV3PDU = (SnmpV3PDU) pduTrack.PDU.getSnmpV3PDU(
						pduTrack.sourceEntity, SnmpV3PDU);
					
				// The profile name is worked out the same way as the session key and is used here
				// only for the log message.
				String profileName;
				if(pduTrack.context.getProfile() != null)
					profileName = pduTrack.context.getProfile().getProfileName();
				else
					profileName = pduTrack.context.getContext();
					
				if (logger.isLoggable(Level.FINE)) {
					if (pduTrack.PDU.getVBLList() != null) {
						logger.fine("SNMPv3 "
								+ SnmpV3PDU.getOperationString() + " Request PDU["
								+ SnmpV3PDU.correlator + "]:\n"
								+ "\tDestination = " + hostAddress + ':'
								+ port + " [retry=" + retry + ", timeout="
								+ timeout + "]\n" + "\tProfile     = "
								+ profileName + pduTrack.PDU.getVBLList().toString());
					} else {
						logger.fine("SNMPv3 "
								+ SnmpV3PDU.getOperationString() + " Request PDU["
								+ SnmpV3PDU.correlator + "]:\n"
								+ "\tDestination = " + hostAddress + ':'
								+ port + " [retry=" + retry + ", timeout="
								+ timeout + "]\n" + "\tProfile    = "
								+ profileName + "\n"
								+ "\tNo Var Binds!");
					}
				}
					
				sessionData.snmpSession.send(SnmpV3PDU, receivePDUQueue);

				break;
			}
			}
		} catch (Exception ex) {
		    logger.severe("Unhandled exception when processing SNMP request PDU.");
			logger.throwing(SNMP.class.getName(), "sendPDU", ex);
			// Any failure in this method, such as opening a session or decoding a password, is
			// caught here and turned into -1, which makes the send thread report an error
			// response.
			retVal = -1;
		}

		// Only a successful hand-off to the library is counted, so this counts transmissions, not
		// replies.
		if (retVal == 1) { // SNMP_OK
			xmitCount++;
		} else {
			logger.severe("SNMPv" + pduTrack.PDU.getVersion() + " Error PDU["
					+ pduTrack.PDU.getCorrelator() + "] Transmit Failed "
					+ retVal);
		}

		return retVal;
	}

	/**
	 * Matches keys ending in a colon plus the name, so it is true only while a V3 session opened
	 * for that profile is still cached, that is, until the cleanup task or ShutDown removes it.
	 */
	public boolean isProfileInUse(String profileName) {
		synchronized (sessionMap) {
			// v3 session keys are "<address>:<profile name>"
			Iterator sessions = sessionMap.entrySet().iterator();
			while (sessions.hasNext()) {
				Map.Entry entry = (Map.Entry) sessions.next();
				if (((String) entry.getKey()).endsWith(":" + profileName))
					return true;
			}
			return false;
		}
	}

	// class SendPDUThread
	private class SendPDUThread extends Thread {

		/**
		 * Set by ShutDown, which then queues null so the dequeue returns and the flag is checked.
		 */
		private boolean shutdownThread;

		public SendPDUThread(String name) {
			super(name);
		}

		public void run() {

			while (shutdownThread == false) {

				// throttle sends if we get behind
				int trackingMapSize = trackingMap.size();
				// While too many requests await replies, the thread waits on semaphore until a
				// response is processed and then rechecks the size on its next loop; this
				// back-pressure is what MAX_PENDING_PDUS limits.
				if (trackingMapSize > MAX_PENDING_PDUS) {
					synchronized (semaphore) {
						try {
							semaphore.wait();
						} catch (InterruptedException Ignored) {
						}
					}
				} else {

					// A null entry is either the shutdown marker or a plain wake-up, and the flag
					// check that follows tells them apart.
					PDUTrack Track = (PDUTrack) sendPDUQueue.dequeue();

					// thread was shutdown
					if (shutdownThread == true)
						break;

					// we were poked
					if (Track == null) {
						continue;
					}

					// attempt to send the PDU
					if (sendPDU(Track) != 1) {

						// we didn't send the PDU
						// clear the trackingMap of the PDU
						trackingMap
						.remove(Integer.valueOf(Track.PDU.GetCorrelator()));

						// The session count is lowered using the same key scheme as sendPDU, so a
						// failed send does not keep the session from being cleaned up.
						SessionData aSession = null;

						synchronized (sessionMap) {
	
							if (Track.PDU.getVersion() == 3) {
								// first let's see if we had used the profile in
								// SNMPContext
								if (Track.context.getProfile() != null)
									aSession = sessionMap.get(Track.destEntity
											.GetAddress(Track.destAddressIndex)
											+ ":" + Track.context.getProfile().getProfileName());
								else
									aSession = sessionMap.get(Track.destEntity
											.GetAddress(Track.destAddressIndex)
											+ ":" + Track.context.getContext());
							} else
								aSession = sessionMap.get(Track.destEntity
										.GetAddress(Track.destAddressIndex));

							if (aSession != null) {
								aSession.outstandingPDUs--;
								aSession.timeStamp = System
										.currentTimeMillis();
							}
						}
					
						// The failure reaches the caller as a response with an error status set on
						// the request PDU, and it is counted as a response.
						responseCount++;
						int pduErrorStatus = 5;
						Track.PDU.setErr(pduErrorStatus);
						SNMPPDU snmpPDUResponse = new SNMPPDU(Track.PDU);

						if (logger.isLoggable(Level.FINE)) {
							logger.fine("SNMPv"
									+ Track.PDU.getVersion()
									+ " Error PDU["
									+ Track.PDU.GetCorrelator()
									+ "]: "
									+ SnmpPDU.getErrorStatusString(Track.PDU
											.getErr()));
							if (snmpPDUResponse.getVBLList() != null) {
								logger.fine("SNMPv"
										+ Track.PDU.getVersion()
										+ " Error PDU["
										+ Track.PDU.GetCorrelator()
										+ "]: Var Binds"
										+ snmpPDUResponse.getVBLList()
												.toString());
							}
						}

						// the PDU was not sent; report it as an error response
						Track.PDU.SetResponseDone(Track.sourceEntity,
								Track.destEntity, Track.context, snmpPDUResponse);
					}

				} // end spin until done with work
			} // end of elements from queue
		} // end of run()
	} // end of class SendPDUThread
	
	// Timer task that closes idle sessions.
	private static class SessionCleanupTask extends TimerTask {
		SessionCleanupTask() {
		}

		/**
		 * Runs on the timer thread and holds the sessionMap lock for the whole pass, so sendPDU
		 * cannot pick up a session while it is being closed.
		 */
		public void run() {

			synchronized (sessionMap) {
				// see if we have any sessions that we should clean-up
				long referenceTime = System.currentTimeMillis();
				// Keys are collected during iteration and removed afterwards, because removing
				// through the map mid-iteration would throw ConcurrentModificationException.
				List<String> avoidCMEList = new ArrayList<String>();
				SessionData cachedSession;

				Iterator sessions = sessionMap.entrySet().iterator();

				while (sessions.hasNext()) {

					Map.Entry entry = (Map.Entry) sessions.next();
					// For example, a session last used 150 s ago with 0 outstanding PDUs is
					// closed, while one used 90 s ago, or one with any PDU outstanding, stays
					// until a later pass.
					cachedSession = (SessionData) entry.getValue();
					if (logger.isLoggable(Level.FINE)) {
						logger.fine("SessionCleanupTask: " + (String) entry.getKey()
								+ " SnmpSession age = "
								+ ((referenceTime - cachedSession.timeStamp) / 1000)
								+ " secs, outstanding PDUS = "
								+ cachedSession.outstandingPDUs);
					}
					// if no outstanding PDUs and too much dead air . . .
					if (cachedSession.outstandingPDUs == 0
							&& (referenceTime - cachedSession.timeStamp) > CLEANUP_TIME) {
						// get the key (might be composite (host address + user name, etc..)) before deleting the
						// session 
						avoidCMEList.add((String) entry.getKey()); // Avoid the concurrent modification exception in
						// the sessionMap
					}
				}
				
				// Now removing from sessionMap the sessions that were marked as inactive
				SessionData dataToDelete = null;
				for(int i=0; i < avoidCMEList.size(); i++) {
					dataToDelete = sessionMap.remove(avoidCMEList.get(i));
					
					if (dataToDelete != null) {
						if (logger.isLoggable(Level.FINE))
						    logger.fine("SessionCleanupTask: Closing SnmpSession for = "+ avoidCMEList.get(i));
						dataToDelete.snmpSession.close();
						dataToDelete.snmpSession = null;	
					}
				}
				
				// empty the list
				avoidCMEList.clear();
			}
		}
	}

	// Per-session and per-PDU bookkeeping

	private static class SessionData {

		/**
		 * Raised for each request sent on the session and lowered for each reply, timeout or
		 * failed send; the cleanup task closes the session only when this is zero.
		 */
		protected int outstandingPDUs;
		protected SnmpSession snmpSession;
		/**
		 * Time of last use in milliseconds, refreshed on each send and reply; the cleanup task
		 * measures a session's age from it.
		 */
		protected long timeStamp;

	}

	/**
	 * Carries one request between the send and receive threads and through its retries; after a
	 * timeout the same object is queued again with destAddressIndex advanced.
	 */
	private static class PDUTrack {
		SNMPEntity sourceEntity;
		SNMPEntity destEntity;
		SNMPContext context;
		/**
		 * Index into the destination entity's address list; SubmitPDU starts it at 0.
		 */
		int destAddressIndex;
		SNMPPDU PDU;

		PDUTrack(SNMPEntity source, SNMPEntity target, SNMPContext context,
				int ix, SNMPPDU Send) {
			sourceEntity = source;
			destEntity = target;
			this.context = context;
			destAddressIndex = ix;
			PDU = Send;
		}
	}

	/**
	 * Unregisters traps, flags and wakes both worker threads, cancels this instance's cleanup
	 * task, closes every cached session, clears both shared maps, terminates the library and
	 * resets the singleton. The static timer, the profiles and the local address remain for a
	 * later instance.
	 */
	public final void ShutDown() {

	    TrapUnregister(null, null, null, null);

		// Each flag is set before its null entry is queued, so the thread sees it as soon as the
		// dequeue returns.
		sendThread.shutdownThread = true;
		sendPDUQueue.enqueue(null);

		receiveThread.shutdownThread = true;
		receivePDUQueue.enqueue(null);

		// Only this stack's cleanup task is cancelled; the static timer stays for a later instance.
		cleanupTask.cancel();
    
        // Sessions are closed whatever their outstanding count; requests still in trackingMap are
        // dropped by the clear below and never get a callback.
        synchronized(sessionMap) {
                
                // force close existing sessions
                Iterator sessions = sessionMap.entrySet().iterator();
                while(sessions.hasNext())
                {
                Map.Entry entry = (Map.Entry) sessions.next();
                SessionData cachedSession = (SessionData) entry.getValue();

                cachedSession.snmpSession.close();
                cachedSession.snmpSession = null;
                }
                
                sessionMap.clear();
        }
        
		trackingMap.clear();

		// terminate pure Java SNMP stack
		SnmpAPI.terminate();

		snmpStack = null;
	}

	/**
	 * Dest, Filter and Eot become the filters of both listeners, with Dest compared against the
	 * trap's sender address, and a null criterion disables that check. Returns 0 on success and -1
	 * when the receiver cannot open its socket, in which case no trap threads are started.
	 */
	public final int TrapRegister(SNMPEntity Source, SNMPEntity Dest,
			SNMPContext Filter, String Eot) {

		try {
			// register the trap receiver
	        trapReceiver = new TrapReceiver(trapPort, -1);

	        // create filter listener
	        trapHandler = new TrapFilterListener(Dest, Filter, Eot);
	        trapHandlerV2 = new TrapFilterListenerV2(Dest, Filter, Eot);
	        trapReceiver.subscribe(trapHandler, trapHandler);
	        trapReceiver.subscribeV2(trapHandlerV2, trapHandlerV2);

	        // thread to process received traps
	        trapPDUQueue = new Queue(true);
	        trapProcessThread = new Thread(this, "SNMP Trap Process");
	        // NORM_PRIORITY + 4 is 9, one below the MAX_PRIORITY of 10 given to the receiver
	        // thread.
	        trapProcessThread.setPriority(Thread.NORM_PRIORITY + 4);
	        trapProcessThread.setDaemon(true);
	        trapProcessThread.start();

	        trapThread = new Thread(trapReceiver, "SNMP Trap Receive");
	        trapThread.setPriority(Thread.MAX_PRIORITY);
	        trapThread.setDaemon(true);
	        trapThread.start();
	    } catch (SocketException Ex) {
	        logger.warning("Unable to initialize trap receiver.  Possible port conflict.");
	        return -1;
	    }

	    return 0;
	}

	/**
	 * Stops the current receiver after unsubscribing both listeners, signals the processing loop,
	 * and always returns 0.
	 */
	public final int TrapUnregister(SNMPEntity Source, SNMPEntity Dest,
					SNMPContext Filter, String Eot) {

		if (trapReceiver != null) {
			// unregister the trap receiver
			if (trapHandler != null) {
				trapReceiver.unsubscribe(trapHandler, trapHandler);
			}
			if (trapHandlerV2 != null) {
				trapReceiver.unsubscribe(trapHandlerV2, trapHandlerV2);
			}
			trapReceiver.terminate();
		} 

	    // The volatile flag is set before the null wake-up entry, so run exits as soon as its
	    // dequeue returns.
	    shutdownThread = true;
		if(trapPDUQueue != null)
			trapPDUQueue.enqueue(null);

	    trapReceiver = null;
	    trapThread = null;

	    return 0;
	}

	/**
	 * Filters and accepts V1 traps for the receiver. handle only queues an accepted trap, so
	 * observers and forwarding run on the trap-process thread rather than on the receiver's
	 * thread.
	 */
	private class TrapFilterListener implements TrapFilter, TrapListener {

		private String sourceAddr;
		private String context;
		private String trapOID;

		/**
		 * Any criterion left null matches every trap.
		 */
		public TrapFilterListener(SNMPEntity Source, SNMPContext Filter, String Eot) {

			if (Source != null)
				sourceAddr = Source.toString();
			if (Filter != null)
				context = Filter.getContext();
			trapOID = Eot;

		}

		public boolean filter(SnmpTrap theTrap) {
			// A trap missing any field that later code reads is dropped with a warning: timestamp,
			// agent address, community or its value, and enterprise.
			if (theTrap.timeStamp == null) {
				logger.warning("TrapFilterListener.filter(): Trap ignored, timeStamp is null");
				return false;
			}
			if (theTrap.agentAddr == null) {
				logger.warning("TrapFilterListener.filter(): Trap ignored, agentAddr is null");
				return false;
			}
			if (theTrap.communityString == null) {
				logger.warning("TrapFilterListener.filter(): Trap ignored, communityString is null");
				return false;
			}
			if (theTrap.communityString.value == null) {
				logger.warning("TrapFilterListener.filter(): Trap ignored, communityString is null");
				return false;
			}
			if (theTrap.enterprise == null) {
				logger.warning("TrapFilterListener.filter(): Trap ignored, enterprise is null");
				return false;
			}

			// Criteria are exact string comparisons of the printed forms.
			if (sourceAddr != null
					&& !(sourceAddr.equals(theTrap.agentAddr.toString()))) {
				logger.warning("TrapFilterListener.filter(): Trap ignored, source address does not match filter criteria");
				return false;
			}
			if (context != null
					&& !(context.equals(theTrap.communityString.toString()))) {
				logger.warning("TrapFilterListener.filter(): Trap ignored, source community does not match filter criteria");
				return false;
			}

			if (trapOID != null
					&& !(trapOID.equals(theTrap.enterprise.toString()))) {
				logger.warning("TrapFilterListener.filter(): Trap ignored, source enterprise OID does not match filter criteria");
				return false;
			}
			return true;
		}
		public void handle(SnmpTrap theTrap) {
			if (logger.isLoggable(Level.FINE))
				logger.fine("Trap received on SNMP stack from "
					+ theTrap.agentAddr.toString());

			trapPDUQueue.enqueue(theTrap);

		}
	}

	/**
	 * Plays the same role for V2 traps and informs, with an extra check on the shape of the
	 * varbind list.
	 */
	private class TrapFilterListenerV2 implements V2TrapFilter, V2TrapListener {

		private String sourceAddr;
		private String context;
		private String trapOID;

		public TrapFilterListenerV2(SNMPEntity Source, SNMPContext Filter, String Eot) {

			if (Source != null)
				sourceAddr = Source.toString();
			if (Filter != null)
				context = Filter.getContext();
			trapOID = Eot;

		}

		public boolean filter(SnmpV2PDU theTrap) {
			// The PDU is cast to SnmpV2Trap to read its sender, so a PDU of another subtype would
			// throw ClassCastException here.
			if(((SnmpV2Trap)theTrap).senderAddr == null) {
				logger.warning("TrapFilterListenerV2.filter(): Trap ignored, senderAddr is null");
				return false;
			}
			if (theTrap.communityString == null) {
				logger.warning("TrapFilterListenerV2.filter(): Trap ignored, communityString is null");
				return false;
			}
			if (theTrap.communityString.value == null) {
				logger.warning("TrapFilterListenerV2.filter(): Trap ignored, communityString is null");
				return false;
			}
			// The varbinds are checked for count before being indexed, because the first two must
			// be sysUpTime and snmpTrapOID.
			if (theTrap.varBindListSize() < 2) {
				logger.warning("TrapFilterListenerV2.filter(): Trap ignored, less than 2 varbinds");
				return false;
			}
			// First varbind must be sysUpTime, second varbind snmpTrapOID
			final String SysUpTime = "1.3.6.1.2.1.1.3.0";
			final String snmpTrapOID = "1.3.6.1.6.3.1.1.4.1.0";
				
			if (!theTrap.varBindAt(0).get_printable_oid().equals(SysUpTime)) {
				logger.warning("TrapFilterListenerV2.filter(): Trap ignored, first varbind is not sysUpTime");
				return false;
			}

			if (!theTrap.varBindAt(1).get_printable_oid().equals(snmpTrapOID)) {
				logger.warning("TrapFilterListenerV2.filter(): Trap ignored, second varbind is not snmpTrapOID");
				return false;
			}
		
			if (sourceAddr != null
					&& !(sourceAddr.equals(((SnmpV2Trap)theTrap).senderAddr.toString()))) {
				logger.warning("TrapFilterListenerV2.filter(): Trap ignored, source address does not match filter criteria");
				return false;
			}
			if (context != null
					&& !(context.equals(theTrap.communityString.toString()))) {
				logger.warning("TrapFilterListenerV2.filter(): Trap ignored, source community does not match filter criteria");
				return false;
			}

			// The last varbind's value is compared with the filter OID
			if (trapOID != null
					&& !(trapOID.equals(theTrap.varBindAt(theTrap.varBindListSize()-1).get_printable_value()))) {
				logger.warning("TrapFilterListenerV2.filter(): Trap ignored, source enterprise OID does not match filter criteria");
				return false;
			}
			return true;
		}
		public void handle(SnmpV2PDU theTrap) {
			if (logger.isLoggable(Level.FINE))
				logger.fine("SNMPv2 Trap received on SNMP stack from "
					+ ((SnmpV2Trap)theTrap).senderAddr.toString());

			trapPDUQueue.enqueue((SnmpV2Trap)theTrap);

		}
	}

	/**
	 * Body of the trap-process thread: each queued V1 or V2 trap is dispatched by its runtime type
	 * and anything else is skipped; the loop ends when shutdownThread is set and a dequeue
	 * returns.
	 */
	public void run() {

		Object packet;

		while (shutdownThread == false) {
			packet = trapPDUQueue.dequeue();

			// thread was shutdown
			if (shutdownThread == true)
				break;

			if (packet instanceof SnmpTrap) {
				processIncomingTrap((SnmpTrap) packet);
			} else if (packet instanceof SnmpV2Trap) {
				processIncomingTrap((SnmpV2Trap) packet);
			}
		}
	}

	/**
	 * Observers are notified before the agent address is rewritten for forwarding.
	 */
	private void processIncomingTrap(SnmpTrap snmpTrap) {

		SNMPPDU trapPDU = new SNMPPDU(snmpTrap);
		trapCount++;

		// setChanged is needed each time, because Observable notifies only when its changed flag
		// is set and notifyObservers clears that flag.
		setChanged();
		notifyObservers(trapPDU);
		
		if (v1ForwardAddresses.size() > 0) {
			String sourceAddr = snmpTrap.agentAddr.toString();
			// If source address is loopback (if the trap was generated locally), then forward it with the actual local address
			if (sourceAddr.equals("127.0.0.1")) {
				sourceAddr = localInetAddress.getHostAddress();				
				snmpTrap.agentAddr = new IPAddress(sourceAddr);		
			}
		}		

		// Each target gets its own session, opened and closed per trap; an encode, host or I/O
		// failure for one target is logged and the remaining targets are still tried.
		for (int i = 0; i < v1ForwardAddresses.size(); i++) {
			try {
				SnmpTrapSession snmpSession = SnmpTrapSession.open((String)v1ForwardAddresses.get(i),((Integer)v1ForwardPorts.get(i)).intValue());
				snmpSession.sendTrapOrInform(snmpTrap);
				snmpSession.close();
			} catch (SnmpEncodeException e) {
				logger.throwing(SNMP.class.getName(), "exception in V1 trap forward", e);
			} catch (SnmpUnknownHostException e) {				
				logger.throwing(SNMP.class.getName(), "exception in V1 trap forward", e);
			} catch (IOException e) {
				logger.throwing(SNMP.class.getName(), "exception in V1 trap forward", e);
			}			
		}
	}

	/**
	 * An inform is acknowledged first, to the sender's own address and port, reusing the received
	 * PDU object; a failed acknowledgement is only logged, and the inform is still delivered and
	 * forwarded.
	 */
	private void processIncomingTrap(SnmpV2Trap theTrap) {

		// answer an inform by sending it back to its sender
		if (theTrap.operation == 5)
		{	
			// The answer goes out as a response; the operation is set back after it, so the
			// observers and forwarders below still see an inform.
			theTrap.operation = 2;
		try {
			SnmpTrapSession snmpSession = SnmpTrapSession.open(theTrap.senderAddr.getIpAddress(),theTrap.senderPort);
			snmpSession.sendTrapOrInform(theTrap);
			snmpSession.close();
		} catch (SnmpEncodeException e) {
				logger.throwing(SNMP.class.getName(), "exception in inform send", e);
		} catch (SnmpUnknownHostException e) {
				logger.throwing(SNMP.class.getName(), "exception in inform send", e);
		} catch (IOException e) {
				logger.throwing(SNMP.class.getName(), "exception in inform send", e);
		}
			theTrap.operation = 5;
	}

		// From here the flow matches the V1 handler, using senderAddr where V1 uses agentAddr and
		// using the V2 forward lists.
		SNMPPDU trapPDU = new SNMPPDU(theTrap);
		trapCount++;

		setChanged();
		notifyObservers(trapPDU);
		
		if (v2ForwardAddresses.size() > 0) {
			String sourceAddr = theTrap.senderAddr.toString();
			// If source address is loopback (if the trap was generated locally), then forward it with the actual local address
			if (sourceAddr.equals("127.0.0.1")) {
				sourceAddr = localInetAddress.getHostAddress();				
				theTrap.senderAddr = new IPAddress(sourceAddr);		
			}
		}		

		for (int i = 0; i < v2ForwardAddresses.size(); i++) {
			try {
				SnmpTrapSession snmpSession = SnmpTrapSession.open((String)v2ForwardAddresses.get(i),((Integer)v2ForwardPorts.get(i)).intValue());			
				snmpSession.sendTrapOrInform(theTrap);
				snmpSession.close();
			} catch (SnmpEncodeException e) {
				logger.throwing(SNMP.class.getName(), "exception in V2 trap forward", e);
			} catch (SnmpUnknownHostException e) {				
				logger.throwing(SNMP.class.getName(), "exception in V2 trap forward", e);
			} catch (IOException e) {
				logger.throwing(SNMP.class.getName(), "exception in V2 trap forward", e);
			}			
		}
	}
	// private class ReceivePDUThread
	private class ReceivePDUThread extends Thread {

		/**
		 * Set by ShutDown before a null entry is queued.
		 */
		private boolean shutdownThread;

		public ReceivePDUThread(String name) {
			super(name);
		}

		public void run() {

			Object packet;

			while (shutdownThread == false) {
				// An exception while handling one packet is logged and the loop continues, so one
				// bad reply does not stop response handling.
				try {
					
					packet = receivePDUQueue.dequeue();
					// thread was shutdown
					if (shutdownThread == true)
						break;

					// The checks run from SnmpV3PDU down to SnmpPDU, so if one of these types
					// extends another, the most specific overload is chosen.
					if (packet instanceof SnmpV3PDU) {
						processIncomingPDU((SnmpV3PDU) packet);
					} else if (packet instanceof SnmpV2PDU) {
						processIncomingPDU((SnmpV2PDU) packet);
					} else if (packet instanceof SnmpPDU) {
						processIncomingPDU((SnmpPDU) packet);
					}
						
				} catch (Exception ex) {
				    logger.severe("Unhandled exception when processing SNMP response PDU.");
					logger.throwing(SNMP.class.getName(), "run", ex);
				}

			}
		}
	}

	/**
	 * Matches a V1 reply or timeout to its request by correlator. Removing the entry both claims
	 * it and frees room for the throttled send thread, which is woken even when the correlator is
	 * unknown.
	 */
	private void processIncomingPDU(SnmpPDU aPDU) {

		// get the tracking object associated with this rsp, if any
		PDUTrack Track = (PDUTrack) trackingMap.remove(Integer
				.valueOf(aPDU.correlator));

		// wake up anybody waiting on space in trackingMap
		synchronized (semaphore) {
			semaphore.notifyAll();
		}

		// Unknown correlators, such as replies for entries already removed or cleared by ShutDown,
		// are ignored.
		if (Track == null) {
			if (logger.isLoggable(Level.FINE)) {
				logger.fine("SNMPv1 Response PDU["
						+ aPDU.correlator + "]: Ignoring incoming PDU with unknown correlator");
			}
			return;
		}

		if (logger.isLoggable(Level.FINE)) {
			logger.fine("SNMPv1 Response PDU["
					+ aPDU.correlator + "]: " + aPDU.getErrorStatusString());
		}

		SessionData aSession = null;

		// decrease outstandingPDUs and update timeStamp in SessionData so that it doesn't get deleted by the SessionCleanupTask 
		synchronized (sessionMap) {
			// The session is looked up by bare address, the V1/V2 key, using the address index the
			// request was sent to.
			aSession = sessionMap.get(Track.destEntity
					.GetAddress(Track.destAddressIndex));

			if (aSession != null) {
				aSession.outstandingPDUs--;
				aSession.timeStamp = System.currentTimeMillis();
			}
		}	
		
		// the request timed out
		if (aPDU.errorStatus == 100) {

			// we timed out let's try the next addr in the list, if we have any
			timeoutCount++;
			Track.destAddressIndex++;
			if (Track.destAddressIndex < Track.destEntity
					.getAddressListLength()) {

				if (logger.isLoggable(Level.FINE)) {
					logger.fine("SNMPv1 Response PDU["
							+ aPDU.correlator + "]: resending PDU using next address, "
							+ Track.destEntity.GetAddress(Track.destAddressIndex));
				}

				sendPDUQueue.enqueue(Track);
			} else {
				// nope, no more address to try, so just timeout
				Track.PDU.SetTimeoutState(Track.sourceEntity, Track.destEntity,
						Track.context, aPDU.errorStatus);
			}
		} else {
			// we've received a response, notify observers
			responseCount++;
			// The request PDU takes the reply's error status, and the reply is wrapped with the
			// original source and context before SetResponseDone hands it back.
			Track.PDU.setErr(aPDU.errorStatus);
			SNMPPDU snmpPDUResponse = new SNMPPDU(aPDU, Track.sourceEntity,
					Track.context);

			if (logger.isLoggable(Level.FINE) && snmpPDUResponse.getVBLList() != null) {
				logger.fine("SNMPv1 Response PDU["
						+ aPDU.correlator + "]: Var Binds"
						+ snmpPDUResponse.getVBLList().toString());
			}
			// return the response
			Track.PDU.SetResponseDone(Track.sourceEntity, Track.destEntity,
					Track.context, snmpPDUResponse);
		}
	}

	/**
	 * Follows the same matching, session and retry steps as the V1 handler for V2 replies, again
	 * finding the session by bare address.
	 */
	private void processIncomingPDU(SnmpV2PDU aPDU) {

		// get the tracking object associated with this rsp, if any
		PDUTrack Track = (PDUTrack) trackingMap.remove(Integer
				.valueOf(aPDU.correlator));

		// wake up anybody waiting on space in trackingMap
		synchronized (semaphore) {
			semaphore.notifyAll();
		}

		if (Track == null) {
			if (logger.isLoggable(Level.FINE)) {
				logger.fine("SNMPv2 Response PDU["
						+ aPDU.correlator + "]: Ignoring incoming PDU with unknown correlator");
			}
			return;
		}

		if (logger.isLoggable(Level.FINE)) {
			logger.fine("SNMPv2 Response PDU["
					+ aPDU.correlator + "]: " + aPDU.getErrorStatusString());
		}

		SessionData aSession = null;

		// decrease outstandingPDUs and update timeStamp in SessionData so that it doesn't get deleted by the SessionCleanupTask 
		synchronized (sessionMap) {
			aSession = sessionMap.get(Track.destEntity
					.GetAddress(Track.destAddressIndex));

			if (aSession != null) {
				aSession.outstandingPDUs--;
				aSession.timeStamp = System.currentTimeMillis();
			}
		}
		
		// the request timed out
		if (aPDU.errorStatus == 100) {

			// we timed out let's try the next addr in the list, if we have any
			timeoutCount++;
			Track.destAddressIndex++;
			if (Track.destAddressIndex < Track.destEntity
					.getAddressListLength()) {

				if (logger.isLoggable(Level.FINE)) {
					logger.fine("SNMPv2 Response PDU["
							+ aPDU.correlator + "]: resending PDU using next address, "
							+ Track.destEntity.GetAddress(Track.destAddressIndex));
				}

				sendPDUQueue.enqueue(Track);
			} else {
				// nope, no more address to try, so just timeout
				Track.PDU.SetTimeoutState(Track.sourceEntity, Track.destEntity,
						Track.context, aPDU.errorStatus);
			}
		} else {
			// we've received a response, notify observers
			responseCount++;
			Track.PDU.setErr(aPDU.errorStatus);
			SNMPPDU snmpPDUResponse = new SNMPPDU(aPDU, Track.sourceEntity,
					Track.context);

			if (logger.isLoggable(Level.FINE) && snmpPDUResponse.getVBLList() != null) {
				logger.fine("SNMPv2 Response PDU["
						+ aPDU.correlator + "]: Var Binds"
						+ snmpPDUResponse.getVBLList().toString());
			}
			// return the response
			Track.PDU.SetResponseDone(Track.sourceEntity, Track.destEntity,
					Track.context, snmpPDUResponse);
		}
	}

	/**
	 * Follows the same steps for V3 replies, except that the session key adds the profile name as
	 * in sendPDU, so the count of the right V3 session is lowered.
	 */
	private void processIncomingPDU(SnmpV3PDU aPDU) {

		// get the tracking object associated with this rsp, if any
		PDUTrack Track = (PDUTrack) trackingMap.remove(Integer
				.valueOf(aPDU.correlator));

		// wake up anybody waiting on space in trackingMap
		synchronized (semaphore) {
			semaphore.notifyAll();
		}

		if (Track == null) {
			if (logger.isLoggable(Level.FINE)) {
				logger.fine("SNMPv3 Response PDU["
						+ aPDU.correlator + "]: Ignoring incoming PDU with unknown correlator");
			}
			return;
		}

		if (logger.isLoggable(Level.FINE)) {
			logger.fine("SNMPv3 Response PDU["
					+ aPDU.correlator + "]: " + aPDU.getErrorStatusString());
		}

		SessionData aSession = null;

		// decrease outstandingPDUs and update timeStamp in SessionData so that it doesn't get deleted by the SessionCleanupTask 
		synchronized (sessionMap) {
			
			if(Track.context.getProfile() != null)
				aSession = sessionMap.get(Track.destEntity
					.GetAddress(Track.destAddressIndex)
					+ ":" + Track.context.getProfile().getProfileName());
			else
				aSession = sessionMap.get(Track.destEntity
					.GetAddress(Track.destAddressIndex)
					+ ":" + Track.context.getContext());

			if (aSession != null) {
				aSession.outstandingPDUs--;
				aSession.timeStamp = System.currentTimeMillis();
			}
		}	
		
		// the request timed out
		if (aPDU.errorStatus == 100) {
			// we timed out let's try the next addr in the list, if we have any
			timeoutCount++;
			Track.destAddressIndex++;
			if (Track.destAddressIndex < Track.destEntity
					.getAddressListLength()) {

				if (logger.isLoggable(Level.FINE)) {
					logger.fine("SNMPv3 Response PDU["
						+ aPDU.correlator + "]: resending PDU using next address, "
						+ Track.destEntity.GetAddress(Track.destAddressIndex));
				}

				sendPDUQueue.enqueue(Track);
			} else {
				// nope, no more address to try, so just timeout
				Track.PDU.SetTimeoutState(Track.sourceEntity, Track.destEntity,
						Track.context, aPDU.errorStatus);
			}
		} else {
			// we've received a response, notify observers
			responseCount++;
			Track.PDU.setErr(aPDU.errorStatus);
			SNMPPDU snmpPDUResponse = new SNMPPDU(aPDU, Track.sourceEntity,
					Track.context);

			if (logger.isLoggable(Level.FINE) && snmpPDUResponse.getVBLList() != null) {
				logger.fine("SNMPv3 Response PDU["
						+ aPDU.correlator + "]: Var Binds"
						+ snmpPDUResponse.getVBLList().toString());
			}
			// return the response
			Track.PDU.SetResponseDone(Track.sourceEntity, Track.destEntity,
					Track.context, snmpPDUResponse);
		}
	}

	public final static short getDefaultVersion() {
		// sendPDU reads this for every PDU whose version is 0.
		return defaultSNMPVersion;
	}

	/**
	 * Package-private; a value of 0 is ignored, so the default never becomes the unset marker.
	 */
	final static void setDefaultVersion(short defaultVersion) {
		if (defaultVersion != 0)
			defaultSNMPVersion = defaultVersion;
	}

	/**
	 * Returns null rather than an empty array when no profiles are stored; the names are copied
	 * out under the profiles lock.
	 */
	public final static String[] getAllProfileNames() {

		String[] profileNames = null;

		synchronized (profiles) {
			if (!profiles.isEmpty()) {
				Set<String> keySet = profiles.keySet();
				if (keySet != null) {
					profileNames = new String[keySet.size()];
					keySet.toArray(profileNames);
				}
			}
		}

		return profileNames;
	}

	/**
	 * Returns null for an unknown name; sendPDU calls this for V3 requests whose context carries
	 * no profile of its own.
	 */
	public final static SNMPv3Profile getProfileData(String profileName) {
		SNMPv3Profile profileData = null;

		synchronized (profiles) {
			profileData = (SNMPv3Profile) profiles.get(profileName);
		}

		return profileData;
	}

	/**
	 * Each incoming profile replaces any stored one with the same name, and stored profiles not
	 * named in the array are kept.
	 */
	public final static void setProfileData(SNMPv3Profile[] newProfiles) {

		synchronized (profiles) {

			// first remove any existing profiles with the same name, then add
			// add the new profiles. This will deal with the edit case.
			for (int ix = 0; ix < newProfiles.length; ix++) {
				profiles.remove(newProfiles[ix].getProfileName());
				profiles.put(newProfiles[ix].getProfileName(), newProfiles[ix]);
			}
		}

	}

	/**
	 * Replaces any stored profile of the same name; loadProfiles adds each parsed profile through
	 * here.
	 */
	public final static void addProfileData(SNMPv3Profile newProfile) {

		synchronized (profiles) {

			// first remove any existing profiles with the same name, then add
			// add the new profiles. This will deal with the edit case.
			profiles.remove(newProfile.getProfileName());
			profiles.put(newProfile.getProfileName(), newProfile);
		}

	}

	/**
	 * Unknown names are ignored, and sessions already opened with a removed profile stay cached
	 * until cleaned up.
	 */
	public final static void removeProfileData(String[] profileNames) {

		synchronized (profiles) {
			for (int ix = 0; ix < profileNames.length; ix++) {
				profiles.remove(profileNames[ix]);
			}
		}
	}

	//
	// ISNMP interface support
	//
	private static final char[] REGISTRY_PW = new BigInteger(130, new SecureRandom()).toString(32).toCharArray();
	/**
	 * Operation context used for every mapping that addCredential creates.
	 */
	private static final String OPERATION_CONTEXT = "DEFAULT";
	
	/**
	 * Through the ICTS service, creates an auth registry for the target, ties the target to it,
	 * adds two identities holding the same credential (a generic source identity and one named by
	 * the community), and maps source to target under OPERATION_CONTEXT. The registry password is
	 * REGISTRY_PW, a random value made when the class loads. A CTSException at any step skips the
	 * remaining steps and is only logged, so entries made before it remain.
	 */
	public void addCredential(String targetId, SNMPCredential credential) {
		ICTS cts = SNMPPlugin.getCTSService();
		
		if (logger.isLoggable(Level.FINEST)) 
			logger.finest("Creating SNMPCredential for " + targetId);

		try {
			String serviceURI = targetId;
			if (logger.isLoggable(Level.FINEST)) 
				logger.finest("Creating auth registry for " + serviceURI);
			String regId = cts.addAuthRegistry(serviceURI,REGISTRY_PW,"snmp_auth_registry");
			cts.associateTargetServiceToAuthRegistry(targetId,regId,true);
			if (logger.isLoggable(Level.FINEST)) 
				logger.finest("Successfully created auth registry " + regId);
			// The community string doubles as the target identity's name.
			String username = credential.getCommunity();
			if (logger.isLoggable(Level.FINEST)) 
				logger.finest("Creating credential and identity for " + username);
			String srcIdentityId = cts.addIdentity("any_authenticated_user",credential,regId);
			String trgIdentityId = cts.addIdentity(username,credential,regId);
			if (logger.isLoggable(Level.FINEST)) {
				logger.finest("Successfully created source identity " + srcIdentityId + ", target identity " + trgIdentityId);
				logger.finest("Creating mapping for " + username);
			}
			String lnkRef = cts.addMapping(cts.getIdentityById(srcIdentityId),cts.getIdentityById(trgIdentityId),targetId,OPERATION_CONTEXT);
			if (logger.isLoggable(Level.FINEST)) 
				logger.finest("Successfully created mapping with ID: " + lnkRef);
		} catch(CTSException ex) {
			logger.finest("Could not create credentials for " + targetId);
			logger.throwing(CLASSNAME, "createSNMPCredential", ex);
		}	
	}

	/**
	 * Runs the same sequence for SNMPv3 credentials, with the identity name passed in and a
	 * different registry type string.
	 */
	public void addCredential(String targetId, String username, SNMPV3Credentials credential) {
		ICTS cts = SNMPPlugin.getCTSService();
		
		if (logger.isLoggable(Level.FINEST)) 
			logger.finest("Creating SNMPV3Credential for " + targetId);
	
		try {
			String serviceURI = targetId;
			if (logger.isLoggable(Level.FINEST)) 
				logger.finest("Creating auth registry for " + serviceURI);
			String regId = cts.addAuthRegistry(serviceURI,REGISTRY_PW,"snmpv3_auth_registry");
			cts.associateTargetServiceToAuthRegistry(targetId,regId,true);
			if (logger.isLoggable(Level.FINEST)) 
				logger.finest("Successfully created auth registry " + regId);
			if (logger.isLoggable(Level.FINEST)) 
				logger.finest("Creating credential and identity for " + username);
			String srcIdentityId = cts.addIdentity("any_authenticated_user",credential,regId);
			String trgIdentityId = cts.addIdentity(username,credential,regId);
			if (logger.isLoggable(Level.FINEST)) {
				logger.finest("Successfully created source identity " + srcIdentityId + ", target identity " + trgIdentityId);
				logger.finest("Creating mapping for " + username);
			}
			String lnkRef = cts.addMapping(cts.getIdentityById(srcIdentityId),cts.getIdentityById(trgIdentityId),targetId,OPERATION_CONTEXT);
			if (logger.isLoggable(Level.FINEST)) 
				logger.finest("Successfully created mapping with ID: " + lnkRef);
		} catch(CTSException ex) {
			logger.finest("Could not create credentials for " + targetId);
			logger.throwing("CLASSNAME", "createSNMPCredential", ex);
		}
	}

	/**
	 * Gathers credentials of types 3 and 4 from every identity of every registry tied to the
	 * address. Returns null, not an empty list, when none are found or the lookup fails, so
	 * callers have to check for null.
	 */
	public List<ICredential> getCredentials(String accessInfo) {
		ICTS cts = SNMPPlugin.getCTSService();
		List<ICredential> credentials = null;
		
		try {
			List<IAuthRegistry> regs = cts.getAllAuthRegistriesByTargetService(accessInfo);
			if(regs != null) {
				Iterator<IAuthRegistry> rItr = regs.iterator();
				while(rItr.hasNext()) {
					
					IAuthRegistry reg = rItr.next();
					List<IIdentity> identities = reg.getAllIdentities();
					if(identities != null) {
						Iterator<IIdentity> itr = identities.iterator();
						while(itr.hasNext()) {
							
							IIdentity ident = itr.next();
							if(ident.hasCredential()) {
								
								ICredential credential = ident.getCredential();
								int type = credential.getCredentialType();
								// SNMP and SNMPv3 credential types
								if(type == 3 || type == 4) {
									if (credentials == null)
										credentials = new ArrayList<ICredential>();
									credentials.add(credential);
								}
							}
						}
					}
				}
			}
		} catch (CTSException ex) {
			logger.severe("Could not retrieve auth registries for " + accessInfo);
			logger.throwing("CLASSNAME", "getCredentialTypes", ex);	
		}
		return credentials;
	}

	public void deleteCredentials(String accessInfo) {
		// removes the address's registries through ICTS, and with them what addCredential put there
		new SNMPSecurityClient().removeAllCredentials(accessInfo);
	}
	
	/**
	 * Builds one SNMPv3Profile from each cached SNMPv3Credentials resource and adds it through
	 * addProfileData, so a profile of the same name is replaced. Resources missing a required
	 * field, or naming a protocol without its password, are skipped with only a FINEST log;
	 * exceptions from the caching service reach the caller.
	 */
	public void loadProfiles() throws ResourceCollectionException, ResourceCachingException {
			
		ResourceInstance [] resources = SNMPPlugin.getResourceCachingService().getResources("SNMPv3Credentials");
		if ((resources != null)&&(resources.length > 0)) {
            for (int index=0; index<resources.length; index++) {
				ResourceInstance ri = resources[index];
				if (logger.isLoggable(Level.FINEST))
					logger.finest("Parsing SNMP v3 profile data"); 
		
				Property profileName = ri.getProperty("ProfileName");
				Property version = ri.getProperty("Version");
				Property authPassword = ri.getProperty("AuthenticationPassword");
				Property authProtocol = ri.getProperty("AuthenticationProtocol");
				Property privPassword = ri.getProperty("PrivacyPassword"); 
				Property privProtocol = ri.getProperty("PrivacyProtocol");
				Property contextName = ri.getProperty("ContextName");
				Property contextEngineID = ri.getProperty("ContextEngineId");
				Property userPrincipal = ri.getProperty("UserPrincipal");
		
				// Required Fields -- profileName, version, userPrincipal
				// Optional Fields -- authPassword, authProtocol, privPassword, privProtocol, contextName, contextEngineID
				// Rules - If specifying authProtocol, must specify authPassword.  If specifying privProtocol, 
				// must specify privPassword.
				if ((profileName == null) || (profileName.getValueObject() == null) || 
					(version == null) || (version.getValueObject() == null) || 
					(userPrincipal == null) || (userPrincipal.getValueObject() == null)) {
					if (logger.isLoggable(Level.FINEST))   
						logger.finest("Error: Not all of the required SNMPv3 profile fields were specified");
				} else if ((authProtocol != null) && (authPassword == null)) { 
					if (logger.isLoggable(Level.FINEST))
						logger.finest("Error: Authentication protocol was specified with no password");
				} else if ((privProtocol != null) && (privPassword == null)) { 
					if (logger.isLoggable(Level.FINEST))
						logger.finest("Error: Privacy protocol was specified with no password");
				} else {
					if (logger.isLoggable(Level.FINEST))
						logger.finest("Creating SNMP profile"); 
						
					SNMPv3Profile snmpV3Profile = new SNMPv3Profile(); 
					snmpV3Profile.setProfileName((String)profileName.getValueObject());
					snmpV3Profile.setUserName((String)userPrincipal.getValueObject());
					if (authProtocol != null) {
						// The plain password bytes go into the profile, and the protocol number is
						// mapped through SNMPv3Profile before it is stored; without an
						// authProtocol the stored value is 0, which sendPDU treats as no
						// authentication.
						snmpV3Profile.setAuthPassword(((String)authPassword.getValueObject()).getBytes());
						int authProtocolValue = ((Integer)authProtocol.getValueObject()).intValue();
						snmpV3Profile.setAuthProtocol(SNMPv3Profile.mapAuthenticationProtocol(authProtocolValue));
					} else {
						snmpV3Profile.setAuthProtocol(0);				
					}
					// Privacy is set independently of authentication here, but sendPDU uses it
					// only when an authentication protocol is also set.
					if (privProtocol != null) {
						snmpV3Profile.setPrivPassword(((String)privPassword.getValueObject()).getBytes());
						int privProtocolValue = ((Integer)privProtocol.getValueObject()).intValue();
						snmpV3Profile.setPrivProtocol(SNMPv3Profile.mapPrivacyProtocol(privProtocolValue));
					} else {
						snmpV3Profile.setPrivProtocol(0);				
					}	
					// Unset context fields are left alone here, and sendPDU falls back to the
					// library defaults when they are null or blank.
					if (contextName != null) {
						snmpV3Profile.setContextName((String)contextName.getValueObject());
					}
					if (contextEngineID != null) { // ContextEngineId is optional
						snmpV3Profile.setContextEngineID((String)contextEngineID.getValueObject());
					}
		
					if (logger.isLoggable(Level.FINEST)) {
						logger.finest("Adding SNMP profile to SNMP stack"); 
						logger.finest(snmpV3Profile.toString()); 
					}
		
					addProfileData(snmpV3Profile);
				}
			}
        }
	}

}
