/*
 * Wraps one SNMP message as a version-neutral object that can be built either from a received
 * library PDU or trap, or by hand through the AddVblItem and VBLUpdate calls, and then converted
 * back into a library PDU for sending. Its variable bindings live in a nested VBLs table of
 * VBLItem values keyed by 1-based position. Received traps and responses are turned into that
 * table by the constructors through loadVarBindList, and the getSnmp* methods walk it in index
 * order to refill a library PDU. Request objects are Observable: SetTimeoutState or
 * SetResponseDone records the outcome in PDUState, notifies the registered observers once and then
 * drops them.
 */
package com.ibm.usmi.snmp.client;

import com.syrerio.snmp.SnmpMetaPDU;
import com.syrerio.snmp.SnmpPDU;
import com.syrerio.snmp.SnmpTrap;
import com.syrerio.snmp.SnmpV2PDU;
import com.syrerio.snmp.SnmpV2Trap;
import com.syrerio.snmp.SnmpV3PDU;
import com.syrerio.snmp.SnmpVarBind;
import com.syrerio.snmp.data.Counter;
import com.syrerio.snmp.data.Counter64;
import com.syrerio.snmp.data.Gauge;
import com.syrerio.snmp.data.IPAddress;
import com.syrerio.snmp.data.OID;
import com.syrerio.snmp.data.OctetString;
import com.syrerio.snmp.data.TimeTicks;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;
import java.util.logging.Logger;

/**
 * The SNMPPDU class defines an SNMP PDU (protocol data unit), which is the
 * package used to pass SNMP information between an SNMP server and an SNMP
 * client.
 */
public class SNMPPDU extends Observable
{
	/**
	 * PDU type tags stored in Type; toString, printTrap and the getSnmp* converters switch on
	 * these values.
	 */
	public static final int SNMP_PDU_GET = 0xa0;
	public static final int SNMP_PDU_GETNEXT = 0xa1;
	public static final int SNMP_PDU_RESPONSE = 0xa2;
	public static final int SNMP_PDU_SET = 0xa3;
	public static final int SNMP_PDU_V1TRAP = 0xa4;
	public static final int SNMP_PDU_GETBULK = 0xa5;
	public static final int SNMP_PDU_INFORM = 0xa6;
	public static final int SNMP_PDU_V2TRAP = 0xa7;

	/**
	 * Syntax tags stored in each VBLItem's Type; they decide which value field of the item is
	 * filled and how it is written back to a library PDU.
	 */
	public static final int SNMP_SYNTAX_SEQUENCE = 0x30;
	public static final int SNMP_SYNTAX_INT = 0x02;
	public static final int SNMP_SYNTAX_BITS = 0x03;
	public static final int SNMP_SYNTAX_OCTETS = 0x04;
	public static final int SNMP_SYNTAX_NULL = 0x05;
	public static final int SNMP_SYNTAX_OID = 0x06;

	/**
	 * Shares its value with SNMP_SYNTAX_INT, so items tagged with either are treated identically
	 * everywhere in this class.
	 */
	public static final int SNMP_SYNTAX_INT32 = 0x02;

	public static final int SNMP_SYNTAX_IPADDR = 0x40;
	public static final int SNMP_SYNTAX_CNTR32 = 0x41;
	public static final int SNMP_SYNTAX_GAUGE32 = 0x42;
	public static final int SNMP_SYNTAX_TIMETICKS = 0x43;
	public static final int SNMP_SYNTAX_OPAQUE = 0x44;
	public static final int SNMP_SYNTAX_NSAPADDR = 0x45;
	public static final int SNMP_SYNTAX_CNTR64 = 0x46;
	public static final int SNMP_SYNTAX_UINT32 = 0x47;

	/**
	 * Negative tags for the per-varbind exception results; loadVarBindList stores them with a null
	 * string value and AddToRealPDU writes them back as value-less varbinds.
	 */
	public static final int SNMP_SYNTAX_NOSUCHOBJECT = -128;
	public static final int SNMP_SYNTAX_NOSUCHINSTANCE = -127;
	public static final int SNMP_SYNTAX_ENDOFMIBVIEW = -126;

	/**
	 * Marks an item that carries only an OID; AddVblItem(Item, OID) and unrecognised incoming
	 * syntaxes use it, and VBLItem.toString appends no type text for it.
	 */
	public static final int SNMP_SYNTAX_EMPTY = 65535;

	/**
	 * Generic trap numbers; the trap conversions map them to trap OIDs by adding 1 as the last OID
	 * component and back again by subtracting 1.
	 */
	public static final int SNMP_TRAP_COLDSTART = 0;
	public static final int SNMP_TRAP_WARMSTART = 1;
	public static final int SNMP_TRAP_LINKDOWN = 2;
	public static final int SNMP_TRAP_LINKUP = 3;
	public static final int SNMP_TRAP_AUTHFAIL = 4;
	public static final int SNMP_TRAP_EGPNEIGHBORLOSS = 5;
	public static final int SNMP_TRAP_ENTERPRISESPECIFIC = 6;

	/**
	 * Name of the logger used for every log call in this class.
	 */
	private final static String LOGGER = "com.syrerio.twg.snmp";

	/**
	 * Only read and written through isClean and setClean; nothing else here consults it.
	 */
	private boolean           Clean;
	/**
	 * Static counter shared by all instances; GetNewReqID hands out its current value and
	 * increments it, starting from 1.
	 */
	private static int        ReqID    = 1;

	/**
	 * 0 until set, 1 after SetTimeoutState, 2 after SetResponseDone, 3 for traps built by the trap
	 * constructors or SetTrapInfo; IsTimedOut and GetResponsePDU test it.
	 */
	private int               PDUState;
	/**
	 * Request identifier copied into the outgoing library PDU; the trap and response constructors
	 * do not assign it, so it stays 0 there unless setCorrelator is called.
	 */
	private int               Correlator;
	private SNMPEntity        Src;
	private SNMPEntity        Dest;
	private SNMPContext       Context;
	/**
	 * Only returned by GetResponsePDU while PDUState is 2.
	 */
	private SNMPPDU           Resp;
	/**
	 * Lazily created by the first VBLUpdate; null means no variable bindings, which GetVblCount
	 * reports as 0.
	 */
	private VBLs              VBLList;
	private int               maxRepetitions;
	private int               nonRepeaters;
	private int               snmpVersion;
	private int               Err;
	private int               Type;
	private int               ErrIndex;
	/**
	 * Filled only by the SnmpV3PDU constructor, and only when the incoming context engine ID is
	 * present, or by setEngineID.
	 */
	private byte[]            engineID;

