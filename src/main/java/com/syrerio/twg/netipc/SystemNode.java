/*
 * Keeps the registry of managed systems reachable over the IPC datagram transport and runs their
 * presence checking. Each SystemNode wraps a SystemNodeItemData record and is indexed in static
 * tables by tag, address text, UID and reduced UUID. Incoming ping, discovery, configuration and
 * license datagrams are parsed here, matched to a node through ProcessDynamicAddress and merged
 * with UpdateNode. A shared queue timer drives periodic ping rounds, per-node ping retries and
 * key-exchange retries. Every change bumps a global atomic timestamp, and GetUpdates answers
 * engine requests with the records newer than the caller's timestamp, parking a request until
 * something changes. Initialize must run before any node is built, because construction resolves
 * addresses through the transport it stores.
 */
package com.syrerio.twg.netipc;

import com.ibm.sysmgmt.resource.collection.Property;
import com.ibm.sysmgmt.resource.collection.RelationshipInstance;
import com.ibm.sysmgmt.resource.collection.ResourceCollection;
import com.ibm.sysmgmt.resource.collection.ResourceCollectionException;
import com.ibm.sysmgmt.resource.collection.ResourceCollectionStatus;
import com.ibm.sysmgmt.resource.collection.ResourceInstance;
import com.ibm.sysmgmt.utils.Copyright;
import com.ibm.sysmgmt.utils.PropertyHintList;
import com.ibm.usmi.kernel.discovery.integrator.USMSDiscoveryIntegratorService;
import com.ibm.usmi.properties.CommunicationStateProperty;
import com.ibm.usmi.services.accesspoint.ServiceAccessPointStatus;
import com.ibm.usmi.services.discovery.BasicDiscoveryModuleAttributes;
import com.ibm.usmi.services.discovery.DiscoveryProtocol;
import com.ibm.usmi.services.discovery.integrator.DiscoveryIntegratorException;
import com.syrerio.twg.engine.TWGNativeManagedObject;
import com.syrerio.twg.engine.TWGNativeManagedObjectMorph;
import com.syrerio.twg.libs.ByteArrayOutputStr;
import com.syrerio.twg.libs.Command;
import com.syrerio.twg.libs.CompUnicodeString;
import com.syrerio.twg.libs.GUID;
import com.syrerio.twg.libs.IntKeyTable;
import com.syrerio.twg.libs.IntelByteBuffer;
import com.syrerio.twg.libs.LongKeyTable;
import com.syrerio.twg.libs.LongValueSet;
import com.syrerio.twg.libs.QueueElement;
import com.syrerio.twg.libs.QueueTimer;
import com.syrerio.twg.libs.ServiceNode;
import com.syrerio.twg.libs.ServiceNodeException;
import com.syrerio.twg.log.TWGRas;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * This class represents a node on the TCP/IP/UDP network.
 */
@Copyright("\n\nLicensed Materials - Property of IBM\n\n(C) Copyright IBM Corp. 1999, 2010 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nIBM Corp.\n\n\n")
public class SystemNode {
	/**
	 * Record type codes placed at the start of each output parm that GetUpdates attaches, so the
	 * receiver can tell domain, tag-list, system and license-conflict records apart; the conflict
	 * record takes its code through outstr.write instead of a LONG.
	 */
	private static final int UPDATE_REC_DOMAIN_TAGS = 1;
	private static final int UPDATE_REC_SYSTEM_TAGS = 2;
	private static final int UPDATE_REC_DOMAIN = 3;
	private static final int UPDATE_REC_SYSTEM = 4;
	private static final int UPDATE_REC_GLOBAL_DEFS = 5;
	private static final int UPDATE_REC_LICENSE_CONFLICTS = 6;

	/**
	 * Bit flags in the caller's capability word; GetUpdates tests UNICODE_TEXT_DATA in the request
	 * and, when it is set, answers with both bits (value 3) in the second LONG of its first output
	 * parm.
	 */
	private static final int UNICODE_TEXT_DATA = 1;
	private static final int UNICODE_TEXT_DATA_2 = 2;

	/* Maximum time in milliseconds between ping processing events. */
	private static final int PING_PROCESSING_INTERVAL = 120000;

	/**
	 * Starting spacing of broadcast ping-by-UID rounds; Initialize and ChangeDomain overwrite the
	 * working value with the domain's default presence interval, while PingNode schedules its
	 * extra round at half of this constant, 15 seconds.
	 */
	private static final int DYNAMIC_PING_PROCESSING_INTERVAL = 30000;
	/**
	 * Cap on the pings ProcessPings counts in one timer event; with 500 nodes all due and the
	 * 120-second event period, a full pass over the nodes takes three events.
	 */
	private static final int MAX_PINGS_PER_INTERVAL = 200;
	/**
	 * Pings sent in one cycle to a node believed online; PingAddressIfActive spaces them 30, 60
	 * and 90 seconds apart and declares the node offline when the count reaches zero.
	 */
	private static final int NUM_ONLINE_PING_RETRIES = 3;
	/**
	 * After a node is declared offline its counter is reset to this, so the next cycle sends one
	 * probe, followed by the longest delay of 30000 * (3 + 1 - 1) = 90 seconds before it fails
	 * again.
	 */
	private static final int NUM_OFFLINE_PING_RETRIES = 1;
	/**
	 * Base unit of the growing retry delay computed in PingAddressIfActive.
	 */
	private static final int PING_RETRY_DELAY = 30000;

	/* Time in milliseconds between Encryption processing events. */
	private static final int DH_PROCESSING_INTERVAL = 180000;

	/**
	 * Number of DH info sends that ProcessDHInfo may make after each StartDHInfoProcessing call,
	 * one per DH processing interval.
	 */
	private static final int DH_RETRIES = 3;

	/**
	 * Sentinel compared against the default, per-node, dynamic and processing intervals; any of
	 * them equal to -1 stops the matching ping activity.
	 */
	private static final int PING_INTERVAL_DISABLED = -1;

	/**
	 * Defaults used by the datagram parsers when a packet is too short to carry a UUID or a
	 * default MAC address.
	 */
	private static final byte[] NULL_UUID = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
	private static final byte[] NULL_MAC = { 0, 0, 0, 0, 0, 0 };

	/* Tag number assignment. */
	private static int next_tag = 1;

	/* Global update timestamp. */
	private static AtomicInteger global_timestamp = new AtomicInteger(1);
	/**
	 * Global timestamps of the last node deletion and of the last accepted domain change;
	 * GetUpdates compares them with the caller's timestamp to decide whether to send the tag list
	 * and the domain record.
	 */
	private static int delete_timestamp = 1;
	private static int twg_domain_timestamp = 1;

	/* Ping interval in milliseconds. */
	private static int pingProcessingInterval = SystemNode.PING_PROCESSING_INTERVAL;
	private static int dynamicPingProcessingInterval = SystemNode.DYNAMIC_PING_PROCESSING_INTERVAL;
	private static int maxPingsPerInterval = SystemNode.MAX_PINGS_PER_INTERVAL;

	/* Table of nodes, accessible by assigned tag number. */
	private static IntKeyTable nodeTags = new IntKeyTable();

	/* Table of nodes, accessible by UID. */
	private static LongKeyTable nodeUids = new LongKeyTable();
	/**
	 * Nodes whose UID is zero but whose UUID folds to a non-zero value, keyed by that reduced
	 * UUID; nodes with a UID are kept in nodeUids instead, and FindByID falls back to this table.
	 */
	private static LongKeyTable nodeUuids = new LongKeyTable();

	/* Hashtable of nodes, accessible by TWGNetAddress. */
	private static Hashtable nodeAddresses = new Hashtable();

	/* Post-poned update reply commands. */
	private static Hashtable update_replies = new Hashtable();

	/* License conflict, indexed by keyhash:uid code. */
	private static Hashtable licenseConflicts = new Hashtable();

	/* Table of license key hash codes. */
	private static LongValueSet licenseKeyHashCodes = new LongValueSet();

	/* Timestamp of last license conflict. */
	private static long lastLicenseConflict = 0;

	/* Domain Node Item Data for domain. */
	private static DomainNodeItemData twg_dnid;

	/* The one IPCTransportLayer instance. */
	private static TWGIPCTransport net;

	/* True after ping processing started. */
	private static boolean pinging_started = false;

	/* The last time dynamic ping processing was started. */
	private static long lastDynamicPingTime;

	/* The ping timer event. */
	private static PingEvent pingTimer;

	/**
	 * Shared cursor over nodeTags used by ProcessPings and PingNodesImmediately, so each call
	 * resumes where the previous one stopped; it is replaced by a fresh enumeration once
	 * exhausted.
	 */
	private static Enumeration pingNodesEnum;

	/* Default ping interval. */
	private static int defPingInterval = -1;

	/**
	 * Extra ping-by-UID round that PingNode schedules for an offline node; enqueuePingUid stays
	 * true while one is queued so repeated calls add only one, and PingByUIDEvent clears it after
	 * running.
	 */
	private static PingByUIDEvent pingUidTimer;
	private static boolean enqueuePingUid = false;

	/* Queue timer for event queue delays. */
	private static QueueTimer queueTimer = new QueueTimer("SystemNode");

	/* System Node Item Data for this node. */
	SystemNodeItemData snid;
	/**
	 * Guards snid while ProcessDynamicAddress moves the node to a new address and while GetUpdates
	 * clones it for sending; both getters return this same lock, so those two steps exclude each
	 * other.
	 */
	private Lock snidLock = new ReentrantLock();

	/* The timestamp of the last node update. */
	private int timestamp;

	/* Tag number. */
	private int tag_num;

	/* TWGNetAddress address used to communicate with this node. */
	private TWGNetAddress address;

	/* The time the last ping finished. */
	private long lastPingEndTime;

	/* The number of ping retries left. */
	private int pingRetriesLeft;

	/* The number of configuration changes made on the system. */
	private int cfg_change_cnt;

	/* The time between pings. */
	private int pingInterval;

	/* True when ping management is active. */
	protected boolean isPingActive;

	/*
	 * Time in milliseconds between Encryption processing events for this node.
	 */
	private int dhProcessingInterval = SystemNode.DH_PROCESSING_INTERVAL;

	/* The number of DH info retries left. */
	private int dhRetriesLeft = SystemNode.DH_RETRIES;

	/* Pending DH info exchange event. */
	public DHInfoEvent dhEvent = null;

	/**
	 * Lazily created retry event for this node; its pending flag keeps at most one retry queued at
	 * a time.
	 */
	private PingAddressEvent pingAddressEvent = null;
	/**
	 * Set when an ack arrives from this node or when its ID goes into a ping-by-UID broadcast
	 * while it is online; ProcessDynamicPings skips online nodes with this set, and PingNode
	 * clears it for offline nodes.
	 */
	boolean dynamic_ping_tested = false;

	/* True once a ping has been sent to this node. */
	boolean ping_tested = false;

	/* The special group name for TWG. */
	private static final String TWG_GROUP_NAME = "$$TWG$$";

	/* Group tag for TWG group. */
	private static final int TWG_DOMAIN_TAG = 1;

	/* Groups assigned to every new node. */
	private static final int TWG_GROUP_LIST[] = { TWG_DOMAIN_TAG };

	/**
	 * Placeholder name for nodes known only by address; GetUpdates withholds such nodes,
	 * ProcessPingAck asks them for discovery, and UpdateNode renames only nodes still carrying it.
	 */
	static final String NO_SYS_NAME = "$$BLANK_NAME$$";
	public static final int SYSTEMNODE_NORMAL = 0;
	public static final int SYSTEMNODE_ABNORMAL = 1;
	private static final String MO_CLASSNAME = "com.syrerio.twg.engine.TWGNativeManagedObject";
	public static final int DEFAULT_PORT = 14247;
	/**
	 * Values written into the RemoteServiceAccessPoint resource that addNewResource builds.
	 */
	private static final String accessClass = "com.ibm.usmi.kernel.USMIKernel.ipcsap";
	private static final String accessType = "IPC";
	/**
	 * Discovery module attributes stored by saveModuleAttributes; addNewResource looks up the key
	 * ipc and builds default attributes when nothing was saved under it.
	 */
	private static Hashtable attributesHash = new Hashtable();
	private static final String[] resourceTypes = { "OperatingSystem" };
	private static final String[] componentTypes = { "com.ibm.usmi.systems.endpoint.SystemsManageableEndpointFactory" };
	/**
	 * Monitor guarding isPingActive, pingRetriesLeft, pingAddressEvent and the ping test flags
	 * across the ping methods, the retry event and the ack handlers.
	 */
	protected Object pingSemaphore = new Object();
	/**
	 * Feature-flag bit from ServiceNode.GetFeatureFlags that lets a boot ping ack from an unknown
	 * address trigger a discovery request.
	 */
	private static final int FEATURE_FLAGS_ADDUNKNOWNAGENTS = 64;

	/**
	 * Create a new node with the specified SystemNodeItemData.
	 * */
	public SystemNode(SystemNodeItemData snidn, int tag) throws TWGNetAddressException {
		// The record's protocol name and address are resolved through the transport and the
		// canonical address name is written back, so later lookups by address text match; net must
		// already be set by Initialize.
		snid = snidn;

		address = net.GetAddressFromProtocolName(snid.ProtocolName(), snid.ProtocolAddress());
		snid.SetProtocolAddress(address.getAddressName());

		// If another node already owns the address, construction stops here: the object comes back
		// without a tag, ping state or table entries, and no exception is raised.
		SystemNode node = SystemNode.FindByAddress(address);
		if (node != null)
			return;

		/*
		 * Have to assign tag now, so node can be added to tables during
		 * construction to prevent duplicate definitions for same address.
		 * Whenever a non-negative tag value is provided to the constructor,
		 * the tag will be used for the new node. Otherwise, a tag will be
		 * automatically assigned for the new node.
		 */

		snid.SetGroupIDs(TWG_GROUP_LIST);
		// A fresh node has lastPingEndTime 0, so its first PingAddressIfNeeded finds the interval
		// elapsed and pings at once with the full online retry budget.
		lastPingEndTime = 0;
		pingRetriesLeft = NUM_ONLINE_PING_RETRIES;
		isPingActive = false;
		// A per-node interval of 0 makes PingAddressIfNeeded fall back to defPingInterval.
		pingInterval = snidn.PresCheckInterval();
		dhProcessingInterval = DH_PROCESSING_INTERVAL;
		dhRetriesLeft = DH_RETRIES;
		SetTimestampCurrent();
		// The tag is taken only after the duplicate check, so skipped duplicates consume no tag
		// number; AddNodeToHashTables re-checks the address under the class lock and throws
		// TWGNetAddressException if a node appeared there in between.
		tag_num = AssignTag(tag);
		TWGRas.debug(4L, "SystemNode constructed " + tag_num);
		AddNodeToHashTables(this);
	}