	/**
	 * Takes a fresh correlator for each new object; the two trap types also fix the version, while
	 * every other type leaves snmpVersion at 0 until setVersion is called.
	 */
	public SNMPPDU(int type) {
		Correlator = SNMPPDU.GetNewReqID();
		Type = type;
		if (Type == SNMP_PDU_V1TRAP) snmpVersion = 1;
		else if (Type == SNMP_PDU_V2TRAP) snmpVersion = 2;
	}

	/**
	 * Trap types never register the observer, so only request PDUs take part in the timeout or
	 * response notification.
	 */
	public SNMPPDU(int pdu_type, Observer obs) {

		if ((pdu_type != SNMP_PDU_V1TRAP) && (pdu_type != SNMP_PDU_V2TRAP))
			addObserver(obs);

		Correlator = SNMPPDU.GetNewReqID();
		Type = pdu_type;
		if (Type == SNMP_PDU_V1TRAP) snmpVersion = 1;
		else if (Type == SNMP_PDU_V2TRAP) snmpVersion = 2;
	}

	/**
	 * This class uses the "copy" constructor.
	 * 
	 * @param p The <code>SNMPPDU</code> that is being copied.
	 */
	public SNMPPDU(SNMPPDU p) {
		// Src, Dest, Context and Resp are shared references, not new objects.
		Clean = p.Clean;
		// Assigns the static counter to itself, so creating a copy takes no new request ID and the
		// copy keeps p's correlator.
		ReqID = SNMPPDU.ReqID;
		PDUState = p.PDUState;
		Correlator = p.Correlator;
		Err = p.Err;
		Type = p.Type;
		Src = p.Src;
		Dest = p.Dest;
		Context = p.Context;
		Resp = p.Resp;
		// The copy gets its own table holding the same VBLItem objects; each item already has a
		// nonzero number, so Add keeps it under the same index.
		VBLList = new VBLs();
		for (int vblI = 1; vblI <= p.GetVblCount(); vblI++) {
			VBLList.Add(p.VBLList.Find(vblI));
		}
		maxRepetitions = p.maxRepetitions;
		nonRepeaters = p.nonRepeaters;
		snmpVersion = p.snmpVersion;
		ErrIndex = p.ErrIndex;
	}

	/**
	 * This constructor takes an SnmpTrap argument and parses it
	 * into an SNMPPDU.
	 * 
	 * @param trap The <code>SnmpTrap</code> that is to be parsed.
	 */
	public SNMPPDU(SnmpTrap trap) {

		// Variable bindings are laid out so that item 1 is the timestamp, item 2 the trap OID,
		// then the trap's own bindings, and the enterprise OID last; printTrap and getSnmpTrap
		// read items 2 and the last one by position.
		snmpVersion = 1;
		Type = SNMP_PDU_V1TRAP;

		String sourceIP = trap.agentAddr.toString();
		// A loopback agent address is replaced by this host's address; if the local host cannot be
		// resolved the loopback text is kept and the exception is only logged.
		if (sourceIP.equals("127.0.0.1"))
		{
			try {
				InetAddress myMachine = InetAddress.getLocalHost();
				sourceIP = myMachine.getHostAddress();
				Logger.getLogger(LOGGER).info("V1 Trap: Translating source IP address: 127.0.0.1 -> " + sourceIP);
			} catch (UnknownHostException ex) {
				Logger.getLogger(LOGGER).throwing(SNMPPDU.class.getName(), "SNMPPDU (V1 Trap) Unknown Host Exception", ex);
			}
		}

		Src = new SNMPEntity(sourceIP);
		// Community strings that are printable become their text form; others fall back to the
		// octet string's toString.
		if (trap.communityString.isDisplayString())
			Context = new SNMPContext(trap.communityString.toDisplayString());
		else
			Context = new SNMPContext(trap.communityString.toString());

		// The follwing information is really the v3 varbind representation...
		VBLUpdate(0, SNMP_SYNTAX_TIMETICKS, // 1.3.6.1.2.1.1.3 sysUpTime
				"1.3.6.1.2.1.1.3.0", trap.timeStamp.getValue()); // Trap variable 1

		String enterpriseOID = trap.enterprise.toString();

		int genericTrap = trap.genericTrap;
		int specificTrap = trap.specificTrap;

		String trapOID;

		/*
		 * Check for Enterprise Specific trap and assign trapOID accordingly
		 */
		if (genericTrap == SNMP_TRAP_ENTERPRISESPECIFIC) {
			// Enterprise-specific traps get enterprise, ".0." and the specific number; for an
			// enterprise E and specific trap 7 this gives E.0.7.
			trapOID = enterpriseOID + ".0." + specificTrap;
		} else {
			// Generic traps map to the prefix plus genericTrap + 1, so linkDown (2) becomes
			// 1.3.6.1.6.3.1.1.5.3.
			trapOID =
				"1.3.6.1.6.3.1.1.5." + (genericTrap + 1);
		}

		VBLUpdate(0, SNMP_SYNTAX_OID,
			"1.3.6.1.6.3.1.1.4.1.0", trapOID); // Trap variable 2

		// 9999 acts as "no limit" on the number of bindings loaded.
		loadVarBindList(trap.varBindList(), 9999); // Varbind contents

		// Added after the trap's own bindings so it is always the last item, which getSnmpTrap
		// checks by name.
		VBLUpdate(0, SNMP_SYNTAX_OID,
			"1.3.6.1.6.3.1.1.4.3.0", enterpriseOID); // Trap variable last

		// Marks the object as a trap.
		PDUState = 3;

        Logger.getLogger(LOGGER).info("SNMPPDU from SnmpTrap, origin = " + Src.GetAddress() +
                ", context = " + Context.getContext() + ", enterprise = " + enterpriseOID + ", vblist size = " + trap.varBindList().size());
	}

	/**
	 * This constructor takes an SnmpV2Trap argument and parses it
	 * into an SNMPPDU.
	 *  
	 * @param trap The <code>SnmpV2Trap</code> that is to be parsed.
	 */
	public SNMPPDU(SnmpV2Trap trap) {

		snmpVersion = 2;
		// Operation 5 from the library marks an inform; every other operation is treated as a v2
		// trap.
		if (trap.operation == 5)
		{
			Type = SNMP_PDU_INFORM;
		}
		else
		{
			Type = SNMP_PDU_V2TRAP;
		}
		String sourceIP = trap.senderAddr.toString();
		if (sourceIP.equals("127.0.0.1"))
		{
			try {
				InetAddress myMachine = InetAddress.getLocalHost();
				sourceIP = myMachine.getHostAddress();
				Logger.getLogger(LOGGER).info("V2 Trap: Translating source IP address: 127.0.0.1 -> " + sourceIP);
			} catch (UnknownHostException ex) {
				Logger.getLogger(LOGGER).throwing(SNMPPDU.class.getName(), "SNMPPDU (V2 Trap) Unknown Host Exception", ex);
			}
		}
		Src = new SNMPEntity(sourceIP);
		if (trap.communityString.isDisplayString())
			Context = new SNMPContext(trap.communityString.toDisplayString());
		else
			Context = new SNMPContext(trap.communityString.toString());

		// Bindings are loaded in their received order, with no synthetic timestamp or enterprise
		// items added as in the v1 constructor.
		loadVarBindList(trap.varBindList(), 9999); // Varbind contents

		PDUState = 3;

		// Only used for the log line; it is the printable value of the last received binding.
		String enterpriseOID = trap.varBindAt(trap.varBindListSize() - 1).get_printable_value();

        Logger.getLogger(LOGGER).info("SNMPPDU from SnmpV2Trap, origin = " + Src.GetAddress() +
                ", context = " + Context.getContext() + ", enterprise = " + enterpriseOID + ", vblist size = " + trap.varBindList().size());
	}

	/**
	 * This constructor takes an SnmpPDU argument and parses it
	 * into an SNMPPDU.
	 * 
	 * @param rsp The <code>SnmpPDU</code> that is to be parsed.
	 * @param source The source <code>SNMPEntity</code>.
	 * @param context The <code>SNMPContext</code>.
	 */
	public SNMPPDU(SnmpPDU rsp, SNMPEntity source, SNMPContext context) {
		// Type and Correlator are left at 0 in the response constructors.
		snmpVersion = 1;

		Src = source;
		Context = context;
		Err = rsp.errorStatus;
		ErrIndex = rsp.errorIndex;
		// When the response carries an error, only the bindings up to the error index are kept; an
		// errorIndex of 2 loads the first two bindings, and an errorIndex of 0 with an error loads
		// none.
		int maxVarBinds = 9999;
		if (Err != 0) {
			maxVarBinds = ErrIndex;
		}
		loadVarBindList(rsp.varBindList(), maxVarBinds);
	}

	/**
	 * This constructor takes an SnmpV2PDU argument and parses it
	 * into an SNMPPDU.
	 * 
	 * @param rsp The <code>SnmpV2PDU</code> that is to be parsed.
	 * @param source The source <code>SNMPEntity</code>.
	 * @param context The <code>SNMPContext</code>.
	 */
	public SNMPPDU(SnmpV2PDU rsp, SNMPEntity source, SNMPContext context) {
		snmpVersion = 2;

		Src = source;
		Context = context;
		Err = rsp.errorStatus;
		ErrIndex = rsp.errorIndex;
		int maxVarBinds = 9999;
		if (Err != 0) {
			maxVarBinds = ErrIndex;
		}
		loadVarBindList(rsp.varBindList(), maxVarBinds);
	}

	/**
	 * This constructor takes an SnmpV3PDU argument and parses it
	 * into an SNMPPDU.
	 * 
	 * @param rsp The <code>SnmpV3PDU</code> that is to be parsed.
	 * @param source The source <code>SNMPEntity</code>.
	 * @param context The <code>SNMPContext</code>.
	 */
	public SNMPPDU(SnmpV3PDU rsp, SNMPEntity source, SNMPContext context) {
		snmpVersion = 3;

		Src = source;
		Context = context;
		Err = rsp.errorStatus;
		ErrIndex = rsp.errorIndex;
		int maxVarBinds = 9999;
		if (Err != 0) {
			maxVarBinds = ErrIndex;
		}
		// The engine ID array is taken as-is from the library field.
		if (rsp.contextEngineID != null) {
			engineID = rsp.contextEngineID.value;
		}
		loadVarBindList(rsp.varBindList(), maxVarBinds);
	}

	@Override
	public String toString() {
		String temp = "SNMPPDU ";

		// Unknown types are shown by their numeric value.
		switch (Type) {
			case SNMP_PDU_GET :
				temp += "GET";
				break;
			case SNMP_PDU_GETNEXT :
				temp += "GETNEXT";
				break;
			case SNMP_PDU_RESPONSE :
				temp += "RESPONSE";
				break;
			case SNMP_PDU_SET :
				temp += "SET";
				break;
			case SNMP_PDU_V1TRAP :
				temp += "V1TRAP";
				break;
			case SNMP_PDU_GETBULK :
				temp += "GETBULK";
				break;
			case SNMP_PDU_INFORM :
				temp += "INFORM";
				break;
			case SNMP_PDU_V2TRAP :
				temp += "V2TRAP";
				break;
			default :
				temp += Type;
				break;
		}

		temp += "\n";

		if (VBLList != null) {
			temp += VBLList.toString();
		}
		return temp;
	}