	/**
	 * Create a new SystemNode with the specified SystemNodeItemData.
	 */
	public SystemNode(SystemNodeItemData snid_new) throws TWGNetAddressException {
		// A tag of -1 makes AssignTag hand out the next sequential number.
		this(snid_new, -1);
	}

	/**
	 * Updates node data and returns boolean true if data was changed.
	 */
	public boolean UpdateNode(SystemNodeItemData tmpSnid, boolean isPingAck) {
		// Each field of the incoming record is compared with the stored one and copied only when
		// it differs; the result tells callers whether to bump the timestamp so GetUpdates resends
		// the node.
		boolean changed = false;

		boolean isOnline = tmpSnid.IsOnline();

		// A change in online state clears status bit 2 and sets or clears bit 1 to match; when the
		// state is unchanged no status bit is touched here.
		if (snid.IsOnline() != isOnline) {
			snid.SetStatus(snid.Status() & ~2);
			if (isOnline) {
				snid.SetStatus(snid.Status() | 1);
			} else {
				snid.SetStatus(snid.Status() & ~1);
			}

			if (TWGRas.isTraceNETIPC)
				TWGRas.debugH(64L,
						"Node update: online status = " + (snid.Status() & 1));
			changed = true;
		}

		// Process key ready status change.
		boolean old_encrypt = snid.AreKeysReady();
		boolean new_encrypt = tmpSnid.AreKeysReady();

		// Key-ready state lives in status bit 4 and key-exchange state in bit 8; each is copied
		// only when the incoming record differs.
		if (old_encrypt != new_encrypt) {
			if (new_encrypt) {
				snid.SetStatus(snid.Status() | 4);
			} else {
				snid.SetStatus(snid.Status() & ~4);
			}

			if (TWGRas.isTraceNETIPC)
				TWGRas.debugH(64L, "Node update: key ready = "
						+ (snid.Status() & 4));
			changed = true;
		}

		boolean old_key_exchange = snid.KeysExchange();
		boolean new_key_exchange = tmpSnid.KeysExchange();

		if (old_key_exchange != new_key_exchange) {
			if (new_key_exchange) {
				snid.SetStatus(snid.Status() | 8);
			} else {
				snid.SetStatus(snid.Status() & ~8);
			}
			if (TWGRas.isTraceNETIPC)
				TWGRas.debugH(
						64L, "Node update: key exchange = "
								+ (snid.Status() & 8));
			changed = true;
		}

		int attribs = tmpSnid.Attribs();
		if (snid.Attribs() != attribs) {
			snid.SetAttribs(attribs);
			if (TWGRas.isTraceNETIPC)
				TWGRas.debugH(64L, "Node update: attribs");
			changed = true;
		}

		// A changed UID moves the node to its new key in nodeUids so FindByID keeps finding it.
		long uid = tmpSnid.UniqueID();
		long old_uid = snid.UniqueID();
		if (old_uid != uid) {
			snid.SetUniqueID(uid);
			nodeUids.RemoveObject(old_uid);
			nodeUids.InsertObject(uid, this);
			if (TWGRas.isTraceNETIPC)
				TWGRas.debugH(64L, "Node update: UID");
			changed = true;
		}

		byte[] uuid = tmpSnid.getUUID();
		long old_ruuid = GetReducedUUID();
		long ruuid = SystemNode.uuidtolong(uuid);
		// nodeUuids holds the node only while its UID is zero, as in AddNodeToHashTables: the old
		// reduced key is dropped only if the old UID was zero, and the new one is added only if
		// the new UID is zero and the UUID folds to non-zero.
		if (old_ruuid != ruuid) {
			if (old_uid == 0) {
				nodeUuids.RemoveObject(old_ruuid);
			}
			snid.setUUID(uuid);
			if (uid == 0 && ruuid != 0)
				nodeUuids.InsertObject(ruuid, this);
			if (TWGRas.isTraceNETIPC)
				TWGRas.debugH(64L, "Node update: UUID");
			changed = true;
		}

		int enc_id = tmpSnid.getEnclosureID();
		if (enc_id != snid.getEnclosureID()) {
			snid.setEnclosureID(enc_id);
			if (TWGRas.isTraceNETIPC)
				TWGRas.debugH(64L, "Node update: enclosure ID");
			changed = true;
		}

		int oem_id = tmpSnid.getOEMID();
		if (oem_id != snid.getOEMID()) {
			snid.setOEMID(oem_id);
			if (TWGRas.isTraceNETIPC)
				TWGRas.debugH(64L, "Node update: OEM ID");
			changed = true;
		}

		int tz = tmpSnid.getTimeZone();
		if (tz != snid.getTimeZone()) {
			snid.setTimeZone(tz);
			if (TWGRas.isTraceNETIPC)
				TWGRas.debugH(64L, "Node update: Timezone");
			changed = true;
		}

		int arch_type = tmpSnid.getArchType();
		if (arch_type != snid.getArchType()) {
			snid.setArchType(arch_type);
			if (TWGRas.isTraceNETIPC)
				TWGRas.debugH(64L, "Node update: Architecture Type");
			changed = true;
		}

		int enc_version = tmpSnid.getEncryptVersion();
		if (enc_version != snid.getEncryptVersion()) {
			snid.setEncryptVersion(enc_version);
			if (TWGRas.isTraceNETIPC)
				TWGRas.debugH(64L, "Node update: Encrypt Version");
			changed = true;
		}

		// Start time and MAC data are merged only from ping acks; a start time of 0 means the ack
		// carried none and leaves the stored value.
		if (isPingAck) {
			int start_time = tmpSnid.getStartTime();
			if (start_time != 0 && snid.getStartTime() != start_time) {
				snid.setStartTime(start_time);
				if (TWGRas.isTraceNETIPC)
					TWGRas.debugH(64L, "Node update: start time");
				changed = true;
			}

			// Need to check if mac_address is null....
			byte[] mac_addr = tmpSnid.MACAddress();
			// An all-zero MAC is stored as null, so ByteArraysMatch finds it equal to a node that
			// has no MAC yet; the loop reads six bytes, which ProcessPingAck supplies.
			boolean nullMacAddr = true;
			for (int i = 0; i < 6; i++) {
				if (mac_addr[i] != 0) {
					nullMacAddr = false;
				}
			}
			if (nullMacAddr) {
				mac_addr = null;
			}
			if (!ByteArraysMatch(snid.MACAddress(), mac_addr)) {
				snid.SetMACAddress(mac_addr);
				if (TWGRas.isTraceNETIPC)
					TWGRas.debugH(64L, "Node update: MAC address");
				changed = true;
			}

			int num_mac_addresses = tmpSnid.getNumMacAddresses();
			int old_num_mac_addresses = snid.getNumMacAddresses();

			byte[][] mac_addresses = tmpSnid.getMacAddresses();
			// A different count replaces both the count and the whole list.
			if (num_mac_addresses != old_num_mac_addresses) {
				snid.setNumMacAddresses(num_mac_addresses);
				snid.setMacAddresses(mac_addresses, num_mac_addresses);
				if (TWGRas.isTraceNETIPC)
					TWGRas.debug(64L, "Node update: Number of mac addresses"
							+ " and mac addresses");
				changed = true;
			}

			// With equal non-zero counts, every new address must appear somewhere in the old list;
			// order is ignored, so old [A, B] and new [B, A] count as unchanged while [A, C]
			// triggers a replacement. The outer loop stops at the first address without a match.
			if (num_mac_addresses > 0 && num_mac_addresses == old_num_mac_addresses) {
				byte[][] old_mac_addresses = snid.getMacAddresses();
				boolean match = true;
				for (int i = 0; i < num_mac_addresses && match; i++) {
					match = false;
					for (int j = 0; j < old_num_mac_addresses; j++) {
						if (ByteArraysMatch(mac_addresses[i], old_mac_addresses[j])) {
							match = true;
						}
					}
				}

				/* Mac Addresses not matching */
				if (!match) {
					snid.setMacAddresses(mac_addresses, num_mac_addresses);
					changed = true;
				}
			}

		} else {
			/* Set name for unnamed nodes only */
			if (snid.Name().equals(SystemNode.NO_SYS_NAME) && tmpSnid.Name() != null && tmpSnid.Name().length() > 0) {
				snid.SetName(tmpSnid.Name());
				changed = true;
			}
		}

		return changed;
	}

	/* Sets the last ping end time to 0. */
	private void ImmediateTimeout() {
		// Zeroing the end time makes currentTime - lastPingEndTime exceed any interval, so the
		// next PingAddressIfNeeded pings the node.
		lastPingEndTime = 0;
	}

	/**
	 * Queued by PingNode; running it stamps lastDynamicPingTime, so the periodic broadcast in
	 * ProcessPings restarts its interval from now, then broadcasts.
	 */
	static class PingByUIDEvent implements QueueElement {

		public void process(int qtype) {
			final long currentTime = System.currentTimeMillis();
			SystemNode.lastDynamicPingTime = currentTime;
			ProcessDynamicPings(currentTime);
			// Cleared only after the broadcast, so PingNode calls made while it runs do not queue
			// a second event.
			enqueuePingUid = false;
			TWGRas.debug(64L, "PingByUIDEvent.process.enqueuePingUid="+enqueuePingUid);
		}
	}

	/* This method is called to ping this node by the MO that represents it. */
	public void PingNode() {
		// An active ping cycle is left to finish; otherwise an offline node with a UID or reduced
		// UUID also gets a ping-by-UID broadcast 15 seconds later, whose ack lets
		// ProcessDynamicAddress relocate a node answering from another address.
		synchronized (pingSemaphore) {
			if( isPingActive ){
				return;
			}
			long ping_id = GetPingID();
			if (ping_id != 0 && !snid.IsOnline()) {
				dynamic_ping_tested = false;

				TWGRas.debugH(64L, "pingNode for " + snid.ProtocolAddress() + ".enqueue event." + ".enqueuePingUid="+enqueuePingUid);
				if (!enqueuePingUid) {
					enqueuePingUid = true;
					pingUidTimer = new PingByUIDEvent();
					queueTimer.enqueue(pingUidTimer, DYNAMIC_PING_PROCESSING_INTERVAL/2, false);
					TWGRas.debug(64L, "pingNode.enqueue event.");
				}
			}
		}
		// PingAddress runs outside the monitor and takes it itself to claim the active flag.
		PingAddress();
	}

	/*
	 * Resets the ping timeout of all nodes and pings up to the maximum number
	 * of nodes per interval.
	 */
	protected static void PingNodesImmediately() {
		// Continues the shared cursor, or starts a new one when none is left. Unlike ProcessPings
		// the loop walks every remaining node: each gets its timeout reset, but only the first
		// maxPingsPerInterval are pinged now, and the rest are pinged by later ProcessPings rounds
		// because their interval has expired.
		if (pingNodesEnum == null || !pingNodesEnum.hasMoreElements()) {
			pingNodesEnum = nodeTags.GetObjects();
		}

		int pingsSent = 0;
		while (pingNodesEnum.hasMoreElements()) {
			SystemNode sn = (SystemNode) pingNodesEnum.nextElement();
			sn.ImmediateTimeout();
			if (pingsSent < maxPingsPerInterval) {
				sn.PingNode();
				TWGRas.debug(64L, "PingNodesImmediately() to " + sn.Address().getAddressName());
				pingsSent++;
			}
		}
	}

	/* Pings node if the node ping interval has expired. */
	public boolean PingAddressIfNeeded(long currentTime) {
		// A node interval of 0 borrows defPingInterval. Example: interval 0, default 600000, last
		// ping ended 400000 ms ago gives false; 700000 ms ago sends a ping.
		long pi = pingInterval;
		if (pi == 0)
			pi = defPingInterval;

		if ((currentTime - lastPingEndTime) < pi)
			return false;

		return PingAddress();
	}

	/* Forces immediate ping to this node. */
	public boolean PingAddress() {
		// Claims the ping cycle under the monitor; a cycle already in progress counts as success,
		// so ProcessPings counts it against its per-event cap.
		synchronized (pingSemaphore) {
			if (isPingActive)
				return true;
			isPingActive = true;
		}
		return PingAddressIfActive();
	}

	/**
	 * Runs one step of the ping cycle, first from PingAddress and then from each PingAddressEvent.
	 * A node pinged before that still has no known state is forced offline here, and the timestamp
	 * bump lets GetUpdates report it.
	 */
	protected boolean PingAddressIfActive() {
		synchronized (pingSemaphore) {
			// A node still in unknown state after a ping was sent is marked offline.
			if (ping_tested && !snid.IsKnownState()){
				snid.SetStatus(snid.Status() & ~2);
				snid.SetStatus(snid.Status() & ~1);
				if (TWGRas.isTraceNETIPC)
					TWGRas
							.debugH(64L, "Node status change from unknown to offline: " + address);
				UpdateTimestamp();
			}
		}
		// The isPingActive check catches an ack that arrived while the retry event waited: ack
		// handling clears the flag, and the cycle then ends without sending.
		if (pingRetriesLeft > 0) {
			TWGRas.debug(64L, "SystemNode.PingAddress.3. to " + snid.Name() + ".pingRetriesLeft="
					+ pingRetriesLeft+".isPingActive"+isPingActive);
			if (!this.isPingActive)
				return true;
			ping_tested = true;
			TWGRas.debug(64L, "SystemNode.PingAddress. to " + snid.Name() + ".pingRetriesLeft="
					+ pingRetriesLeft);
			TWGDatagram.SendPing(address);

			synchronized (pingSemaphore) {
				if (pingAddressEvent == null)
					pingAddressEvent = new PingAddressEvent(this);
				if (!pingAddressEvent.pending) {
					// The delay grows with each retry: 3 left gives 30000 * 1 = 30 s, then 60 s,
					// then 90 s, so without an ack an online node is declared offline about 180 s
					// after the first ping.
					int pingDelay = PING_RETRY_DELAY * (NUM_ONLINE_PING_RETRIES + 1 - pingRetriesLeft);
					TWGRas.debug(64L, "SystemNode.PingAddress.Schedule another ping for "
							+ pingDelay);
					pingAddressEvent.pending = true;
					queueTimer.enqueue(pingAddressEvent, pingDelay, false);
				}
				pingRetriesLeft--;
			}
			return true;
		} else {

			// Retries exhausted: the end time restarts the node's interval, the counter drops to
			// the offline budget of one, and only a node still marked online changes state and
			// bumps the timestamp.
			synchronized (pingSemaphore) {
				if (!isPingActive)
					return false;
				TWGRas.debug(64L, "SystemNode.PingAddress.Ping retries exhausted ");
				lastPingEndTime = System.currentTimeMillis();
				pingRetriesLeft = NUM_OFFLINE_PING_RETRIES;
				if (snid.IsOnline()) {
					snid.SetStatus(snid.Status() & ~2);
					snid.SetStatus(snid.Status() & ~1);
					if (TWGRas.isTraceNETIPC)
						TWGRas.debugH(64L, "Node status change from online to offline: " + address);
					UpdateTimestamp();
				} else {
					TWGRas.debug(64L, "SystemNode.PingAddress().Node status is offline.");
				}
			}
			TWGRas.debug(64L, "SystemNode.PingAddress().Node status is offline.");
			// When a managed object with the node's UID exists, this call also clears
			// isPingActive, which is what lets a later PingAddress start a new cycle.
			this.setOverallOperationalStatusForFailedQuery(8);

		}

		return false;
	}