	/**
	 * This will be called from the SNMPPDU constructors to loop through
	 * the VarBinds in the input PDU and update this SNMPPDU with the
	 * information contained therein.
	 * 
	 * @param vector The VarBinds that are being parsed.
	 * @param maxVarBinds The maximum number of VarBinds to load.
	 */
	@SuppressWarnings("unchecked")
	protected void loadVarBindList(Vector vector, int maxVarBinds) {
		// A null list leaves VBLList untouched, so the object may still have no table.
		if (vector == null) {
			return;
		}

		SnmpVarBind vb;
		Object val;
		String oid;

		Enumeration vbenum = vector.elements();
		int itemno = 0;
		// Stops at the end of the vector or after maxVarBinds items, whichever comes first.
		while (vbenum.hasMoreElements() && itemno < maxVarBinds) {

			vb = (SnmpVarBind) vbenum.nextElement();
			val = vb.getVar();
			oid = vb.getOID().toString();

			// Every item is added with number 0, so VBLs.Add numbers them 1, 2, 3 in the order
			// received.
			switch (vb.get_syntax()) {
				case SNMP_SYNTAX_NOSUCHOBJECT :
					// oid exceptions, type specific
					VBLUpdate(0, SNMP_SYNTAX_NOSUCHOBJECT, oid, (String) null);
					break;
				case SNMP_SYNTAX_NOSUCHINSTANCE :
					// oid exceptions, type specific
					VBLUpdate(0, SNMP_SYNTAX_NOSUCHINSTANCE, oid, (String) null);
					break;
				case SNMP_SYNTAX_ENDOFMIBVIEW :
					// oid exceptions, type specific
					VBLUpdate(0, SNMP_SYNTAX_ENDOFMIBVIEW, oid, (String) null);
					break;
				case SNMP_SYNTAX_INT :
					VBLUpdate(0, SNMP_SYNTAX_INT, oid, ((Integer) val).intValue());
					break;
				// Both the raw bytes and their display-string form are stored; a null byte value
				// becomes an empty string value instead.
				case SNMP_SYNTAX_OCTETS :
					if (((OctetString) val).value != null) {
						VBLUpdate(0, SNMP_SYNTAX_OCTETS, oid, ((OctetString) val).value, ((OctetString) val).toDisplayString());
					} else {
						VBLUpdate(0, SNMP_SYNTAX_OCTETS, oid, "");
					}
					break;
				case SNMP_SYNTAX_OID :
					VBLUpdate(0, SNMP_SYNTAX_OID, oid, ((OID) val).toString());
					break;
				case SNMP_SYNTAX_IPADDR :
					VBLUpdate(0, SNMP_SYNTAX_IPADDR, oid, ((IPAddress) val).toString());
					break;
				case SNMP_SYNTAX_CNTR32 :
					VBLUpdate(0, SNMP_SYNTAX_CNTR32, oid, ((Counter) val).value);
					break;
				case SNMP_SYNTAX_GAUGE32 :
					VBLUpdate(0, SNMP_SYNTAX_GAUGE32, oid, ((Gauge) val).value);
					break;
				case SNMP_SYNTAX_TIMETICKS :
					VBLUpdate(0, SNMP_SYNTAX_TIMETICKS, oid, ((TimeTicks) val).value);
					break;
				case SNMP_SYNTAX_CNTR64 :
					// 64-bit counters are stored as decimal text, which AddToRealPDU parses back
					// with Long.parseLong.
					VBLUpdate(0, SNMP_SYNTAX_CNTR64, oid, String.valueOf(
							((Counter64)val).value));
					break;
				case SNMP_SYNTAX_UINT32 :
					VBLUpdate(0, SNMP_SYNTAX_UINT32, oid, ((Long) val).longValue());
					break;
				// Unrecognised syntaxes keep only their OID.
				default :
					VBLUpdate(0, SNMP_SYNTAX_EMPTY, oid, (String) null);
					break;
			}
			// Counts every processed binding, including exception and unknown ones, toward
			// maxVarBinds.
			itemno++;
		}
	}

	/**
	 * print the Trap
	 */

	public void printTrap() {
		// Types other than the three trap kinds leave both labels empty.
		String trapType = "";
		String trapVer = "";

		switch (Type) {

			case SNMP_PDU_V1TRAP :
				trapVer = "SNMPv1 ";
				trapType = "TRAP PDU\n"; 
				break;

			case SNMP_PDU_INFORM :
				trapVer = "SNMPv2 ";
				trapType = "INFORM PDU\n"; 
				break;

			case SNMP_PDU_V2TRAP :
				trapVer = "SNMPv2 ";
				trapType = "TRAP PDU\n"; 
				break;

		}

		String v2StandardTrapPrefix = "1.3.6.1.6.3.1.1.5.";
		int vblCount = GetVblCount();

		// Item 2 holds the trap OID in the layout the v1 trap constructor builds.
		String v2TrapOid = GetVblString(2);
		String trapStr = "";
		if (v2TrapOid != null)
		{
			// Standard trap OIDs are named from the single digit after the prefix, minus 1: ...5.3
			// gives digit 3, then 2, then linkDown; a digit outside 1 to 6 leaves the name empty.
			if (v2TrapOid.regionMatches(0, v2StandardTrapPrefix, 0, v2StandardTrapPrefix.length())) {
				int lastIdx = v2StandardTrapPrefix.length();
				// Reads exactly one character after the prefix.
				int digVal = Character.digit(v2TrapOid.charAt(lastIdx), 10);
				int genTrapType = digVal - 1;

				switch(genTrapType) {

				case 0: /* Cold Start */
					trapStr = "coldStart";
					break;

				case 1: /* Warm Start */
					trapStr = "warmStart";
					break;

				case 2: /* Link Down */
					trapStr = "linkDown";
					break;

				case 3: /* Link Up */
					trapStr = "linkUp";
					break;

				case 4: /* Authenication failure */
					trapStr = "authenticationFailure";
					break;

				case 5: /*  EGP Neighbor Loss */
					trapStr = "egpNeighborLoss";
					break;
				}
			}
			else {

				// Other trap OIDs are shown by their last component, for example 7 for E.0.7.
				int lastIdx = v2TrapOid.lastIndexOf(".");
				trapStr = v2TrapOid.substring(lastIdx + 1);
			}
		}
		
		// The enterprise is taken as the last binding's string value in both branches.
		if (VBLList != null) {
			Logger.getLogger(LOGGER).info(
					trapVer + trapType +
					"\tTrap        = " + trapStr + "\n" +
					"\tAgent       = " + Src.GetAddress() + "\n" +
					"\tCommunity   = " + Context.getContext() + "\n" +
					"\tEnterprise  = " + GetVblString(vblCount) +
					VBLList.toString());
		} else {
			Logger.getLogger(LOGGER).info(
					trapVer + trapType +
					"\tTrap        = " + trapStr + "\n" +
					"\tAgent       = " + Src.GetAddress() + "\n" +
					"\tCommunity   = " + Context.getContext() + "\n" +
					"\tEnterprise  = " + GetVblString(vblCount) + "\n" + "No Var " +
					"Binds!");
		}
	}

	/**
	 * Marks the object as a trap and records the endpoints without notifying observers.
	 */
	protected final void SetTrapInfo(SNMPEntity Src, SNMPEntity Dest,
			SNMPContext Context) {
				PDUState = 3;
				this.Src = Src;
				this.Dest = Dest;
				this.Context = Context;
			}

	/**
	 * Sets state 1 before notifying so observers see IsTimedOut true.
	 */
	protected final void SetTimeoutState(SNMPEntity Src, SNMPEntity Dest,
		SNMPContext Context, int Err) {
		PDUState = 1;

		this.Src = Src;
		this.Dest = Dest;
		this.Context = Context;
		this.Err = Err;

		// setChanged is required, otherwise notifyObservers does nothing.
		setChanged();
		notifyObservers();
		// Observers are dropped after one notification, so a later state change reaches nobody.
		deleteObservers();
	}

	/**
	 * Resp must be set before notifying, because observers read it through GetResponsePDU, which
	 * returns it only while PDUState is 2.
	 */
	protected final void SetResponseDone(SNMPEntity Src, SNMPEntity Dest,
		SNMPContext Context, SNMPPDU Resp) {
		PDUState = 2;

		this.Src = Src;
		this.Dest = Dest;
		this.Context = Context;
		this.Resp = Resp;

		setChanged(); notifyObservers(); deleteObservers();
	}

	/**
	 * Synchronized so concurrent constructors never receive the same ID.
	 */
	private static synchronized final int GetNewReqID() {
		return SNMPPDU.ReqID++;
	}

	protected final int GetCorrelator() {
		return Correlator;
	}

	/**
	 * Returns the correlator, the same value as GetCorrelator.
	 */
	public final int GetReqID() {
		return this.Correlator;
	}

	public final int GetType() {
		return Type;
	}

	public final int GetError() {
		return Err;
	}

	/**
	 * Counts entries in the table; indices run from 1 to this count when items were numbered
	 * automatically.
	 */
	public final int GetVblCount() {
		if (VBLList != null) {
			return VBLList.VBLCount();
		} else {
			return 0;
		}
	}

	/**
	 * Item 0 appends at the next index; a nonzero Item replaces whatever is stored at that index.
	 * Each overload returns 1.
	 */
	public final int AddVblItem(int Item, String OID, int Type, int smiIntx) {
		VBLUpdate(Item, Type, OID, smiIntx); return 1;
	}

	public final int AddVblItem(int Item, String OID) {
		VBLUpdate(Item, SNMP_SYNTAX_EMPTY, OID, (String) null); return 1;
	}

	public final int AddVblItem(int Item, String OID, int Type, long smiLong) {
		VBLUpdate(Item, Type, OID, smiLong); return 1;
	}

	public final int AddVblItem(int Item, String OID, int Type, String smiOCTETS) {
		VBLUpdate(Item, Type, OID, smiOCTETS); return 1;
	}

	public final int AddVblItem(int Item, String OID, int Type, byte[] Octets) {
		VBLUpdate(Item, Type, OID, Octets, (String) null); return 1;
	}

	public final int AddVblItem(int Item, String OID, int Type, int len, byte[] Octets) {
		VBLUpdate(Item, Type, OID, Octets, (String) null); return 1;
	}

	public final int AddVblItem(int Item, String OID, int Type) {
		VBLUpdate(Item, Type, OID, (String) null); return 1;
	}

	public int getMaxRepetitions() {
		return maxRepetitions;
	}

	public void setMaxRepetitions(int maxRepetitions) {
		this.maxRepetitions = maxRepetitions;
	}

	public int getNonRepeaters() {
		return nonRepeaters;
	}

	public void setNonRepeaters(int nonRepeaters) {
		this.nonRepeaters = nonRepeaters;
	}

	public int getVersion() {
		return snmpVersion;
	}

	public void setVersion(int version) {
		// Values other than 1, 2 or 3 are ignored and the old version is kept.
		if (version == 1 || version == 2 || version == 3) {
			this.snmpVersion = version;
		}
	}

	public byte[] getEngineID() {
		return engineID;
	}

	/**
	 * Indices are 1-based; a missing item yields 0, which callers cannot tell apart from a stored
	 * type of 0.
	 */
	public final int GetVblItemType(int vblIndex) {
		if (GetVblCount() != 0) {
			VBLItem vblItem = VBLList.Find(vblIndex);
			if (vblItem != null) {
				return vblItem.Type();
			}
		}

		return 0;
	}

	public final boolean IsVblItemValid(int vblIndex) {
		if (GetVblCount() != 0) {
			VBLItem vblItem = VBLList.Find(vblIndex);
			if (vblItem != null) {
				return true;
			}
		}

		return false;
	}

	public final String GetVblItemName(int vblIndex) {
		if (GetVblCount() != 0) {
			VBLItem vblItem = VBLList.Find(vblIndex);
			if (vblItem != null) {
				return vblItem.OID();
			}
		}

		return null;
	}

	/**
	 * Returns the int field only, so items stored through a long or string value read as 0 here.
	 */
	public final int GetVblInt(int vblIndex) {
		if (GetVblCount() != 0) {
			VBLItem vItem = VBLList.Find(vblIndex);
			if (vItem != null) {
				return vItem.IntValue();
			}
		}

		return 0;
	}

	public final long GetVblInt64(int vblIndex) {
		if (GetVblCount() != 0) {
			VBLItem vItem = VBLList.Find(vblIndex);
			if (vItem != null) {
				return vItem.LongValue();
			}
		}

		return 0;
	}

	public final long GetVblint64(int vblIndex) {
		return GetVblInt64(vblIndex);
	}

	public final String GetVblString(int vblIndex) {
		if (GetVblCount() != 0) {
			VBLItem vItem = VBLList.Find(vblIndex);
			if (vItem != null) {
				return vItem.StringValue();
			}
		}

		return null;
	}

	public final byte[] GetVblOctet(int vblIndex) {
		if (GetVblCount() != 0) {
			VBLItem vItem= VBLList.Find(vblIndex);
			if (vItem != null) {
				return vItem.OctetValue();
			}
		}

		return null;
	}

	/**
	 * Returns the item's string value, exactly like GetVblString.
	 */
	public final String GetVblOID(int vblIndex) {
		if (GetVblCount() != 0) {
			VBLItem vItem = VBLList.Find(vblIndex);
			if (vItem != null) {
				return vItem.StringValue();
			}
		}

		return null;
	}