	private void setOverallOperationalStatusForFailedQuery(int status) {

		// The managed object is looked up by the node's UID; with none found nothing is reported.
		// The call passes isAck false and snidChangesDetected true, with no property lists of its
		// own.
		TWGNativeManagedObject mep = TWGNativeManagedObject.FindByUniqueID(snid.UniqueID());
		if (mep != null) {
			TWGRas.debug(64L, "***SystemNode.setOverallOperationalStatus.find systemMep for " + snid.Name());
			this.setOverallOperationalStatus(status, mep, SystemNode.DEFAULT_PORT, null, false,false,true);
		}
	}

	private void setOverallOperationalStatus(int status, TWGNativeManagedObject mep, int port,
			ArrayList<PropertyHintList> propertyLists, boolean isAck, boolean isOfflineAsyncEvent, boolean snidChangesDetected) {

		// Ends a ping cycle by pushing the result to the managed object. A non-ack call is dropped
		// when no cycle is active; otherwise the active flag is cleared before anything else.
		ResourceCollectionStatus rcStatus=new ResourceCollectionStatus();
		ServiceAccessPointStatus sapStatus;
		ArrayList<ServiceAccessPointStatus> results = new ArrayList<ServiceAccessPointStatus>();

		synchronized (pingSemaphore) {
			if (!isAck && !isPingActive) {
				return;
			} else
				isPingActive = false;
		}
		if (propertyLists == null) {
			propertyLists = new ArrayList<PropertyHintList>();
		}
		String protocolName = snid.ProtocolName();
		String protocolAddress = snid.ProtocolAddress();
		String accessInfo = null;
		if (protocolName != null && protocolAddress != null) {
			accessInfo = "ipc://" + protocolName + "::" + protocolAddress + "::" + port;
			Iterator iterator = propertyLists.iterator();
			PropertyHintList propertyList;
			while (iterator.hasNext()) {
				propertyList = (PropertyHintList) iterator.next();
				propertyList.setAttributeValue("SAPAccessInfo", accessInfo);
			}
		}

		// Offline acks only update the access point's communication state asynchronously and skip
		// the query update below.
		if (isOfflineAsyncEvent) { // Asynchronous offline event from system
			mep.updateSAPCommunicationStateAsync(accessInfo, 3);
			return;
		}

		rcStatus.setOverallStatus(status);
		sapStatus = new ServiceAccessPointStatus(accessInfo, rcStatus);
		results.add(sapStatus);
		TWGRas.debug(64L, "SystemNode.setOverallOperationalStatus.Setting opStatus for "
				+ snid.Name());
		boolean isUpdateQuery = mep.isUpdateQuery();
		// Only an update query with status 5, the value ProcessPingAck passes, gets the CIM flag
		// attributes added.
		if (isUpdateQuery && status == 5) {
			updateCimRelatedProperties(propertyLists);
		}

		// When no update query is running and the record did not change, each list is replaced by
		// a fresh query list carrying just the UniqueID, the access info and IsBrokenIPAddress set
		// to true; otherwise the full lists are passed on.
		if (!isUpdateQuery && !snidChangesDetected) {
			TWGRas.debug(64L, "SystemNode.setOverallOperationalStatus.Changes not detected for "
					+ snid.ProtocolAddress());
			String uid;
			PropertyHintList emptyPropertyList;
			ArrayList<PropertyHintList> emptyPropertyLists = new ArrayList<PropertyHintList>(propertyLists.size());
			Iterator iterator = propertyLists.iterator();
			PropertyHintList propertyList;
			while (iterator.hasNext()) {
				propertyList = (PropertyHintList) iterator.next();
				uid = (String) propertyList.getAttributeValue("UniqueID");
				emptyPropertyList = mep.getPropertyHintListForQuery();
				emptyPropertyList.setAttributeValue("UniqueID", uid);
				emptyPropertyList.setAttributeValue("SAPAccessInfo", accessInfo);
				emptyPropertyList.setAttributeValue("IsBrokenIPAddress", true);
				emptyPropertyLists.add(emptyPropertyList);
			}
			mep.updateAfterQuery(emptyPropertyLists, results, rcStatus.getOverallStatus());
		} else {
			TWGRas.debug(64L, "SystemNode.setOverallOperationalStatus.Changes detected for "
					+ snid.ProtocolAddress());
			mep.updateAfterQuery(propertyLists, results, rcStatus.getOverallStatus());
		}
	}

	/**
	 * For each non-null list whose CREATE_CIM_SUBSCRIPTIONS or CREATE_CIM_CAPABLITIES attribute is
	 * exactly FALSE, the matching CREATED_ attribute is added with value FALSE; a missing or TRUE
	 * value adds nothing.
	 */
	private void updateCimRelatedProperties(ArrayList<PropertyHintList> propertyLists) {
		Iterator iterator = propertyLists.iterator();
		PropertyHintList propertyList;
		while (iterator.hasNext()) {
			propertyList = (PropertyHintList) iterator.next();
			if (propertyList == null)
				continue;
			Boolean is_create_cimsubs = (Boolean) propertyList.getAttributeValue("CREATE_CIM_SUBSCRIPTIONS");
			if (is_create_cimsubs != null && is_create_cimsubs.equals(Boolean.FALSE)) {
				propertyList.addAttribute("CREATED_CIM_SUBSCRIPTIONS", new PropertyHintList.AttributeHint(15,
						Boolean.FALSE, null));
			}
			Boolean is_create_cimcaps = (Boolean) propertyList.getAttributeValue("CREATE_CIM_CAPABLITIES");
			if (is_create_cimcaps != null && is_create_cimcaps.equals(Boolean.FALSE)) {
				propertyList.addAttribute("CREATED_CIM_CAPABLITIES", new PropertyHintList.AttributeHint(15, Boolean.FALSE,
						null));
			}
		}
	}

	/**
	 * Return TWGNetAddress address.
	 */
	public TWGNetAddress Address() {
		return address;
	}

	/**
	 * Return the current timestamp value.
	 */
	public int Timestamp() {
		return timestamp;
	}

	/**
	 * Updates timestamp for node.
	 */
	public void UpdateTimestamp() {
		// Every timestamp bump may release parked GetUpdates requests, so the node's change goes
		// out without waiting for the next request.
		timestamp = SystemNode.UpdateGlobalTimestamp();
		ProcessPostponedUpdateReplies();
	}

	/*Updates the number of configuration changes made on the system */
	public void UpdateChangeConfigCount() {
		snid.UpdateChangeConfigCount();
	}

	/**
	 * Set the timestamp to equal the global timestamp.
	 */
	public void SetTimestampCurrent() {
		// Takes the current global value without incrementing it, so the node is sent only to
		// callers whose timestamp is older than now.
		timestamp = SystemNode.GlobalTimestamp();
	}

	/**
	 * The UID when set, otherwise the reduced UUID; 0 means the node has neither and cannot be
	 * pinged by ID.
	 */
	public long GetPingID() {
		long id = snid.UniqueID();
		if (id != 0)
			return id;
		return GetReducedUUID();
	}

	public long GetReducedUUID() {
		return SystemNode.uuidtolong(snid.getUUID());
	}

	/**
	 * Folds a 16-byte UUID into 8 bytes by XORing each adjacent pair, then reads them with
	 * IntelByteBuffer.ReadLong64. Example: bytes 0x12 and 0x34 give 0x26 in the first folded byte.
	 * A UUID whose paired bytes are equal folds to 0, which the tables treat as no UUID.
	 */
	public static long uuidtolong(byte[] uuid) {
		byte[] buf = new byte[8];
		for (int i = 0; i < 8; ++i)
			buf[i] = (byte) (uuid[2 * i] ^ uuid[2 * i + 1]);
		return IntelByteBuffer.ReadLong64(buf, 0);
	}

	/**
	 * Assigns a tag number and returns it. If a non-negative tag value is
	 * passed in, it is used for the requested node. Otherwise, a new node tag
	 * number is automatically assigned.
	 */
	public synchronized static int AssignTag(int tag) {
		// Explicit tags push next_tag past themselves. Example: with next_tag 5, a tag of -1
		// returns 5 and leaves 6; a tag of 10 returns 10 and leaves 11; a tag of 3 returns 3 and
		// leaves next_tag unchanged.
		int new_tag = 0;

		if (tag < 0) {
			/* Automatically assign next sequential tag number. */
			new_tag = next_tag++;
		} else {
			if (tag >= next_tag)
				next_tag = tag + 1;
			new_tag = tag;
		}

		return new_tag;
	}

	/**
	 * Sets the TWGNetAddress address for this node.
	 */
	public void SetAddress(TWGNetAddress newaddr) {
		// Adds the new address key but leaves any older key in nodeAddresses;
		// ProcessDynamicAddress calls SetUnknownAddress first to drop it.
		address = newaddr;
		snid.SetProtocolAddress(newaddr.getAddressName());
		snid.SetProtocolName(newaddr.getProtocolName());
		nodeAddresses.put(address.toString(), this);
		UpdateTimestamp();
	}

	/**
	 * Sets the TWGNetAddress address for this node to nothing.
	 */
	public void SetUnknownAddress() {
		// Drops the address key and replaces the record's address with $UID: plus the hex UID (UID
		// 0x1a2b gives $UID:1a2b); the status becomes exactly 2, clearing every other bit, while
		// the address field keeps the old TWGNetAddress.
		nodeAddresses.remove(address.toString());
		snid.SetProtocolAddress("$UID:" + Long.toHexString(snid.UniqueID()));
		snid.SetStatus(2);
		UpdateTimestamp();
	}

	Lock getChangeSNIDLock() {
		return snidLock;
	}

	Lock getSendSNIDLock() {
		return snidLock;
	}

	/**
	 * Changes this node.
	 */
	public void ChangeNode(SystemNodeItemData newSnid) {
		// Only the presence-check interval is taken from the new record, and a change also becomes
		// the node's ping interval; the node is pinged either way.
		int new_interval = newSnid.PresCheckInterval();
		if (new_interval != snid.PresCheckInterval()) {
			snid.SetPresCheckInterval(new_interval);
			pingInterval = new_interval;
		}

		PingNode();
	}

	/* Returns true if both arrays are null or have equal contents. */
	public static boolean ByteArraysMatch(byte[] b1, byte[] b2) {
		// null matches only null; otherwise the lengths and every byte must agree.
		if (b2 == null) {
			if (b1 != null)
				return false;
			return true;
		}

		if (b1 == null && b2 != null)
			return false;

		if (b1.length != b2.length)
			return false;
		for (int i = 0; i < b1.length; ++i) {
			if (b1[i] != b2[i])
				return false;
		}
		return true;
	}

	/**
	 * Initializes the SystemNode static interface.
	 */
	public static void Initialize(TWGIPCTransport xport) {
		// Creates the domain record with a 600000 ms presence interval; the default ping interval
		// and the dynamic round interval both take that value, replacing the 30000 ms constant.
		twg_dnid = new DomainNodeItemData();
		twg_dnid.SetName(TWG_GROUP_NAME);
		twg_dnid.SetDefPresenceCheckInterval(600000);
		net = xport;
		pingProcessingInterval = PING_PROCESSING_INTERVAL;
		defPingInterval = twg_dnid.DefPresenceCheckInterval();
		dynamicPingProcessingInterval = defPingInterval;
	}

	/**
	 * Change TWG domain with data received from engine.
	 */
	public static void ChangeDomain(Command cmd) {
		// Parm 0 carries the domain record and parm 1 its tag as a LONG; only tag 1 is accepted
		// with return code 1, and any other tag leaves all state unchanged with return code 0.
		// Accepting stamps twg_domain_timestamp so GetUpdates sends the domain record.
		DomainNodeItemData dnid = new DomainNodeItemData(cmd.InputParm(0), 0, true);
		int domainTag = IntelByteBuffer.ReadLONG(cmd.InputParm(1), 0);

		if (domainTag == TWG_DOMAIN_TAG) {
			twg_dnid = dnid;
			defPingInterval = twg_dnid.DefPresenceCheckInterval();
			dynamicPingProcessingInterval = defPingInterval;
			twg_domain_timestamp = UpdateGlobalTimestamp();
			cmd.SetReturnCode(1);
			/*
			 * Process any updates postponed while TWG domain was being
			 * restored by engine.
			 */
			ProcessPostponedUpdateReplies();
		} else
			cmd.SetReturnCode(0);
	}

	/*
	 * Starts periodic ping processing on the queue timer.
	 */
	public static void StartPingProcessing() {
		// Guarded so repeated calls start only one PingEvent chain; the first event runs
		// immediately and then reschedules itself.
		if (!pinging_started) {
			pinging_started = true;
			pingTimer = new PingEvent();
			queueTimer.enqueue(pingTimer, 0, false);
		}
	}