	/**
	 * True only in state 1, set by SetTimeoutState.
	 */
	public final boolean IsTimedOut() {
		if (PDUState == 1) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Null unless a response has been recorded by SetResponseDone.
	 */
	public final SNMPPDU GetResponsePDU() {
		if (PDUState == 2) {
			return Resp;
		} else {
			return null;
		}
	}

	public final SNMPEntity GetResponseSrc() {
		return Src;
	}

	public final SNMPEntity GetResponseDest() {
		return Dest;
	}

	public final SNMPContext GetResponseContext() {
		return Context;
	}

	/**
	 * Each VBLUpdate overload creates the table on first use and fills one value field of a new
	 * item.
	 */
	public void VBLUpdate(int Item, int Type, String OID, int Value) {
		if (VBLList == null) {
			VBLList = new VBLs();
		}
		VBLList.Add(new VBLItem(Item, Type, OID, Value));
	}

	public void VBLUpdate(int Item, int Type, String OID, long Value) {
		if (VBLList == null) {
			VBLList = new VBLs();
		}
		VBLList.Add(new VBLItem(Item, Type, OID, Value));
	}

	public void VBLUpdate(int Item, int Type, String OID, String Value) {
		if (VBLList == null) {
			VBLList = new VBLs();
		}
		VBLList.Add(new VBLItem(Item, Type, OID, Value));
	}

	public void VBLUpdate(int Item, int Type, String OID, byte[] Value, String SValue) {
		if (VBLList == null) {
			VBLList = new VBLs();
		}
		VBLList.Add(new VBLItem(Item, Type, OID, Value, SValue));
	}

	/**
	 * This method is used to convert this <code>SNMPPDU</code> to an 
	 * <code>SnmpV3PDU</code>.
	 * 
	 * @param sourceEntity The source <code>SNMPEntity</code>.
	 * @param pdu The resulting <code>SnmpV3PDU</code>.
	 * @return The <code>SnmpV3PDU</code> converted from this <code>SNMPPDU</code>.
	 */
	protected SnmpV3PDU getSnmpV3PDU(SNMPEntity sourceEntity, SnmpV3PDU pdu) {
		// Records the sending entity as this object's source as a side effect.
		Src = sourceEntity;
		pdu.correlator = Correlator;

		// Types without a case leave pdu.operation as the caller set it.
		switch (Type) {
			case SNMP_PDU_GET:
				pdu.operation = 0;
				break;
			case SNMP_PDU_GETNEXT:
				pdu.operation = 1;
				break;
			case SNMP_PDU_SET:
				pdu.operation = 3;
				break;
			case SNMP_PDU_GETBULK:
				pdu.operation = 4;
				pdu.maxRepetitions = maxRepetitions;
				pdu.nonRepeaters = nonRepeaters;
				break;
			case SNMP_PDU_INFORM:
				pdu.operation = 5;
				break;
		}
		// Walks indices 1 to count, so every index in that range must hold an item.
		int end = this.GetVblCount() + 1;
		for (int x = 1; x < end; x++) {
			VBLItem Item = VBLList.Find(x);
			Item.AddToRealPDU(pdu);
		}

		return pdu;
	}

	/**
	 * This method is used to convert this <code>SNMPPDU</code> to an 
	 * <code>SnmpV2PDU</code>.
	 * 
	 * @param sourceEntity The source <code>SNMPEntity</code>.
	 * @param pdu The resulting <code>SnmpV2PDU</code>.
	 * @return The <code>SnmpV2PDU</code> converted from this <code>SNMPPDU</code>.
	 */
	protected SnmpV2PDU getSnmpV2PDU(SNMPEntity sourceEntity, SnmpV2PDU pdu) {
		Src = sourceEntity;
		pdu.correlator = Correlator;

		switch (Type) {
			case SNMP_PDU_GET:
				pdu.operation = 0;
				break;
			case SNMP_PDU_GETNEXT:
				pdu.operation = 1;
				break;
			case SNMP_PDU_SET:
				pdu.operation = 3;
				break;
			case SNMP_PDU_GETBULK:
				pdu.operation = 4;
				pdu.maxRepetitions = maxRepetitions;
				pdu.nonRepeaters = nonRepeaters;
				break;
			case SNMP_PDU_INFORM:
				pdu.operation = 5;
				break;
			case SNMP_PDU_V2TRAP:
				pdu.operation = 6;
				break;
		}
		int end = this.GetVblCount() + 1;
		for (int x = 1; x < end; x++) {
			VBLItem Item = VBLList.Find(x);
			Item.AddToRealPDU(pdu);
		}

		return pdu;
	}

	/**
	 * This method is used to convert this <code>SNMPPDU</code> to an 
	 * <code>SnmpPDU</code>.
	 * 
	 * @param sourceEntity The source <code>SNMPEntity</code>.
	 * @param pdu The resulting <code>SnmpPDU</code>.
	 * @return The <code>SnmpPDU</code> converted from this <code>SNMPPDU</code>.
	 */
	protected SnmpPDU getSnmpPDU(SNMPEntity sourceEntity, SnmpPDU pdu) {
		Src = sourceEntity;
		pdu.correlator = Correlator;

		// Only GET, GETNEXT and SET set an operation in the v1 form.
		switch (Type) {
			case SNMP_PDU_GET:
				pdu.operation = 0;
				break;
			case SNMP_PDU_GETNEXT:
				pdu.operation = 1;
				break;
			case SNMP_PDU_SET:
				pdu.operation = 3;
				break;
		}
		int end = this.GetVblCount() + 1;
		for (int x = 1; x < end; x++) {
			VBLItem Item = VBLList.Find(x);
			Item.AddToRealPDU(pdu);
		}

		return pdu;
	}

	/**
	 * This method is used to convert this <code>SNMPPDU</code> to an 
	 * <code>SnmpTrap</code>.
	 * 
	 * @param sourceEntity The source <code>SNMPEntity</code>.
	 * @param trap The resulting <code>SnmpTrap</code>.
	 * @return The <code>SnmpTrap</code> converted from this <code>SNMPPDU</code>.
	 */
	protected SnmpTrap getSnmpTrap(SNMPEntity sourceEntity, SnmpTrap trap) {
		Src = sourceEntity;

		// The agent address comes from the sending entity, not from a stored binding.
		trap.agentAddr = new IPAddress(sourceEntity.GetAddress());
		// Item 1 is read as the timestamp through its long value.
		trap.timeStamp = new TimeTicks(GetVblInt64(1));

		// Item 2 is read as the trap OID, matching the order the v1 trap constructor writes.
		String trapOIDStr = GetVblOID(2);
		// A trailing ".0" is cut back to the standard prefix plus two characters, so
		// 1.3.6.1.6.3.1.1.5.3.0 becomes 1.3.6.1.6.3.1.1.5.3.
		if (trapOIDStr.endsWith(".0")) {
			trapOIDStr = trapOIDStr.substring(0, ("1.3.6.1.6.3.1.1.5".length() + 2));
		}

		int lastIdx = trapOIDStr.lastIndexOf(".");

		//// Generic Trap Type
		int vCount = GetVblCount();
		if (trapOIDStr.startsWith("1.3.6.1.6.3.1.1.5")) { // Trap Type
			char gen_trap_type_char = trapOIDStr.charAt(lastIdx + 1);
			// For 1.3.6.1.6.3.1.1.5.3 the digit after the last dot is 3, giving generic trap 2.
			trap.genericTrap = Character.digit(gen_trap_type_char, 10) - 1;
	
			//// Enterprise ID
			if (GetVblItemName(vCount).equals("1.3.6.1.6.3.1.1.4.3.0")) {
				// When the last binding is the enterprise item, its value becomes the enterprise
				// and vCount drops by one so it is not copied again below.
				trap.enterprise = new OID(GetVblOID(vCount));
				vCount--;
			} else {
				trap.enterprise = new OID("1.3.6.1.6.3.1.1.5");
			}
		} else {
			// Any other trap OID is treated as enterprise-specific and split into enterprise and
			// specific number.
			trap.genericTrap = SNMP_TRAP_ENTERPRISESPECIFIC; // enterprise specific
	
			//// Specific Trap Number
			String s = trapOIDStr.substring(lastIdx + 1);
			// The last OID component must be a decimal integer, or Integer.valueOf throws
			// NumberFormatException.
			trap.specificTrap = Integer.valueOf(s).intValue();
	
			//// Enterprise ID
			if (trapOIDStr.charAt(lastIdx - 1) == '0') {
				// Strips the ".0" separator: for E.0.7 lastIdx moves back two places so the
				// enterprise becomes E.
				lastIdx -= 2;
			}
			trap.enterprise = new OID(trapOIDStr.substring(0, lastIdx));
		}

		// Starts at 3 because items 1 and 2 were consumed as timestamp and trap OID above.
		for (int i = 3; i <= vCount; i++) {
			VBLItem Item = VBLList.Find(i);
			Item.AddToRealPDU(trap);
		}

		return trap;
	}

	/**
	 * Table of bindings keyed by 1-based item number, stored in a Hashtable rather than a list.
	 */
	static class VBLs {

		private Hashtable VBLList = new Hashtable();

		public void Add(VBLItem Item) {
			// Item 0 means "append": with two items stored, a new item gets number 3, and the
			// number is written back into the item.
			if (Item.ItemNo() == 0) {
				// No Reference Number
				Item.Item = VBLList.size() + 1;
			}
			// An item with a number already present replaces the old entry and the count does not
			// grow.
			VBLList.put(new Integer(Item.ItemNo()), Item);
		}

		public void Flush() {
			VBLList.clear();
		}

		/**
		 * Returns null for numbers not present.
		 */
		public VBLItem Find(int Item) {
			return (VBLItem) VBLList.get(new Integer(Item));
		}

		public int VBLCount() {
			return VBLList.size();
		}

		public String toString() {
			String temp = "";
			VBLItem Item;

			// Assumes keys run from 1 to size without gaps; a missing key makes Item null and
			// toString throws NullPointerException.
			for (int x = 1; x <= VBLList.size(); x++) {
				Item = this.Find(x);
				temp += Item.toString();
			}
			return temp;
		}
	}

	/**
	 * One variable binding; its Type decides which of iValue, lValue, sValue and oValue carries
	 * the value, and the other fields stay at their defaults.
	 */
	static class VBLItem {

		int Item, Type;
		String OID;
		int iValue;
		long lValue;
		String sValue;
		byte[] oValue;

		public VBLItem(int Item, int Type, String OID, int Value) {
			this.iValue = Value;
			iSetup(Item, Type, OID);
		}

		public VBLItem(int Item, int Type, String OID, long Value) {
			this.lValue = Value;
			iSetup(Item, Type, OID);
		}

		public VBLItem(int Item, int Type, String OID, String Value) {
			this.sValue = Value;
			iSetup(Item, Type, OID);
		}

		public VBLItem(int Item, int Type, String OID, byte[] Value, String SValue) {
			this.oValue = Value;
			this.sValue = SValue;
			iSetup(Item, Type, OID);
		}

		/**
		 * Shared by the constructors after the value field has been set.
		 */
		private void iSetup(int Item, int Type, String OID) {
			this.Item = Item;
			this.Type = Type;
			this.OID = OID;
		}

		public String OID() {
			return this.OID;
		}

		public int ItemNo() {
			return this.Item;
		}

		public int Type() {
			return this.Type;
		}

		public int IntValue() {
			return this.iValue;
		}

		public long LongValue() {
			return this.lValue;
		}

		public String StringValue() {
			return this.sValue;
		}

		public byte[] OctetValue() {
			return this.oValue;
		}

		public String toString() {
			String str;

			// OIDs under this prefix are shown with a readable name for the six listed leaves; any
			// other OID under it gets no name, only the OID in brackets.
			if (OID.startsWith("1.3.6.1.6.3.15.1.1")) {
				str = "\n\tVBL" + Item + ": ";
				if (OID.equals("1.3.6.1.6.3.15.1.1.1.0")) {
					str += "usmStatsUnsupportedSecLevels";
				} else if (OID.equals("1.3.6.1.6.3.15.1.1.2.0")) {
					str += "usmStatsNotInTimeWindows";
				} else if (OID.equals("1.3.6.1.6.3.15.1.1.3.0")) {
					str += "usmStatsUnknownUserNames";
				} else if (OID.equals("1.3.6.1.6.3.15.1.1.4.0")) {
					str += "usmStatsUnknownEngineIDs";
				} else if (OID.equals("1.3.6.1.6.3.15.1.1.5.0")) {
					str += "usmStatsWrongDigests";
				} else if (OID.equals("1.3.6.1.6.3.15.1.1.6.0")) {
					str += "usmStatsDecryptionErrors";
				}
				str += " (" + OID + ")";
			} else {
				str = "\n\tVBL" + Item + ": " + OID;
			}

			switch (Type) {
				case SNMP_SYNTAX_INT:
					str = str + " (INT) = " + iValue;
					break;
				// Octet items with text are shown trimmed when printable, otherwise as the bytes
				// of the string; items with only raw bytes show the byte array.
				case SNMP_SYNTAX_OCTETS:
					if (sValue != null) {
						OctetString octStr = new OctetString(sValue.getBytes());
						if (octStr.isDisplayString()) {
							str += " (OCTETS) = " + sValue.trim();
						} else {
							StringBuilder s = new StringBuilder(" (OCTETS) = ");
							byte[] data = sValue.getBytes();
							s.append(Arrays.toString(data));
							str += s.toString();
						}
					} else {
						StringBuilder s = new StringBuilder(" (OCTETS) = ");
						s.append(Arrays.toString(oValue));
						str += s.toString();
					}
					break;
				case SNMP_SYNTAX_OID:
					str = str + " (OID) = " + sValue;
					break;
				case SNMP_SYNTAX_IPADDR:
					str = str + " (IPADDRESS) = " + sValue;
					break;
				case SNMP_SYNTAX_CNTR32:
					str = str + " (COUNTER) = " + lValue;
					break;
				case SNMP_SYNTAX_GAUGE32:
					str = str + " (GAUGE) = " + lValue;
					break;
				case SNMP_SYNTAX_TIMETICKS:
					str = str + " (TIMETICKS) = " + lValue;
					break;
				case SNMP_SYNTAX_UINT32:
					str = str + " (UNSIGNED) = " + lValue;
					break;
				case SNMP_SYNTAX_CNTR64:
					str = str + " (COUNTER64) = " + sValue;
					break;
				case SNMP_SYNTAX_NULL:
					str = str + " (NULL)";
					break;
				case SNMP_SYNTAX_NOSUCHOBJECT:
					str = str + " (NO SUCH OBJECT)";
					break;
				case SNMP_SYNTAX_NOSUCHINSTANCE:
					str = str + " (NO SUCH INSTANCE)";
					break;
				case SNMP_SYNTAX_ENDOFMIBVIEW:
					str = str + " (END OF MIB VIEW)";
					break;
				case SNMP_SYNTAX_EMPTY:
					break;
				default:
					str += " (UNKNOWN)";
					break;
			}

			return str;
		}

		/**
		 * Writes this item into a library PDU; the octet, bits and opaque cases prefer the text
		 * value and fall back to the raw bytes.
		 */
		public void AddToRealPDU(SnmpMetaPDU pdu) {
			switch (Type) {
				case SNMP_SYNTAX_INT:
					pdu.addVarBind(OID, new Integer(iValue)); break;
				case SNMP_SYNTAX_OCTETS:
				case SNMP_SYNTAX_BITS:
				case SNMP_SYNTAX_OPAQUE:
					if (sValue != null) {
						pdu.addVarBind(OID, new OctetString(sValue, true));
					} else {
						pdu.addVarBind(OID, new OctetString(oValue));
					}
					break;
				case SNMP_SYNTAX_OID:
					pdu.addVarBind(OID, new OID(sValue)); break;
				case SNMP_SYNTAX_IPADDR:
					pdu.addVarBind(OID, new IPAddress(sValue)); break;
				case SNMP_SYNTAX_CNTR32:
					pdu.addVarBind(OID, new Counter(lValue)); break;
				case SNMP_SYNTAX_GAUGE32:
					pdu.addVarBind(OID, new Gauge(lValue)); break;
				case SNMP_SYNTAX_UINT32:
					pdu.addVarBind(OID, new Long(lValue)); break;
				case SNMP_SYNTAX_CNTR64:
					// Reverses the decimal-text storage used for 64-bit counters.
					pdu.addVarBind(OID, new Counter64(Long.parseLong(sValue))); break;
				case SNMP_SYNTAX_TIMETICKS:
					pdu.addVarBind(OID, new TimeTicks(lValue)); break;
				case SNMP_SYNTAX_NOSUCHOBJECT:
				case SNMP_SYNTAX_NOSUCHINSTANCE:
				case SNMP_SYNTAX_ENDOFMIBVIEW:
				case SNMP_SYNTAX_NULL:
				case SNMP_SYNTAX_EMPTY:
					// Exception, null and empty items are sent as an OID with no value.
					pdu.addVarBind(OID); break;
				// Items with any other type are silently left out of the library PDU.
				default:
					break;
			}
		}
	}

	public boolean isClean() {
		return Clean;
	}

	public void setClean(boolean clean) {
		Clean = clean;
	}

	/**
	 * The raw state value; see the PDUState field for what 1, 2 and 3 mean.
	 */
	public int getPDUState() {
		return PDUState;
	}

	public void setPDUState(int state) {
		PDUState = state;
	}

	public int getCorrelator() {
		return Correlator;
	}

	public void setCorrelator(int correlator) {
		Correlator = correlator;
	}

	public SNMPEntity getSrc() {
		return Src;
	}

	public void setSrc(SNMPEntity src) {
		Src = src;
	}

	public SNMPEntity getDest() {
		return Dest;
	}

	public void setDest(SNMPEntity dest) {
		Dest = dest;
	}

	public SNMPContext getContext() {
		return Context;
	}

	public void setContext(SNMPContext context) {
		Context = context;
	}

	public SNMPPDU getResp() {
		return Resp;
	}

	public void setResp(SNMPPDU resp) {
		Resp = resp;
	}

	public VBLs getVBLList() {
		return VBLList;
	}

	/**
	 * Replaces the whole table, so a null list makes GetVblCount return 0.
	 */
	public void setVBLList(VBLs list) {
		VBLList = list;
	}

	public int getSnmpVersion() {
		return snmpVersion;
	}

	public void setSnmpVersion(int snmpVersion) {
		this.snmpVersion = snmpVersion;
	}

	public int getErr() {
		return Err;
	}

	public void setErr(int err) {
		Err = err;
	}

	public int getType() {
		return Type;
	}

	public void setType(int type) {
		Type = type;
	}

	public void setEngineID(byte[] engineID) {
		this.engineID = engineID;
	}
}