	/**
	 * Debug dump of the keys and counts of the four node tables at trace level 4.
	 */
	private static void printNodeAddresses() {
		Set addresses = nodeAddresses.keySet();
		if (addresses == null || addresses.size() == 0) {
			TWGRas.debug(4L, "SystemNode.printNodeAddresses.Addr count 0");
		} else {
			TWGRas.debug(4L, "SystemNode.printNodeAddresses.Addr count " + addresses.size());
			Iterator it = addresses.iterator();
			while (it.hasNext()) {
				String addr = (String) it.next();
				TWGRas.debug(4L, "SystemNode.printNodeAddresses.Addr " + addr);
				SystemNode mynode = (SystemNode) nodeAddresses.get(addr);
				if (mynode == null) {
					TWGRas.debug(4L, "SystemNode.printNodeAddresses.Node is null");
				} else {
					TWGRas.debug(4L, "SystemNode.printNodeAddresses.Node is not null");
				}
			}
		}
		TWGRas.debug(4L, "SystemNode.printNodeAddresses.Tag count " + nodeTags.Count());
		Enumeration tags = nodeTags.GetKeys();
		while (tags.hasMoreElements()) {
			Integer tag = (Integer) (tags.nextElement());
			TWGRas.debug(4L, "SystemNode.printNodeAddresses.Tag " + tag);
		}
		TWGRas.debug(4L, "SystemNode.printNodeAddresses.Uid count " + nodeUids.Count());
		Enumeration uids = nodeUids.GetKeys();
		while (uids.hasMoreElements()) {
			Long uid = (Long) (uids.nextElement());
			TWGRas.debug(4L, "SystemNode.printNodeAddresses.Uid " + uid);
		}
		TWGRas.debug(4L, "SystemNode.printNodeAddresses.UUID count " + nodeUuids.Count());
		Enumeration uuids = nodeUuids.GetKeys();
		while (uuids.hasMoreElements()) {
			Long uuid = (Long) (uuids.nextElement());
			TWGRas.debug(4L, "SystemNode.printNodeAddresses.Uuid " + uuid);
		}
	}

	/**
	 * Adds node to global node list.
	 */
	public static synchronized void AddNodeToHashTables(SystemNode sn) throws TWGNetAddressException {
		// Synchronized on the class so the address check and the inserts act as one step; the node
		// goes into nodeUids when its UID is set, else into nodeUuids when its UUID folds to
		// non-zero, else into neither ID table.
		SystemNode node = SystemNode.FindByAddress(sn.Address());
		if (node != null) {
			throw new TWGNetAddressException("Node at address " + sn.Address() + " already defined");
		}
		nodeTags.InsertObject(sn.tag_num, sn);
		nodeAddresses.put(sn.Address().toString(), sn);
		if (sn.snid.UniqueID() != 0) {
			nodeUids.InsertObject(sn.snid.UniqueID(), sn);
		} else if (SystemNode.uuidtolong(sn.snid.getUUID()) != 0) {
			nodeUuids.InsertObject(sn.GetReducedUUID(), sn);
		}

		if (TWGRas.isTraceNETIPC)
			TWGRas.debug(64L, "Added node " + sn.snid.Name() + " at address " + sn.Address());
	}

	/**
	 * Removes the specified node and its associated data, and returns the
	 * removed node, or null if it was not defined.
	 */
	public static synchronized SystemNode RemoveNodeByTag(int tag) {
		// The ID tables are cleared by the node's current keys; stamping delete_timestamp makes
		// GetUpdates send the full tag list, and parked requests are answered at once.
		SystemNode sn = (SystemNode) nodeTags.RemoveObject(tag);

		if (sn != null) {
			nodeAddresses.remove(sn.Address().toString());
			nodeUids.RemoveObject(sn.snid.UniqueID());
			nodeUuids.RemoveObject(sn.GetReducedUUID());
			delete_timestamp = UpdateGlobalTimestamp();
			ProcessPostponedUpdateReplies();
		}
		return sn;
	}

	/**
	 * Return node with specified tag number, or null if not defined.
	 */
	public static SystemNode FindByTag(int tag) {
		return (SystemNode) nodeTags.FindObject(tag);
	}

	/**
	 * Return node with specified UID, or null if not defined.
	 */
	public static SystemNode FindByID(long uid, byte[] uuid) {
		// UID lookup first; the reduced UUID is tried only when no node has the UID and a UUID was
		// given.
		SystemNode sn = (SystemNode) nodeUids.FindObject(uid);
		if (sn == null && uuid != null) {
			sn = (SystemNode) nodeUuids.FindObject(SystemNode.uuidtolong(uuid));
		}
		return sn;
	}

	/**
	 * Return node with specified IPC address, or null if not defined.
	 */
	public static SystemNode FindByAddress(TWGNetAddress addr) {
		SystemNode sn;
		sn = (SystemNode) nodeAddresses.get(addr.toString());
		return sn;
	}

	/**
	 * Return node with specified IPC address, or null if not defined.
	 */
	public static SystemNode FindByAddress(String fqAddr) {
		// Strips a trailing ::port when the string has two separators and uses the rest as the
		// nodeAddresses key, whose entries come from TWGNetAddress.toString(); a string without ::
		// or starting with it returns null.
		SystemNode sn = null;
		if (fqAddr != null && nodeAddresses != null) {
			// Check format of the address.
			// IPV4::203.0.113.9::2344 or IPV4::203.0.113.9
			int firstIndex = fqAddr.indexOf("::");
			if (firstIndex > 0) {
				int lastIndex = fqAddr.lastIndexOf("::");
				String lookupAddr = null;
				// Indicates what's appended is the ::port.
				if( firstIndex != lastIndex ) {
					// IPV4::203.0.113.9::2344.
					lookupAddr = fqAddr.substring(0, fqAddr.lastIndexOf("::"));
				} else {
					// IPV4::203.0.113.9.
					lookupAddr = fqAddr;
				}
				sn = (SystemNode) nodeAddresses.get(lookupAddr);
			}
		}
		return sn;
	}

	/**
	 * Returns 0 when no node matches the address string.
	 */
	public static long GetUIDByAddress(String fqAddr) {
		long uid = 0;
		SystemNode sn = FindByAddress(fqAddr);
		if (sn != null) {
			uid = sn.snid.UniqueID();
		}
		return uid;
	}

	/**
	 * Returns global delete timestamp.
	 */
	public static int DeleteTimestamp() {
		return delete_timestamp;
	}

	/**
	 * Update and return global timestamp value.
	 */
	public static int UpdateGlobalTimestamp() {
		// incrementAndGet gives each caller a distinct value; consumers compare timestamps by
		// subtraction, as in a - b > 0, so order survives int wrap-around while the two values are
		// less than 2^31 apart.
		return global_timestamp.incrementAndGet();
	}

	/**
	 * Return global timestamp value.
	 */
	public static int GlobalTimestamp() {
		return global_timestamp.get();
	}

	/**
	 * Return list of all defined system tags.
	 */
	public static int[] GetAllTags() {
		return nodeTags.GetAllKeys();
	}

	/**
	 * Process a license check datagram.
	 */
	public static void ProcessLicenseCheck(byte[] b, int len, TWGNetAddress addr) {
		// Records a conflict for each key hash the sender lists that is also in the local key
		// list; messages carrying the local UID are ignored, and a failure to read the local UID
		// drops the datagram.
		long local_uid = 0;

		try {
			local_uid = IntelByteBuffer.ReadLong64(ServiceNode.LocalUniqueID(), 0);
		} catch (ServiceNodeException e) {
			TWGRas.error(64L, "Error retrieving local UID");
			return;
		}

		// 11 bytes cover the fixed header read next: one skipped byte, the flags byte, the 8-byte
		// UID and the key count; the name and hashes after it are read without further length
		// checks.
		if (len < 11)
			return;

		IntelByteBuffer buf = new IntelByteBuffer(b);
		buf.SetOffset(1);
		short flags = buf.ReadUCHAR();
		long uid = buf.ReadLong64();

		// Don't process any messages from ourself.
		if (uid == local_uid)
			return;

		int numKeys = buf.ReadUCHAR();
		String systemName = buf.ReadCompUnicode();
		boolean had_conflict = false;

		for (int i = 0; i < numKeys; ++i) {
			long keyhash = buf.ReadLong64();

			if (licenseKeyHashCodes.containsValue(keyhash)) {
				addUpdateLicenseConflict(keyhash, uid, systemName, addr);
				had_conflict = true;
			}
		}

		/* Reply if requested that we had conflict. */
		if (had_conflict) {
			// Flags bit 0x01 asks for a reply, sent only when a conflict was found and carrying
			// the local hashes with the boolean set to true; parked update requests are then
			// processed so the engine learns of the conflict.
			if ((flags & 0x01) > 0) {
				try {
					TWGDatagram.SendLicenseCheck(addr, true, licenseKeyHashCodes.AccessValues());
				} catch (java.io.IOException e) {
					TWGRas.debug(64L, "Error sending license check datagram.");
				}
			}
			ProcessPostponedUpdateReplies();
		}
	}

	/**
	 * Updates the node license key list.
	 */
	static void UpdateLicenseKeyList(Command cmd) {
		// Replaces the whole hash set: each parm of at least 8 bytes adds one hash, and parms of
		// at least 12 bytes also pass bytes 8 to 11 on. The broadcast follows whenever any parm
		// arrived, even if none added a hash.
		licenseKeyHashCodes.reset();

		int cnt = cmd.NumInputParms();
		for (int i = 0; i < cnt; ++i) {
			byte[] inp = cmd.InputParm(i);
			if (inp.length >= 8) {
				licenseKeyHashCodes.InsertValue(IntelByteBuffer.ReadLong64(inp, 0));
			}

			/* Bytes 8 to 11 carry the product ID and version info. */
			if (inp.length >= 12) {
				TWGSvcMgrServiceNode.setProductIDVersionInfo(inp[8], inp[9], inp[10], inp[11]);
			}
		}

		if (cnt > 0) {
			try {
				net.BroadcastLicenseCheck(licenseKeyHashCodes.AccessValues());
			} catch (TWGIPCTransportException e) {
				TWGRas.error(64L, "Error broadcasting license check", e);
			}
		}
	}

	/**
	 * Add a new license conflict, or update time of last report.
	 */
	private static void addUpdateLicenseConflict(long keyhash, long uid, String systemName, TWGNetAddress addr) {
		// Conflicts are keyed by the text keyhash:uid, such as 42:7, so one sender reporting one
		// key is kept once and a repeat refreshes its report time, address and name. Each call
		// sets lastLicenseConflict to a new global timestamp so GetUpdates sends the conflict
		// record.
		synchronized (licenseConflicts) {
			String hashcode = new String(keyhash + ":" + uid);
			LicenseConflict conflict = (LicenseConflict) licenseConflicts.get(hashcode);
			if (conflict != null) {
				conflict.lastReported = System.currentTimeMillis();
				conflict.address = addr;
				conflict.systemName = systemName;
			} else {
				licenseConflicts.put(hashcode, new LicenseConflict(keyhash, uid, systemName, addr));
			}

			lastLicenseConflict = UpdateGlobalTimestamp();
		}
	}

	/**
	 * Get license conflict byte[] array.
	 */
	private static byte[] getLicenseConflictRecord() {
		// Builds one output parm: the record type code, a 4-byte count, then each conflict's
		// record from writeRecord; the whole table is sent every time, not only new entries.
		ByteArrayOutputStr outstr = new ByteArrayOutputStr();

		synchronized (licenseConflicts) {
			outstr.write(UPDATE_REC_LICENSE_CONFLICTS);

			byte[] buf = new byte[4];
			IntelByteBuffer.WriteULONG(buf, licenseConflicts.size(), 0);
			outstr.write(buf, 0, 4);

			java.util.Enumeration enumeration = licenseConflicts.elements();
			while (enumeration.hasMoreElements()) {
				LicenseConflict conflict = (LicenseConflict) enumeration.nextElement();
				conflict.writeRecord(outstr);
			}
		}

		return outstr.toByteArray();
	}

	/**
	 * Record that holds license conflict information.
	 */
	static class LicenseConflict {
		/**
		 * Starts at construction time and is refreshed by addUpdateLicenseConflict on each repeat
		 * report.
		 */
		long lastReported = System.currentTimeMillis();
		String systemName;
		long keyhash;
		long uid;
		TWGNetAddress address;

		LicenseConflict(long keyhash, long uid, String systemName, TWGNetAddress address) {
			this.keyhash = keyhash;
			this.uid = uid;
			this.systemName = systemName;
			this.address = address;
		}

		void writeRecord(ByteArrayOutputStr outstr) {
			String proto = address.getProtocolName();
			String addr = address.getAddressName();

			// The 40-byte header holds a 4-byte length, the UID, key hash and report time at 8
			// bytes each, then three 4-byte offsets to the encoded strings. Example: name 10,
			// protocol 6 and address 14 encoded bytes give reclen 70 with offsets 40, 50 and 56.
			int len_name = CompUnicodeString.GetEncodedLength(systemName);
			int len_proto = CompUnicodeString.GetEncodedLength(proto);
			int len_addr = CompUnicodeString.GetEncodedLength(addr);
			int reclen = 8 * 5 + len_name + len_addr + len_proto;

			IntelByteBuffer buf = new IntelByteBuffer(reclen);
			buf.WriteULONG(reclen);
			buf.WriteLong64(uid);
			buf.WriteLong64(keyhash);
			buf.WriteLong64(lastReported);
			buf.WriteULONG(8 * 5);
			buf.WriteULONG(8 * 5 + len_name);
			buf.WriteULONG(8 * 5 + len_name + len_proto);
			buf.WriteCompUnicode(systemName);
			buf.WriteCompUnicode(proto);
			buf.WriteCompUnicode(addr);
			outstr.write(buf.GetBuffer(), 0, reclen);
		}
	}

	/**
	 * Process a configuration change.
	 */
	public static void ProcessConfigChange(byte[] b, int len, TWGNetAddress address) {
		// The datagram content is not read; a known sender has its config change count and
		// timestamp bumped, and unknown senders are ignored.
		SystemNode sn = SystemNode.FindByAddress(address);
		if (sn != null) {
			sn.UpdateChangeConfigCount();
			sn.UpdateTimestamp();
		}
	}

	/**
	 * Process a ping acknowledgement.
	 */
	public static void ProcessPingAck(byte[] b, int length, TWGNetAddress addr) {

		// Parses a ping ack into a temporary record, hands transfer IDs from 32768 up to the net
		// manager, and otherwise matches the ack to a node, updates key state, merges the record
		// and reports the result to the managed object.
		TWGRas.entry(64L, "ProcessPingAck entry from " + addr.getAddressName());
		IntelByteBuffer buf = new IntelByteBuffer(b);

		// Fixed layout: transfer ID at offset 1, nine bytes skipped from offset 3, then attribs at
		// 12, the default MAC at 16, UID at 22, time zone at 30 and start time at 31, ending at
		// 35; everything after that is optional.
		int xfer_id = buf.ReadUSHORT(1);
		buf.SetOffset(3);
		buf.ReadCHARArray(9);
		int attribs = buf.ReadLONG();
		byte[] mac_addr = buf.ReadCHARArray(6);

		long uid = buf.ReadLong64();

		byte timezone = buf.ReadCHAR();
		int start_time = buf.ReadLONG();
		// Defaults apply when a shorter ack omits the field; enc_id falls back to 2.
		byte enc_id = 2;
		byte oem_id = 0;
		byte arch_type = 0;

		byte[] uuid = NULL_UUID;
		byte num_mac_addresses = 0;
		int enc_version = 0;
		int pingtype = 0;

		SystemNodeItemData snid = new SystemNodeItemData();

		// The UUID is read only when all 16 bytes are present; each later field needs just one
		// byte left before the end, and pingtype keeps only the low three bits of its LONG.
		if (buf.GetOffset() <= length - 16) {
			uuid = buf.ReadCHARArray(16);
		}

		if (buf.GetOffset() < length) {
			enc_id = buf.ReadCHAR();
		}

		if (buf.GetOffset() < length) {
			oem_id = buf.ReadCHAR();
		}
		if (buf.GetOffset() < length) {
			pingtype = (buf.ReadLONG() & 0x07);
		}
		if (buf.GetOffset() < length) {
			arch_type = buf.ReadCHAR();
		}

		if (buf.GetOffset() < length) {
			num_mac_addresses = buf.ReadCHAR();
		}

		// The MAC list is read only if all count * 6 bytes fit; a count of 3 needs 18 bytes left.
		// A zero or negative count, or too few bytes, leaves the count 0 and the temporary record
		// without a list.
		if (buf.GetOffset() + (num_mac_addresses * 6) <= length && num_mac_addresses > 0) {
			byte[][] mac_addresses = new byte[num_mac_addresses][6];
			byte mac_cnt;
			for (mac_cnt = 0; mac_cnt < num_mac_addresses && buf.GetOffset() < length; ++mac_cnt) {
				mac_addresses[mac_cnt] = buf.ReadCHARArray(6);
			}
			num_mac_addresses = mac_cnt;
			snid.setMacAddresses(mac_addresses, num_mac_addresses);

		} else
			num_mac_addresses = 0;

		if (buf.GetOffset() < length) {
			enc_version = buf.ReadUSHORT();
			TWGRas.debug(64L, "ProcessPingAck from " + addr.getAddressName() + ".enc_version="
					+ enc_version);
		} else
			TWGRas.debug(64L, "ProcessPingAck from " + addr.getAddressName()
					+ " does not have enc_version.");
		snid.SetAttribs(attribs);
		snid.SetUniqueID(uid);
		snid.SetMACAddress(mac_addr);
		snid.setUUID(uuid);
		snid.setEnclosureID(enc_id);
		snid.setOEMID(oem_id);
		// The time zone byte is in 15-unit steps, so a byte of -20 is stored as -300.
		snid.setTimeZone(15 * timezone);
		snid.setStartTime(start_time);
		snid.setArchType(arch_type);
		snid.setNumMacAddresses(num_mac_addresses);
		snid.setEncryptVersion(enc_version);
		snid.SetProtocolName(addr.getProtocolName());
		snid.SetProtocolAddress(addr.getAddressName());

		TWGRas.debug(64L, "ProcessPingAck " + snid.ProtocolAddress() + "snid=" + snid.toString());

		// Ping acks with transfer IDs >= 32768 are handled by the net manager service node.
		if (xfer_id >= 32768) {
			((TWGNetMgrServiceNode) TWGNetMgrServiceNode.my_svcnode).ProcessPingAck(xfer_id, addr, snid);
			return;
		}

		// Decides which node the ack belongs to, moving a node whose UID or UUID now answers from
		// this address; null means no known node.
		SystemNode sn = ProcessDynamicAddress(addr, uid, uuid);

		// Test FEATURE_FLAGS_ADDUNKNOWNAGENTS flag
		try{
			// Only logs the flag; the decision is made again below.
			if ((ServiceNode.GetFeatureFlags() & FEATURE_FLAGS_ADDUNKNOWNAGENTS) != 0)
				TWGRas.debug(64L, "ProcessPingAck FEATURE_FLAGS_ADDUNKNOWNAGENTS =true");
		}catch(Exception e){
		}

		if (sn == null) {
			boolean do_unknown = false;
			try {
				if ((ServiceNode.GetFeatureFlags() & FEATURE_FLAGS_ADDUNKNOWNAGENTS) != 0)
					do_unknown = true;
			} catch (ServiceNodeException snx) {}

			TWGRas.debug(64L, "ProcessPingAck " + snid.ProtocolAddress() + "  do_unknown "
					+ do_unknown);
			// Boot ping from an unknown node: request discovery.
			if (pingtype == 1 && do_unknown) {
				try {
					TWGDatagram.SendDiscoveryRequest(addr);
					if (TWGRas.isTraceNETIPC)
						TWGRas.debug(64L, "sent discovery request (due to unsolicited ping ack) to "
								+ addr);
				} catch (IOException e) {
					TWGRas.error(64L, "Error sending discovery request to unknown node at " + addr);
				}
			} else if (TWGRas.isTraceNETIPC) {
				TWGRas.debug(64L, "ignoring ping ack from unknown node, UID=" + uid + ", addr="
						+ addr.toString() + " hashcode=" + addr.toString().hashCode());
			}
		} else {
			// Any ack from a known node ends its ping cycle: retries are restored, the active flag
			// cleared and the interval restarted from now.
			synchronized (sn.pingSemaphore) {
				sn.dynamic_ping_tested = true;
				sn.pingRetriesLeft = NUM_ONLINE_PING_RETRIES;
				sn.isPingActive = false;
				sn.lastPingEndTime = System.currentTimeMillis();
			}

			if (sn.snid.Name().equals(SystemNode.NO_SYS_NAME) == false) {
				// Task and shutdown pings report the node as offline.
				boolean isOnline = false;
				// Online state is set on the temporary record; UpdateNode later copies it to the
				// node only if it differs.
				if ((pingtype != 2)&&(pingtype != 4))
					isOnline = true;

				snid.SetStatus(snid.Status() & ~2);
				if (isOnline) {
					snid.SetStatus(snid.Status() | 1);
				} else {
					snid.SetStatus(snid.Status() & ~1);
				}
				TWGRas.debug(64L, "ProcessPingAck.set status " + snid.Status());

				TWGRas.debug(64L, "ProcessPingAck.snid " + snid.Name() + ". isonline?="
						+ snid.IsOnline() + ".snid=" + snid.toString());
				boolean sendKey = false;
				// With encryption enabled on this side, pingtype 1 from an encrypting agent drops
				// its key status and forces a resend, while other acks let DHInfoStateChange
				// decide; with it disabled, a change in the agent's encryption state only sets bit
				// 4 on the temporary record.
				if (TWGSecMgrServiceNode.isEncryptionEnabled()) {
					// Make sure existing DH keys are removed for the boot
					// ping for the encryption enabled agent.
					if (pingtype == 1 && snid.isEncryptionEnabled()) {
						TWGRas.debugH(64L, "SystemNode.processPingAck:  resending key on a boot ping.");
						SymmetricKeyStatus.getInstance().removeUID(snid.UniqueID());
						sendKey = true;
					} else {
						sendKey = DHInfoStateChange(sn.snid, snid);
					}

				} else {
					boolean old_encrypt = sn.snid.isEncryptionEnabled();
					boolean new_encrypt = snid.isEncryptionEnabled();
					boolean areEncrypting = (old_encrypt || new_encrypt);

					if (areEncrypting) {
						if (old_encrypt != new_encrypt) {
							snid.SetStatus(snid.Status() | 4);
							TWGRas.debugH(64L, "SystemNode.processPingAck:the agent "
									+ snid.Name() + " encryption status change from "
									+ sn.snid.isEncryptionEnabled() + " to " + snid.isEncryptionEnabled());
						}
					}
				}
				// Status bit 8 marks the key exchange on the temporary record, and
				// StartDHInfoProcessing queues the send unless a DH event is still pending.
				if (sendKey) {
					// Start sending key
					if (TWGSecMgrServiceNode.isEncryptionEnabled()) {
						// indicate key exchange ready to send key
						snid.SetStatus(snid.Status() | 8);
						TWGRas.debugH(64L, "SystemNode.processPingAck: set status="+snid.Status());
						sn.StartDHInfoProcessing();
					}
				}
				// Remove keys of an agent that is shutting down.
				if (pingtype == 4 && snid.isEncryptionEnabled()) {
					TWGRas.debugH(64L, "SystemNode.processPingAck:  remove key at shutdown for "
							+ snid.ProtocolAddress());
					SymmetricKeyStatus.getInstance().removeUID(snid.UniqueID());
					SymmetricKeyManager.getInstance().removeKey(snid.UniqueID());
				}

				// Merging runs after the status bits are set, so online, key-ready and
				// key-exchange changes all count as changes and bump the timestamp.
				boolean snidChangesDetected = sn.UpdateNode(snid, true);
				if (snidChangesDetected) {
					sn.UpdateTimestamp();
					TWGRas.debug(64L, "ProcessPingAck.SNID changes detected in the SNID for "
							+ snid.ProtocolAddress() + " xferid " + xfer_id);
				} else {
					TWGRas.debug(64L, "ProcessPingAck.SNID changes not detected in the SNID for "
							+ snid.ProtocolAddress() + " xferid " + xfer_id);
				}

				// The managed object found by the ack's UID gets a query property list filled by
				// getPingResult, with the port taken from the sender when it is a TWGIPAddress and
				// 14247 otherwise.
				TWGNativeManagedObject mep = TWGNativeManagedObject.FindByUniqueID(snid.UniqueID());
				if (mep != null) {
					PropertyHintList propertyList = mep.getPropertyHintListForQuery();
					getPingResult(snid, propertyList);
					ArrayList<PropertyHintList> propertyLists = new ArrayList<PropertyHintList>(5);
					propertyLists.add(propertyList);

					int port = SystemNode.DEFAULT_PORT;
					if (addr != null && addr instanceof TWGIPAddress) {
						port = ((TWGIPAddress) addr).getPort();
					}

					sn.setOverallOperationalStatus(5, mep, port,
							propertyLists, true, !isOnline, snidChangesDetected);
				}

				// Online managers also receive this side's license key hashes, without a request
				// for a reply.
				if (isOnline && sn.snid.isManager()) {
					try {
						TWGDatagram.SendLicenseCheck(addr, false, licenseKeyHashCodes.AccessValues());
					} catch (java.io.IOException e) {
						TWGRas.debug(64L, "Error sending license check datagram.");
					}
				}
			} else {
				// A node still named NO_SYS_NAME skips reporting and key handling: the temporary
				// record gets status 2, a discovery request goes to the address, and the record is
				// still merged.
				snid.SetStatus(2);
				try {
					TWGDatagram.SendDiscoveryRequest(addr);
					if (TWGRas.isTraceNETIPC)
						TWGRas.debug(64L, "sent discovery request (due to unnamed add) to " + addr);
				} catch (IOException e) {
					TWGRas.error(64L, "Error sending discovery request to unknown node at " + addr);
				}
				sn.UpdateNode(snid, true);
			}
		}

		TWGRas.exit(64L, "ProcessPingAck exit");
	}

	/* Packages ping ack results into a PropertyHintList. */
	private static void getPingResult(SystemNodeItemData snid, PropertyHintList propertyList) {

		// Fills only the attributes the list already contains, from the ack record. osType stays 1
		// unless OSType is requested, so OSVersion, formatted major.minor such as 5.2, is filled
		// whenever present and the OS code is not 0x24.
		int osType = 1;

		if (snid != null) {
			if (propertyList.contains("IPv4Address")) {
				if (snid.ProtocolAddress()!= null) {
					String[] v = new String[1];
					v[0] = snid.ProtocolAddress();
					propertyList.setAttributeValue("IPv4Address", v);
				} else {
					TWGRas.debug(64L, "SystemNode.getPingResult.ip is null.");
				}
				if (propertyList.contains("IsBrokenIPAddress")) {
					propertyList.setAttributeValue("IsBrokenIPAddress", true);
				}
			}
			if (propertyList.contains("HostName")) {
				if (snid.Name()!=null) {
					String[] v = new String[1];
					v[0] = snid.Name();
					propertyList.setAttributeValue("HostName", v);
				} else {
					TWGRas.debug(64L, "SystemNode.getPingResult.ip hosts are null!");
				}
			}
			if (propertyList.contains("MACAddress")) {
				if (snid.getMacAddrsAsStrings()!=null) {

					propertyList.setAttributeValue("MACAddress", snid.getMacAddrsAsStrings());
				} else {
					TWGRas.debug(64L, "SystemNode.getPingResult.getQueryResult.mac addresses are null!");
				}
			}
			if (propertyList.contains("OSType")) {
				TWGRas.debug(64L, "SystemNode.Converting OS type " + snid.getOSType());
				osType = convertLegacyOSType(snid.getOSType(), snid.getOSMajorVersion(), snid.getOSMinorVersion());
				propertyList.setAttributeValue("OSType", new Integer((int)osType));
			}
			// Don't set OSVersion for Linux Boxes
			if (osType != 0x0024) { // OS_TYPE_LINUX
				if (propertyList.contains("OSVersion")) {
					String versionString = new Long(snid.getOSMajorVersion()).toString() + "."
							+ new Long(snid.getOSMinorVersion()).toString();
					propertyList.setAttributeValue("OSVersion", versionString);
				}
			} else {
				TWGRas.debug(64L, "Linux OS Type detected, not setting OS version");
			}
			if (propertyList.contains("Family")) {
				TWGRas.debug(64L, "SystemNode.Converting Arch type " + snid.getArchType());
				propertyList.setAttributeValue("Family", new String(convertLegacyArchitectureType((byte) (0xff & snid.getArchType()))));
			}
			if (propertyList.contains("UniqueID")) {
				propertyList.setAttributeValue("UniqueID", Long.toHexString(snid.UniqueID()));
			}

			if (propertyList.contains("SystemBoardUUID")) {
				byte[] temp_uuid = snid.getUUID();
				if (temp_uuid != null) {
					TWGRas.debug(64L, "**SystemNode.getPingResult.uuid="
							+ IntelByteBuffer.BytesToString(temp_uuid));
					// A UUID that folds to 0 is sent as null, otherwise as upper-case alternate
					// GUID text.
					if (SystemNode.uuidtolong(temp_uuid) == 0) {
						String uuidString = new GUID(temp_uuid).toAlternateString().toUpperCase();
						TWGRas.debug(64L, "**SystemNode.getPingResult.uuid="
								+ ((new GUID(temp_uuid).toAlternateString()).toUpperCase()));
						propertyList.setAttributeValue("SystemBoardUUID", null);
					} else {
						String uuidString = new GUID(temp_uuid).toAlternateString().toUpperCase();
						TWGRas.debug(64L, "**SystemNode.getPingResult.uuid="
								+ ((new GUID(temp_uuid).toAlternateString()).toUpperCase()));
						propertyList.setAttributeValue("SystemBoardUUID", uuidString);
					}
				} else {
					TWGRas.debug(64L, "SystemNode.getQueryResult.uuid is null");
					propertyList.setAttributeValue("SystemBoardUUID", null);
				}
			}
			if (propertyList.contains("Architecture")) {
				TWGRas.debug(64L, "SystemNode.Converting Arch type " + snid.getArchType());
				propertyList.setAttributeValue("Architecture", new String(convertLegacyArchitectureType((byte) (0xff & snid.getArchType()))));
			}
			if (propertyList.contains("ComputerName")) {
				if (snid.Name()!=null) {
					propertyList.setAttributeValue("ComputerName", snid.Name());
				} else {
					TWGRas.debug(64L, "SystemNode.getQueryResult. computer name is null!");
				}
			}
			if (propertyList.contains("CurrentTimeZone")) {
				propertyList.setAttributeValue("CurrentTimeZone", new Integer(snid.getTimeZone()));
			}

			// Fixed software name and vendor strings are reported for every ping result that asks
			// for them.
			if (propertyList.contains("MgmtSoftwareName")) {
				String softwareName = "IBM Director Agent";
				propertyList.setAttributeValue("MgmtSoftwareName", softwareName);
			}
			if (propertyList.contains("MgmtSoftwareVendor")) {
				String vendor = "IBM";
				propertyList.setAttributeValue("MgmtSoftwareVendor", vendor);
			}

		} else {
			TWGRas.error(64L, "SystemNode.getPingResult.SNID is null!");
		}

	}

	/**
	 * Maps codes 0 to 6; anything else, including negative bytes, gives Unknown. Callers mask the
	 * value with 0xff before the byte cast.
	 */
	private static String convertLegacyArchitectureType(byte architecture) {
		if (architecture == (byte) 0x00) { // FAMILY_UNKNOWN
			return "Unknown";
		} else if (architecture == (byte) 0x01) { // FAMILY_X86
			return "x86";
		} else if (architecture == (byte) 0x02) { // FAMILY_IA64
			return "IA64";
		} else if (architecture == (byte) 0x03) { //FAMILY_PPC32
			return "ppc32";
		} else if (architecture == (byte) 0x04) { //FAMILY_PPC64
			return "ppc64";
		} else if (architecture == (byte) 0x05) { //FAMILY_S390
			return "s390";
		} else if (architecture == (byte) 0x06) { //FAMILY_X86_64
			return "x86_64";
		} else {
			return "Unknown";
		}
	}

	/* Maps a legacy OS type code to the OS type value; comments name the legacy OS. */
	private static int convertLegacyOSType(int legacyOS, int majorVersion, int minorVersion) {
		// Codes 2 and 4 also depend on the version. For code 4: major below 5 gives 0x12, major 6
		// gives 0x4C, otherwise minor 0 gives 0x3A, minor 2 gives 0x45 and any other minor, such
		// as 1, gives 0x43. For code 2, major 6 gives 0x49 and every other major 0x43. Unlisted
		// codes give 0x01.
		switch (legacyOS) {
		case 0:
			return 1; // OS type unknown
		case 1:
			return 0xC; // UNIX
		case 2:
			if (majorVersion == 6) {
				return 0x49; // Windows Vista
			} else {
				return 0x43; // Windows 2008
			}
		case 3:
			return 0x15; // HPUX
		case 4:
			if (majorVersion < 5) {
				return 0x12; // Windows NT Server
			} else if (majorVersion == 6) {
				return 0x4C; // Windows 2008 R2
			} else if (minorVersion < 1) {
				return 0x3A; // Windows 2000 Server
			} else if (minorVersion == 2) {
				return 0x45; // Windows 2003
			} else {
				return 0x43; // Windows 2008
			}
		case 5:
			return 0x09; // NOVELL NETWARE
		case 6:
			return 0x00; // OS 400
		case 7:
			return 0x0E; // PS/ DEC
		case 8:
			return 0x26; // SINIX UNIX
		case 9:
			return 0x00; // Open VMS
		case 10:
			return 0x01; // AIX
		case 11:
			return 0x11; // Solaris
		case 12:
			return 0x0B; // HP Alpha UNIX
		case 13:
			return 0x24; // Linux 2.X
		case 14:
			return 0x08; // Mac OS
		case 15:
			return 0x1D; // VMWare
		case 16:
			return 0x19; // Solaris X86
		case 17:
			return 0x00; // Cisco Router
		case 18:
			return 0x43; // Windows 2008
		default:
			return 0x01; // OS type unknown
		}
	}

	/*
	 * Determine if key exchange processing is needed by detecting what the
	 * current agent status is. Returns true if the key should be sent.
	 */
	private static boolean DHInfoStateChange (SystemNodeItemData oldSNID, SystemNodeItemData newSNID) {
		// Decides from the old and new encryption states. Both encrypting with key status present:
		// send only when the stored record's attribs are 0. New encrypting but not old: send. Old
		// encrypting but not new: drop status and key without sending. Both encrypting without key
		// status: send. Neither: drop any leftover status and key.
		boolean sendKey = false;
		boolean old_encrypt = oldSNID.isEncryptionEnabled();
		boolean new_encrypt = newSNID.isEncryptionEnabled();
		boolean areEncrypting = (old_encrypt || new_encrypt);

		if (areEncrypting) {
			if (old_encrypt && new_encrypt && SymmetricKeyStatus.getInstance().contains(newSNID.UniqueID())) {
				// The agent is still in the encryption state
				if (oldSNID.Attribs() == 0) {
					// The agent is new
					if (TWGRas.isDebugEnabledH(64L)) {
						TWGRas.debugH(64L, "SystemNode.EncryptionInfoStateChange: new system.");
					}
					sendKey = true;
				}
			} else if (!old_encrypt) {
				// Enabling agent key exchange process.
				if (TWGRas.isDebugEnabledH(64L)) {
					TWGRas.debugH(64L,
							"SystemNode.EncryptionInfoStateChange: state changed from not encrypted to encrypted.");
				}
				sendKey = true;
			} else if (!new_encrypt) {
				// Remove the symmetric key from the UID in the SNID.
				if (TWGRas.isDebugEnabledH(64L)) {
					TWGRas.debugH(64L,
							"SystemNode.EncryptionInfoStateChange: state changed from encrypted to not encrypted.");
				}
				long plainTextUID = newSNID.UniqueID();
				SymmetricKeyStatus.getInstance().removeUID(plainTextUID);
				SymmetricKeyManager.getInstance().removeKey(plainTextUID);
			} else {
				// Still encrypted, but the key was never sent.
				if (TWGRas.isDebugEnabledH(64L)) {
					TWGRas.debugH(64L,
							"SystemNode.EncryptionInfoStateChange: no state change, but key never sent.");
				}
				sendKey = true;
			}
		} else {
			// SNID is no longer part of encryption, remove from
			// SymmetricKeyStatus.
			if (SymmetricKeyStatus.getInstance().contains(newSNID.UniqueID())) {
				TWGRas.debug(64L, "SystemNode.EncryptionInfoStateChange:not encrypted for "
						+ newSNID.Name() + ".SymmetricKeyStatus still contains it. Remove it from SymmetricKeyStatus.");
				SymmetricKeyStatus.getInstance().removeUID(newSNID.UniqueID());
				SymmetricKeyManager.getInstance().removeKey(newSNID.UniqueID());
			}
		}
		return sendKey;
	}

	/**
	 * Process a discovery acknowledgement.
	 */
	public static void ProcessDiscoveryAck(byte[] b, int length, TWGNetAddress addr) {
		// After a skipped byte, LONG and nine bytes, reads an ASCII name, attribs, a skipped
		// compact Unicode string, the UID and time zone; optional fields follow in a different
		// order from the ping ack, with no pingtype and with start time and default MAC after the
		// arch type.
		TWGRas.debugH(64L, "SystemNode.ProcessDiscoveryAck from " + addr.getAddressName());
		IntelByteBuffer buf = new IntelByteBuffer(b);
		buf.SetOffset(1);
		buf.ReadLONG();
		buf.ReadCHARArray(9);
		String name = buf.ReadASCIIZ();
		int attribs = buf.ReadLONG();
		buf.ReadCompUnicode();
		long uid = buf.ReadLong64();
		byte timezone = buf.ReadCHAR();
		byte enc_id = 2;
		byte oem_id = 0;
		byte arch_type = 0;
		byte[] uuid = NULL_UUID;
		int start_time = 0;
		byte[] def_mac_addr = NULL_MAC;
		byte num_mac_addresses = 0;
		int enc_version = 0;

		if (buf.GetOffset() <= length - 16) {
			uuid = buf.ReadCHARArray(16);
		}
		if (buf.GetOffset() < length) {
			enc_id = buf.ReadCHAR();
		}
		if (buf.GetOffset() < length) {
			oem_id = buf.ReadCHAR();
		}
		if (buf.GetOffset() < length) {
			arch_type = buf.ReadCHAR();
		}
		if (buf.GetOffset() < length) {
			start_time = buf.ReadLONG();
		}
		if (buf.GetOffset() < length) {
			def_mac_addr = buf.ReadCHARArray(6);
		}
		if (buf.GetOffset() < length) {
			num_mac_addresses = buf.ReadCHAR();
		}
		byte[][] mac_addresses = new byte[num_mac_addresses > 0 ? num_mac_addresses : 0][6];
		if ((buf.GetOffset() + (num_mac_addresses * 6) <= length) && num_mac_addresses > 0) {
			byte mac_cnt;
			for (mac_cnt = 0; mac_cnt < num_mac_addresses && buf.GetOffset() < length; ++mac_cnt) {
				mac_addresses[mac_cnt] = buf.ReadCHARArray(6);
			}
			num_mac_addresses = mac_cnt;
		} else {
			num_mac_addresses = 0;
		}
		if (buf.GetOffset() < length) {
			enc_version = buf.ReadUSHORT();
		}
		SystemNodeItemData snid = new SystemNodeItemData();
		snid.SetAttribs(attribs);
		snid.SetName(name);
		snid.SetUniqueID(uid);
		snid.SetMACAddress(def_mac_addr);
		snid.setUUID(uuid);
		snid.setEnclosureID(enc_id);
		snid.setOEMID(oem_id);
		snid.SetProtocolName(addr.getProtocolName());
		snid.SetProtocolAddress(addr.getAddressName());
		snid.setTimeZone(15 * timezone);
		// A discovery ack always marks the record online: bit 2 cleared and bit 1 set.
		snid.SetStatus((snid.Status() & ~2)
				| 1);
		snid.setArchType(arch_type);
		snid.setStartTime(start_time);
		snid.setNumMacAddresses(num_mac_addresses);
		snid.setMacAddresses(mac_addresses, num_mac_addresses);
		snid.setEncryptVersion(enc_version);

		// An unknown sender becomes a new node: a naming rule maps its hex UID to its address,
		// then the node is built, stamped and pinged; the constructor can still throw if the
		// address gets a node between the lookup and the insert.
		SystemNode sn = ProcessDynamicAddress(addr, uid, uuid);
		if (sn == null) {
			TWGRas.debug(64L,
					"SystemNode.ProcessDiscoveryAck.Inserting into TWGNMOMorph naming rule table start");
			TWGNativeManagedObjectMorph.getInstance().putSystemNamingRule(Long.toHexString(snid.UniqueID()),
					snid.ProtocolAddress());

			TWGRas.debug(64L, "SystemNode.ProcessDiscoveryAck.Adding new system node");
			try {
				sn = new SystemNode(snid);
				sn.UpdateTimestamp();
				sn.PingAddress();
			} catch (TWGNetAddressException e) {
				TWGRas.error(64L, "Exception processing discovery ack: " + e);
			}
		} else {
			TWGRas.debug(64L, "SystemNode.ProcessDiscoveryAck.Updating existing system node");
			// A known node's ping cycle ends here, and UpdateNode merges the common fields plus
			// the name if the node is unnamed.
			synchronized (sn.pingSemaphore) {
				sn.isPingActive = false;
			}
			if (sn.UpdateNode(snid, false))
				sn.UpdateTimestamp();
		}
	}

	public static void addNewResource(SystemNodeItemData snid, String uuidString) {
		String ipcPath = snid.ProtocolName()+"::"+snid.ProtocolAddress();
		long uniqueId = snid.UniqueID();
		String[] macAddrs = snid.getMacAddrsAsStrings();
		int tzOffset = snid.getTimeZone();
		String systemName = snid.Name();
		int ipcAddress_index = ipcPath.indexOf("::");
		String ipAddress = ipcPath.substring(ipcAddress_index+2);
		String hostname = ipAddress;
		TWGRas.debugH(64L,"SystemNode.addNewResource.Adding resource for IP "+ipAddress);

		try{
			// getCanonicalHostName returns the IP text itself when reverse lookup gives no name,
			// in which case no DNS endpoint is added below.
			InetAddress address = InetAddress.getByName(ipAddress);
			if(address != null) {
				hostname = address.getCanonicalHostName();
			}
		}catch(UnknownHostException e){
			TWGRas.error(64L,"SystemNode.addNewResource.Cannot resolve IP or hostname "+ipAddress);
			e.printStackTrace();
		}

		String csName = hostname;
		ResourceCollection collection = new ResourceCollection();
		ResourceInstance osInstance = null;
		ResourceInstance sapInstance = null;
		ResourceInstance ipInstance = null;
		ResourceInstance swInstance = null;
		ResourceInstance dnsInstance = null;

		/* Add Operating System. */
		TWGRas.debugH(64L,"Creating OperatingSystem");
		try{
			osInstance = new ResourceInstance("", null, "OperatingSystem");
			osInstance.setProperty(new Property("Name", csName,1));
			osInstance.setProperty(new Property("CreationDescription", "NativeManagedObject",1));
			osInstance.setProperty(new Property("SystemId", hostname,1));
			osInstance.setProperty(new Property("SystemGuid", Long.toHexString(uniqueId),1));
			osInstance.setProperty(new Property("PrimaryHostname", ipAddress,1));
			// A time zone of -1 is left out.
			if(tzOffset!=-1)
				osInstance.setProperty(new Property("CurrentTimeZone", new Integer(tzOffset).shortValue(),6));
			if(systemName!=null)
				osInstance.setProperty(new Property("SystemName", systemName,1));

			collection.addResourceInstance("OperatingSystem", osInstance);
		}catch(ResourceCollectionException e){
			TWGRas.error(64L, "SystemNode.addNewResource.addNewResource", e);
		}

		/* Add Remote Service Access Point. */
		TWGRas.debugH(64L,"SystemNode.addNewResource.Creating RemoteServiceAccessPoint");
		try{
			sapInstance = new ResourceInstance("", null, "RemoteServiceAccessPoint");
			String accessInfo = "ipc://"+ipcPath+"::"+DEFAULT_PORT;
			TWGRas.debugH(64L,"SystemNode.addNewResource.IPCDiscoveryModule.addNewResources.accessInfo=" + accessInfo);
			sapInstance.setProperty(new Property("Name", accessInfo,1));
			sapInstance.setProperty(new Property("AccessInfo", accessInfo,1));
			sapInstance.setProperty(new Property("Port", new Integer(DEFAULT_PORT),7));
			sapInstance.setProperty(new Property("AccessType", accessType,1));
			sapInstance.setProperty(new Property("AccessClass", accessClass,1));
			sapInstance.setProperty(new Property("SystemId", uniqueId,8));
			sapInstance.setProperty(new Property("IPAddress", ipAddress,1));
			sapInstance.setProperty(new CommunicationStateProperty(2,Locale.getDefault()));

			collection.addResourceInstance("RemoteServiceAccessPoint", sapInstance);

		}catch(ResourceCollectionException e){
			TWGRas.error(64L, "SystemNode.addNewResource.addNewResource", e);
		}

		/* Add IP Protocol Endpoint. */
		TWGRas.debugH(64L,"SystemNode.addNewResource.Creating IPProtocolEndpoint");
		try{
			ipInstance = new ResourceInstance("", null, "IPProtocolEndpoint");
			ipInstance.setProperty(new Property("Name", ipAddress,1));
			ipInstance.setProperty(new Property("Management", Boolean.TRUE,15));
			ipInstance.setProperty(new Property("IPv4Address", ipAddress,1));
			collection.addResourceInstance("IPProtocolEndpoint", ipInstance);
		}catch(ResourceCollectionException e){
			TWGRas.error(64L, "SystemNode.addNewResource.addNewResource", e);
		}

		/*Add Hostname. This can be the same as IP address*/
		if(!hostname.equals(ipAddress)){
			TWGRas.debugH(64L,"Creating DNSProtocolEndpoint");
			try{
				dnsInstance = new ResourceInstance("", null, "DNSProtocolEndpoint");
				dnsInstance.setProperty(new Property("Name", hostname,1));
				dnsInstance.setProperty(new Property("Hostname", hostname,1));
				collection.addResourceInstance("DNSProtocolEndpoint", dnsInstance);
			}catch(ResourceCollectionException e){
				TWGRas.debugH(64L, "addNewResource", e);
			}
		}

		/* Add Capability. */
		TWGRas.debugH(64L,"SystemNode.addNewResource.Creating SystemsManagementSoftware Capability");
		try{
			swInstance = new ResourceInstance("", null, "Capability");
			swInstance.setProperty(new Property("Name", "IBM Director Agent",1));
			swInstance.setProperty(new Property("CapabilityId", "IBM Director Agent",1));
			swInstance.setProperty(new Property("CapabilityName", "IBM Director Agent",1));
			swInstance.setProperty(new Property("CapabilityType", "Systems Management Software",1));

			collection.addResourceInstance("Capability", swInstance);
		}catch(ResourceCollectionException e){
			TWGRas.error(64L, "SystemNode.addNewResource", e);
		}

		/* Add a LAN endpoint for each MAC address. */
		TWGRas.debugH(64L,"SystemNode.addNewResource.Creating LANEndpoint");
		// Each non-null MAC string becomes a LANEndpoint with a hosts relationship from the
		// operating system instance.
		if(macAddrs != null){
			for (int k = 0; k < macAddrs.length; k++) {
				String macAddr = macAddrs[k];
				if(macAddr != null) {
					try{
						ResourceInstance macInstance = new ResourceInstance("", null, "LANEndpoint");
						macInstance.setProperty(new Property("Name",macAddr,1));
						macInstance.setProperty(new Property("MACAddress",macAddr,1));

						collection.addResourceInstance("LANEndpoint", macInstance);
						TWGRas.debugH(64L,"SystemNode.addNewResource.Adding relationship OperatingSystem hosts LANEndpoint");
						RelationshipInstance rel = new RelationshipInstance(null,"hosts");
						rel.setSourceReference(osInstance);
						rel.setTargetReference(macInstance);
						collection.addRelationshipInstance("hosts",rel);
					}catch (ResourceCollectionException e){
						TWGRas.error(64L,"SystemNode.addNewResource",e);
					}
				}
			}
		}

		/*Add relationships between resources */
		if(osInstance == null || sapInstance == null || ipInstance == null || swInstance == null) {
			TWGRas.debugH(64L,"SystemNode.addNewResource.One or more instances are null");
			return;
		}

		// Relationships are added only when all four core instances exist; if any failed, the
		// method has already returned without integrating anything, LAN endpoints included.
		RelationshipInstance rel = null;
		TWGRas.debugH(64L,"SystemNode.addNewResource.Adding relationship ComputerSystem hosts RemoteServiceAccessPoint");
		rel = new RelationshipInstance(null,"hosts");
		rel.setSourceReference(osInstance);
		rel.setTargetReference(sapInstance);
		collection.addRelationshipInstance("hosts",rel);


		TWGRas.debugH(64L,"Adding relationship ComputerSystem accessedVia RemoteServiceAccessPoint");
		rel = new RelationshipInstance(null,"accessedVia");
		rel.setSourceReference(osInstance);
		rel.setTargetReference(sapInstance);
		try {
			rel.setProperty(new Property("Primary",Boolean.TRUE,15));
		} catch (ResourceCollectionException e) {
			TWGRas.debugH(64L, "SystemNode.addNewResource.Exception adding resources ", e);
		}
		collection.addRelationshipInstance("accessedVia",rel);

		TWGRas.debugH(64L,"SystemNode.addNewResource.Adding relationship ComputerSystem hosts IPProtocolEndpoint");
		rel = new RelationshipInstance(null,"hosts");
		rel.setSourceReference(osInstance);
		rel.setTargetReference(ipInstance);
		collection.addRelationshipInstance("hosts",rel);

		/*Add relationship between operating system and DNS protocol endpoint*/
		if(dnsInstance != null){
			TWGRas.debugH(64L,"Adding relationship OperatingSystem hosts DNSProtocolEndpoint");
			rel = new RelationshipInstance(null,"hosts");
			rel.setSourceReference(osInstance);
			rel.setTargetReference(dnsInstance);
			collection.addRelationshipInstance("hosts",rel);
		}

		TWGRas.debugH(64L,"SystemNode.addNewResource.Adding relationship OperatingSystem advertises Capability");
		rel = new RelationshipInstance(null,"advertises");
		rel.setSourceReference(osInstance);
		rel.setTargetReference(swInstance);
		collection.addRelationshipInstance("advertises",rel);

		/* Add resources to USMI. Any USMI exceptions are logged but
		   not acted upon. */
		TWGRas.debugH(64L,"SystemNode.addNewResource.Adding resource collection");
		try{
			// Attributes saved under ipc are used when present; otherwise a default set is built
			// from the module, resource and component type names.
			BasicDiscoveryModuleAttributes attributes = SystemNode.getModuleAttribute("ipc");
			if(attributes == null) {
				DiscoveryProtocol[] protocols = {new DiscoveryProtocol("com.syrerio.twg.engine.IPCDiscoveryProtocol")};
				attributes = new BasicDiscoveryModuleAttributes("com.syrerio.twg.tier.IPCDiscoveryModule",resourceTypes,componentTypes,protocols);
			}
			USMSDiscoveryIntegratorService.getInstance().integrateData(attributes,collection);
		}catch(DiscoveryIntegratorException e){
			TWGRas.error(64L,"SystemNode.addNewResource.Exception adding resources " + e.toString());
		}

		TWGRas.debugH(64L,"SystemNode.addNewResource.addNewResource");
	}


	public static BasicDiscoveryModuleAttributes getModuleAttribute(String key){
		return (BasicDiscoveryModuleAttributes)attributesHash.get(key);
	}

	public static void saveModuleAttributes(String key,BasicDiscoveryModuleAttributes attributes){
		attributesHash.put(key,attributes);
	}

	/**
	 * Processes a device which we got a successful ping ack from. If the
	 * device has no unique ID, the node found by address is returned. If a
	 * node with the unique ID exists at another address, its address is moved
	 * to the new one. If there is no match by unique ID but an address match,
	 * the address is removed from whatever node has it.
	 */
	public static SystemNode ProcessDynamicAddress(TWGNetAddress addr, long uid, byte[] uuid) {
		// Lookup is by address alone when neither UID nor UUID is set; a node found by both ID and
		// address comes back unchanged.
		SystemNode sn_by_addr = SystemNode.FindByAddress(addr);

		// No unique ID: look up by address only.
		if (uid == 0 && SystemNode.uuidtolong(uuid) == 0) {
			return sn_by_addr;
		}

		// Look for a unique ID match.
		SystemNode sn = SystemNode.FindByID(uid, uuid);
		if (sn_by_addr != null && sn != null && sn_by_addr.equals(sn)) {
			// Address unchanged.
			return sn;
		}

		// There is a unique id match, but not address match.
		if (sn != null) {
			TWGNetAddress oldAddress = null;
			// Under the class lock, a different node holding the address is moved to an unknown
			// address, then the matched node drops its old key and takes the new address while
			// holding its snid lock, so GetUpdates cannot clone it half-changed.
			synchronized (SystemNode.class) {
				try {
					if (sn_by_addr != null)
						sn_by_addr.SetUnknownAddress();
					sn.getChangeSNIDLock().lock();
					oldAddress = sn.Address();
					sn.SetUnknownAddress();
					sn.SetAddress(addr);
				} finally {
					sn.getChangeSNIDLock().unlock();
				}
			}

			// The managed object is told the previous and new address names.
			TWGNativeManagedObject mep = TWGNativeManagedObject.FindByUniqueID(uid);
			if (mep != null) {
				TWGRas.debug(64L,
						"SystemNode.ProcessDynamicAddress.IP addressed changed for " + uid + " to "
								+ addr.getAddressName());
				mep.changedIPAddress(oldAddress == null ? null : oldAddress.getAddressName(), addr.getAddressName());
			}
			return sn;
		}

		// No ID match: a node at the address with no ping ID is still returned, while one with an
		// ID reports a different identity, so it loses the address and null is returned.
		if (sn_by_addr != null) {
			if (sn_by_addr.GetPingID() == 0) {
				return sn_by_addr;
			}
			sn_by_addr.SetUnknownAddress();
		}

		return null;
	}

	/* Processes ping timer interrupt. */
	public static void ProcessPings() {
		// A broadcast round runs when dynamicPingProcessingInterval has passed since the last one;
		// with 600000 ms and the 120000 ms event period that is every fifth event. Then up to
		// maxPingsPerInterval nodes whose own interval is not disabled are pinged, counting only
		// calls that returned true.
		final long currentTime = System.currentTimeMillis();

		if( dynamicPingProcessingInterval != PING_INTERVAL_DISABLED
				&& (currentTime - lastDynamicPingTime) >= dynamicPingProcessingInterval ) {
			lastDynamicPingTime = currentTime;
			ProcessDynamicPings(currentTime);
		}

		if (defPingInterval == PING_INTERVAL_DISABLED)
			return;

		if (pingNodesEnum == null || !pingNodesEnum.hasMoreElements()) {
			pingNodesEnum = nodeTags.GetObjects();
		}

		int pingsSent = 0;
		while (pingNodesEnum.hasMoreElements() && pingsSent < maxPingsPerInterval) {
			SystemNode sn = (SystemNode) pingNodesEnum.nextElement();
			if (sn.snid.PresCheckInterval() != PING_INTERVAL_DISABLED) {
				if (sn.PingAddressIfNeeded(currentTime))
					++pingsSent;
			}
		}
	}

	/* Processes pings for all nodes using dynamic addressing. */
	public static void ProcessDynamicPings(long currentTime) {
		// For each transport protocol, gathers the ping IDs of nodes at that protocol's addresses
		// and broadcasts them in one ping-by-UID datagram. Offline nodes are always included; an
		// online node is included only until dynamic_ping_tested is set.
		Enumeration protocols = net.getProtocols();
		while (protocols.hasMoreElements()) {
			/* For each protocol on this system.. */
			TWGIPCTransportProtocol protocol = (TWGIPCTransportProtocol) protocols.nextElement();
			Vector uids = new Vector();
			Enumeration addresses = protocol.getAddresses();
			while (addresses.hasMoreElements()) {
				/* Add union of all ping IDs for all addresses. */
				TWGNetAddress address = (TWGNetAddress) addresses.nextElement();
				SystemNode sn = SystemNode.FindByAddress(address);

				if (sn == null)
					continue;

				long ping_id = sn.GetPingID();

				/* Skip online nodes already tested, with pinging disabled, or without ping ID. */
				if (sn.snid.IsOnline() && (sn.dynamic_ping_tested || sn.snid.PresCheckInterval() == PING_INTERVAL_DISABLED || ping_id == 0)) {
					continue;
				}

				uids.addElement(new Long(ping_id));
				if (sn.snid.IsOnline()) {
					sn.dynamic_ping_tested = true;
				}
			}
			/*
			 * If any IDs found for this protocol, broadcast UID pings on this
			 * protocol.
			 */
			if (uids.size() > 0) {
				if (TWGRas.isTraceNETIPC)
					TWGRas.debugH(64L, "Broadcasting ping by UID on " + protocol.getName());
				try {
					TWGDatagram.BroadcastPingByUID(protocol.getDatagramSocket(), uids);
				} catch (java.io.IOException e) {
					TWGRas.error(64L, "Broadcast ping by UID failed on " + protocol.getName());
				}
			}
		}
	}

	/*
	 * Sends the postponed update replies for which updates are now available.
	 */
	static private synchronized void ProcessPostponedUpdateReplies() {
		// Each parked request is taken out and re-run through GetUpdates; a request still current
		// is put back by GetUpdates itself, and one that produced records is sent as the postponed
		// reply.
		Enumeration enumeration = SystemNode.update_replies.keys();
		while (enumeration.hasMoreElements()) {
			String key = (String) (enumeration.nextElement());
			Command cmd = (Command) SystemNode.update_replies.remove(key);
			if (SystemNode.GetUpdates(cmd)) {
				try {
					TWGNetMgrServiceNode.my_svcnode.SendPostponedReply(cmd);
					if (TWGRas.isTraceNETIPC)
						TWGRas.debugH(64L, "SystemNode sent postponed reply to " + key);
				} catch (ServiceNodeException sne) {
					TWGRas.error(64L, "SystemNode exception on SendPostponedReply: " + sne);
				}
			}
		}
	}

	/*
	 * Restores the system nodes from the SNID records provided by the engine,
	 * replies with a per-record status and starts ping processing.
	 */
	public static void ProcessSetInitSNIDRecords(Command cmd) {
		if (TWGRas.isTraceNETIPC)
			TWGRas.debugH(64L, "SystemNode.ProcessSetInitSNIDRecords called");
		if (cmd.NumInputParms() < 1) {
			TWGRas.error(64L, "Failed to restore SystemNodeItemData from engine");
		} else {
			// Parm 0 carries the record count at offset 0 and the default ping interval at offset
			// 4; parms 1 to count each hold a LONG tag followed by the record. The reply holds the
			// count then one LONG per record, 0 when built and 1 on TWGNetAddressException, so
			// three records with the second failing give 3, 0, 1, 0.
			int num_tags = IntelByteBuffer.ReadLONG(cmd.InputParm(0), 0);

			defPingInterval = IntelByteBuffer.ReadLONG(cmd.InputParm(0), 4);
			twg_dnid.SetDefPresenceCheckInterval(defPingInterval);
			if (TWGRas.isTraceNETIPC)
				TWGRas.debug(64L, "Restored ping interval " + defPingInterval);

			if (num_tags > 0) {
				byte[] buf = new byte[4 * (num_tags + 1)];
				int off = IntelByteBuffer.WriteLONG(buf, num_tags, 0);

				for (int i = 1; i <= num_tags; ++i) {
					byte[] oparm = cmd.InputParm(i);
					int tag = IntelByteBuffer.ReadLONG(oparm, 0);

					try {
						SystemNodeItemData snid = new SystemNodeItemData(oparm, 4, true);
						if (TWGRas.isTraceNETIPC)
							TWGRas.debug(64L,
									"TWGNetMgrServiceNode.ProcessSetInitSNIDRecords: Restored SNID  "
											+ snid.toString());
						// Restored nodes keep their stored tags, and AssignTag raises next_tag
						// past each one.
						new SystemNode(snid, tag);
						off = IntelByteBuffer.WriteLONG(buf, 0, off);
					} catch (TWGNetAddressException e) {
						off = IntelByteBuffer.WriteLONG(buf, 1, off);
						TWGRas.error(64L, "Exception restoring system node: " + e);
					}
				}

				cmd.AttachOutputParm(buf);
			}
			if (TWGRas.isTraceNETIPC)
				TWGRas.debug(64L, "SystemNode restored SNID records from engine");

			// Start ping processing now.
			StartPingProcessing();
			ProcessPostponedUpdateReplies();
		}
	}

	/*
	 * Returns update records in cmd output parms. Returns true if records
	 * processed. If the requested timestamp equals the current global
	 * timestamp, the reply is postponed until an update becomes available.
	 * Otherwise the domain record, the tag list and the system records with
	 * timestamps newer than the requested one are attached.
	 */
	public static boolean GetUpdates(Command cmd) {
		byte[] inp0 = cmd.InputParm(0);

		int cap_flags = 0;
		// Input parm 0 holds the caller's last timestamp and, when it has at least 8 bytes, the
		// capability flags.
		int prev_timestamp = IntelByteBuffer.ReadLONG(inp0, 0);
		if (inp0.length >= 8) {
			cap_flags = IntelByteBuffer.ReadLONG(inp0, 4);
		}

		boolean use_unicode = false;
		if ((cap_flags & UNICODE_TEXT_DATA) != 0) {
			use_unicode = true;
		}

		TWGRas.debug(4L, "SystemNode.GetUpdates command received " + cmd.toString());

		// Same timestamp means nothing new: the command is parked under its destination address,
		// replacing any earlier request from there, and false tells the caller not to reply now.
		if (prev_timestamp == SystemNode.global_timestamp.get()) {
			cmd.PostponeReply();
			SystemNode.update_replies.put(cmd.DestinationAddress(), cmd);
			return false;
		}

		byte[] parm0 = new byte[8];
		// The first output parm carries the current global timestamp, which the caller sends back
		// next time, and text flags 1 | 2 = 3 when Unicode was asked for.
		IntelByteBuffer.WriteLONG(parm0, SystemNode.global_timestamp.get(), 0);
		if (use_unicode)
			IntelByteBuffer.WriteLONG(parm0, 1 | 2, 4);
		cmd.AttachOutputParm(parm0);

		// If new domain data is available, add it here.
		if (twg_domain_timestamp - prev_timestamp > 0) {
			// Reached when the domain changed after the caller's timestamp; with the domain
			// stamped 7 and the caller at 5, 7 - 5 > 0 attaches the record as type 3 with tag 1.
			int len = twg_dnid.GetDNIDLength(use_unicode);
			byte[] buf = new byte[len + 8];
			IntelByteBuffer.WriteLONG(buf, UPDATE_REC_DOMAIN, 0);
			IntelByteBuffer.WriteLONG(buf, 1, 4);
			twg_dnid.WriteDNID(buf, 8, use_unicode);
			cmd.AttachOutputParm(buf);
		}

		int[] tags = GetAllTags();
		int num_tags = tags.length;

		// If nodes were deleted, send the full list of current tags.
		if (DeleteTimestamp() - prev_timestamp > 0) {
			// After any deletion since the caller's timestamp the complete current tag list is
			// sent, so the caller can see which tags remain.
			byte[] buf = new byte[(num_tags + 1) * 4];
			IntelByteBuffer.WriteLONG(buf, UPDATE_REC_SYSTEM_TAGS, 0);
			IntelByteBuffer.WriteLONGArray(buf, tags, 4);
			cmd.AttachOutputParm(buf);
		}

		TWGRas.debug(4L, "SystemNode.Tags found " + num_tags);
		int hcount = 0;
		for (int i = 0; i < num_tags; ++i) {
			SystemNode sn = SystemNode.FindByTag(tags[i]);
			// Only named nodes changed since the caller's timestamp are sent, each as type 4 plus
			// its tag followed by a clone taken under the node's snid lock.
			if (sn != null && sn.Timestamp() - prev_timestamp > 0 && sn.snid.Name().equals(SystemNode.NO_SYS_NAME) == false) {
				++hcount;
				if (TWGRas.isTraceNETIPC)
					TWGRas.debugH(64L, "Adding SNID record for " + sn.snid.Name() + " at address "
							+ sn.Address() + " tag " + sn.tag_num + " status " + sn.snid.Status());
				SystemNodeItemData clonedSnid = null;
				try {
					sn.getSendSNIDLock().lock();
					clonedSnid = sn.snid.Clone();
				} finally {
					sn.getSendSNIDLock().unlock();
				}
				int len = clonedSnid.GetSNIDLength(use_unicode);

				byte[] buf = new byte[len + 8];
				IntelByteBuffer.WriteLONG(buf, UPDATE_REC_SYSTEM, 0);
				IntelByteBuffer.WriteLONG(buf, sn.tag_num, 4);
				clonedSnid.WriteSNID(buf, 8, use_unicode);
				cmd.AttachOutputParm(buf);

				// Key-ready is reported once: after sending, the bit is cleared, which bumps the
				// node's timestamp so the cleared state goes out in the next update.
				if (sn.snid.AreKeysReady())
					sn.SetKeyStatus(false);
			}
		}

		TWGRas.debug(4L, "SystemNode.OutputParms added " + hcount);

		// If new licence key conflicts available, add them here.
		if (lastLicenseConflict - prev_timestamp > 0) {
			// Any new conflict resends the full conflict table.
			cmd.AttachOutputParm(getLicenseConflictRecord());
		}

		cmd.SetReturnCode(0);

		return true;
	}

	/**
	 * Arranges for a reply when an update becomes available.
	 */
	public static void AddPostponedUpdate(Command cmd) {
		// Parks the command as GetUpdates does, keyed by destination address, without checking
		// timestamps; it is answered by the next ProcessPostponedUpdateReplies run.
		SystemNode.update_replies.put(cmd.DestinationAddress(), cmd);
	}

	/**
	 * Sets the key ready setting for the status.
	 */
	public void SetKeyStatus(boolean keyReady) {
		// Both directions bump the timestamp so the next GetUpdates sends the change.
		if (keyReady) {
			snid.SetStatus(snid.Status() | 4);
			UpdateTimestamp();
		} else {
			snid.SetStatus(snid.Status() & ~4);
			UpdateTimestamp();
		}
	}

	/**
	 * Sets the key exchange setting for the status.
	 */
	public void SetKeyExchange(boolean keyExchange) {
		// Unlike SetKeyStatus this does not bump the timestamp, so the change goes out with the
		// node's next other update.
		if (keyExchange) {
			snid.SetStatus(snid.Status() | 8);
		} else {
			snid.SetStatus(snid.Status() & ~8);
		}
		if (TWGRas.isTraceNETIPC)
			TWGRas.debugH(64L, "SystemNode.SetKeyExchange: keyExchange=" + keyExchange
					+ ".set to " + snid.KeysExchange());
	}

	/**
	 * Timer event for the next step of one node's ping cycle; pending is set when queued and
	 * cleared just before the step, so the step itself may queue the event again.
	 */
	static class PingAddressEvent implements QueueElement {
		SystemNode sn;
		public boolean pending = false;

		protected PingAddressEvent() {
		}

		public PingAddressEvent(SystemNode sn) {
			this();
			this.sn = sn;
		}

		public synchronized void process(int qtype) {
			pending = false;
			sn.PingAddressIfActive();
		}
	}

	/**
	 * Periodic timer event: runs ProcessPings, then requeues itself after pingProcessingInterval
	 * unless that is -1.
	 */
	static class PingEvent implements QueueElement {
		public void process(int qtype) {
			ProcessPings();
			TWGRas.debug(64L, "Ping interval is " + pingProcessingInterval);
			if (pingProcessingInterval != PING_INTERVAL_DISABLED) {
				queueTimer.enqueue(this, pingProcessingInterval, false);
			}
		}
	}


	/**
	 * Timer queue element that processes the SystemNode encryption info
	 * exchange.
	 */
	class DHInfoEvent implements QueueElement{
		/**
		 * Timer event for one node's DH info sends; pending starts true and turns false once
		 * ProcessDHInfo asks for no further attempt, which lets StartDHInfoProcessing queue a new
		 * one.
		 */
		SystemNode sn = null;
		boolean pending = true;

		private DHInfoEvent() {
		}

		public DHInfoEvent(SystemNode sn) {
			this.sn = sn;
		}
		/** process the DH info exchange */
		public void process(int qtype){
			if(sn == null){
				TWGRas.error(64L, "SystemNode: DHInfoEvent.process:  system node is null; it should not be.");
			} else{
				// Retries are requeued after the enclosing node's dhProcessingInterval, 180000 ms
				// by default.
				boolean dhRetry = sn.ProcessDHInfo();
				if(dhRetry) {
					queueTimer.enqueue(this, dhProcessingInterval, false);
					TWGRas.debugH(64L, "SystemNode.DHInfoEvent: queued up");
				} else
					this.pending = false;
			}

		}
		public boolean isPending() {
			return pending;
		}
		/*
	     * Sets whether the DH info exchange is pending.
	     */
		protected synchronized void setDHPending(boolean setPending){
			this.pending = setPending;
		}
	}
	/**
	 * Start the DH info processing unless it is already pending.
	 */
	private void StartDHInfoProcessing(){
		// A new event with a fresh budget of three sends is queued to run immediately unless the
		// current one is still pending.
		if(dhEvent == null || !dhEvent.isPending()){
			TWGRas.debugH(64L, "SystemNode.StartEncryptionInfoProcessing");
			this.dhRetriesLeft = DH_RETRIES;
			dhEvent = new DHInfoEvent(this);
			queueTimer.enqueue(dhEvent, 0, false);
		}
	}

	/**
	 * Sends the DH information if needed. Returns true if another attempt
	 * should be scheduled.
	 */
	private boolean ProcessDHInfo(){
		// Sends while encryption is on, no symmetric key is recorded for the node's UID and the
		// budget lasts. With 3 left, sends happen at 0, 180 and 360 seconds; the fourth run finds
		// the budget spent and ends the event. A send that throws IOException still uses up one
		// attempt and is retried.
		boolean dhRetry = false;
		// Send DH info while no symmetric key exists for this node and retries remain.
		if(TWGSecMgrServiceNode.isEncryptionEnabled()
			&& !SymmetricKeyStatus.getInstance().contains(snid.UniqueID())
			 ){
			if( dhRetriesLeft-- > 0 ){
				try {
					TWGDatagram.SendDHInfo(this.address);
					if (TWGRas.isDebugEnabledH(64L)) {
						TWGRas.debugH(64L,
							 "SystemNode.ProcessDHInfo: sending DH information to address "
									+ address + ".  Retries left = " + dhRetriesLeft);
					}
				} catch (IOException e) {
					TWGRas.error(
							64L,
							"SystemNode.ProcessDHInfo: error sending DH information to address "
									+ this.address, e);
				}
				dhRetry = true;
			}
		}
		return dhRetry;
	}

} // end class SystemNode
