package com.ibm.usmi.snmp.client;

import com.ibm.sysmgmt.utils.IpAddrUtil;
import com.syrerio.snmp.data.OID;

import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The SNMPMultihomedCheck Class uses the SNMP stack to walk MIBs
 * to obtain addresses for a multihomed device, and then notifies
 * listeners when a new device is discovered.  It can also
 * be used to without notiying listeners to walk a device's MIBs
 * in order to discover additional IP addresses.
 * This class is also used to determine the Subnet Mask
 * of a discovered interface. It does this by offering an
 * observer so callbacks are issued when a response is
 * received.
 */
public class SNMPMultiHomedcheck implements Observer {

	static Logger                               logger                          = Logger.getLogger("com.syrerio.twg.snmp");
	/**
	 * SNMP Stack
	 */
	private SNMP                                snmpStack;
	/**
	 * Structure containing information about the device
	 * that the requests are sent to (The managed device)
	 */
	private SNMPDeviceData                      deviceData;
	/**
	 * SNMP Entity containing information about where and how
	 * to send PDUs
	 */
	private SNMPEntity                          targetEntity;
	/**
	 * Context object containing community string and/or
	 * User based security information
	 */
	private SNMPContext                         context;

	private SNMPEntity                          sourceEntity;

	/**
	 * The current search phase.  A value
	 * of 0 means the MIB-II IP Address Table (.1.3.6.1.2.1.4.20)
	 * is being walked, a value of 1 means the MIB-II Interface Table
	 * (1.3.6.1.2.1.2.2) is being walked, a value of 2 means the SNMPv3
	 * engine ID is being requested
	 */
	private int                                 searchPhase;

	/**
	 * The addresses discovered so far by this class.
	 */
	private Vector                              addressList                     = new Vector();
	/**
	 * if this search is synchronous or asynchronous.  If
	 * true, the constructor does not return until the search is
	 * complete, else the constructor returns immediately
	 */
	private boolean                             synchronous;
	/**
	 * MOID to be used if a device is determined
	 */
	private long                                moid;
	/**
	 * If set to true, control will return immediately to the
	 * constructor caller
	 */
	private boolean                             dontWait;
	/**
	 * The class that will be notified when a new device is discovered
	 */
	private SNMPNewDeviceListener               listener                        = null;

	/**
	 * Walk cursors: a row is accepted only if its OID sorts after the last one seen, which stops
	 * the walk once the agent wraps or repeats.
	 */
	private OID                                 lastIpAddressOID                = new OID(
	                                                                                    "1.3.6.1");

	private OID                                 lastPhyAddressOID               = new OID(
	                                                                                    "1.3.6.1");

	/**
	 * The searching constructor of this function is used to search for
	 * addresses of a multihomed device.
	 *
	 * @param source -
	 *            Source address block to send from
	 * @param deviceData -
	 *            Information about the device we are searching for addresses
	 *            for
	 * @param synchronous -
	 *            if this search will return upon initialization
	 */
	public SNMPMultiHomedcheck(SNMPEntity source, SNMPDeviceData deviceData,
	        boolean synchronous) {
	    // Starts phase 0 by walking the IP address table (address, ifIndex, mask columns) as soon
	    // as the object is built.
	    super();
		snmpStack = SNMPPlugin.getSNMPStack();
		this.deviceData = deviceData;
		targetEntity = new SNMPEntity(deviceData.getIpAddress());
		targetEntity.SetPort(deviceData.getPort());
		context = new SNMPContext(deviceData.getCommunityName());
		sourceEntity = source;
		this.synchronous = synchronous;
		if (buildAndSend("1.3.6.1.2.1.4.20.1.1", "1.3.6.1.2.1.4.20.1.2",
		        "1.3.6.1.2.1.4.20.1.3")) {
			// Blocks only if the first send succeeded; otherwise nothing would ever call notifyAll
			// and the wait would hang.
			if (synchronous)
				synchronized (this) {
					try {
						// Loops to guard against spurious wakeups; an interrupt ends the wait
						// early with the search still running.
						while (!dontWait)
							wait();
					} catch (InterruptedException ie) {
					}
				}
		}
	}

	/**
	 * The notifying constructor of this function is used to search for addresses
	 * of a multihomed and then notifies if a new address was found.
	 *
	 * @param source -
	 *            Source address block to send from
	 * @param deviceData -
	 *            Information about the device we are searching for addresses
	 *            for
	 * @param waitForDevice -
	 *            if this search will return upon initialization
	 * @param listener -
	 *            Interface to be notified if a device is discovered
	 */
	public SNMPMultiHomedcheck(SNMPEntity source, SNMPDeviceData deviceData,
	        boolean waitForDevice, SNMPNewDeviceListener listener) {
	    super();
		snmpStack = SNMPPlugin.getSNMPStack();
		this.deviceData = deviceData;
		this.listener = listener;
		targetEntity = new SNMPEntity(deviceData.getIpAddress());
		targetEntity.SetPort(deviceData.getPort());
		context = new SNMPContext(deviceData.getCommunityName());
		sourceEntity = source;

		synchronous = waitForDevice;
		if (buildAndSend("1.3.6.1.2.1.4.20.1.1", "1.3.6.1.2.1.4.20.1.2",
		        "1.3.6.1.2.1.4.20.1.3")) {
			if (waitForDevice)
				synchronized (this) {
					try {
						while (!dontWait)
							wait();
					} catch (InterruptedException ie) {
					}
				}
		}

	}

	/**
	 * Helper function used to build the request PDUs sent to the stack for
	 * processing. This function builds a request PDU with up to three items in
	 * the variable binding list
	 *
	 * @param VBLOne -
	 *            oid of first variable in vbl
	 * @param VBLTwo -
	 *            oid of second variable in vbl if it is null, this binding is
	 *            ignored
	 * @param VBLThree -
	 *            oid of third variable in vbl if null this binding is ignored
	 * @return returns true if the message was successfully sent
	 */
	private boolean buildAndSend(String VBLOne, String VBLTwo, String VBLThree) {
		// Each request registers this object as observer, so every response arrives in update().
		SNMPPDU requestPDU = new SNMPPDU(161, this);
		requestPDU.setVersion(deviceData.getVersion());
		requestPDU.AddVblItem(0, VBLOne);
		// Optional columns are simply left out, giving a one or two item request.
		if (VBLTwo != null)
			requestPDU.AddVblItem(0, VBLTwo);
		if (VBLThree != null)
			requestPDU.AddVblItem(0, VBLThree);
		if (snmpStack != null) {
			if (snmpStack.SubmitPDU(sourceEntity, targetEntity, context,
			        requestPDU) == 1)
				return true;
		}

		return false;
	}

	/**
	 * Callback set by the SNMP stack
	 */
	public void update(Observable o, Object arg) {
		// Any failure is turned into TWGSNMPException so the catch moves to the next phase; a good
		// row sends the next walk step instead.
		SNMPPDU Base = (SNMPPDU) o;
		boolean GoodRsp = false;
		boolean GoodResponse = false;

		try {
			if (Base.IsTimedOut())
				throw new TWGSNMPException(
				        "SNMPMultiHomedcheck: PDU request timed out");

			SNMPPDU Rcv = Base.GetResponsePDU();

			if (Rcv == null)
				throw new TWGSNMPException(
				        "SNMPMultiHomedcheck: Rcv is null");

			if (Rcv.GetError() != 0)
				throw new TWGSNMPException(
				        "SNMPMultiHomedcheck: response PDU error = "
				                + Rcv.GetError());

			if (Rcv.GetVblCount() <= 0)
				throw new TWGSNMPException(
				        "SNMPMultiHomedcheck: Vbl count of response is <= 0");

			GoodRsp = false;

			// The first version 3 response supplies the engine ID unless one is already known.
			if (deviceData.getVersion() == 3) {
				if (deviceData.getEngineID() == null)
					deviceData.setEngineID(Rcv.getEngineID());
			}

			String name1 = Rcv.GetVblItemName(1);

			// if this is a response for /ipaddrtable
			if (name1.startsWith("1.3.6.1.2.1.4.20.1.1")
			        && Rcv.GetVblItemType(1) == 64) {
				String ipAddress = Rcv.GetVblString(1);
				String name2 = Rcv.GetVblItemName(2);
				String name3 = Rcv.GetVblItemName(3);
				String netmask = null;
				int ifTableOff = 0;

				if (name2.startsWith("1.3.6.1.2.1.4.20.1.2")) {
					if (Rcv.GetVblItemType(2) == 2) {
						ifTableOff = Rcv.GetVblInt(2);
					}
					GoodRsp = true;
				}

				if (name3.startsWith("1.3.6.1.2.1.4.20.1.3")) {
					if (Rcv.GetVblItemType(3) == 64) {
						// The loopback address gets no mask, so its block keeps a null netmask.
						if (ipAddress != null && !ipAddress.equals("127.0.0.1")) {
							netmask = Rcv.GetVblString(3);
							logger
							        .log(Level.FINEST,
							                "SNMPMultiHonedcheck - Subnet Mask = "
							                        + netmask);

							try {
								deviceData.setMask(IpAddrUtil
								        .getSubnetMask(netmask));
							} catch (NumberFormatException nse) {
								logger
								        .log(
								                Level.WARNING,
								                        "Received PDU from IP address:"
								                                + ipAddress
								                                + " for OID: "
								                                + name3
								                                + " with invalid subnet mask : "
								                                + netmask);
								// A bad mask aborts this table and moves on to the interface
								// phase.
								throw new TWGSNMPException(
								        "invalid subnet mask: " + netmask);
							}
						}
					}
					GoodRsp = true;
				}

				GoodResponse = false;

				if ((GoodRsp)
				        && (lastIpAddressOID.compareTo(new OID(name1)) < 0)) {
					lastIpAddressOID = new OID(name1);
					SNMPAddressBlock addressBlock;

					GoodResponse = true;

					// Sends the next step with the row's own OIDs, continuing the walk one row per
					// response.
					if (!buildAndSend(name1, name2, name3)) {
						GoodResponse = false;
						searchPhase++;
					}

					addressBlock = new SNMPAddressBlock(ipAddress, null,
					        netmask, null, ifTableOff, 1);

					if (addressBlock.ValidMultiHomedType())
						addressList.addElement(addressBlock);
				}
			} else if (name1.startsWith("1.3.6.1.2.1.2.2.1.6")
			        && Rcv.GetVblItemType(1) == 4) {
				// /ifphysicaladdress

				String name2 = Rcv.GetVblItemName(2);
				byte[] physicalAddress = Rcv.GetVblOctet(1);
				int interfaceType = 0;
				int returnedOff = 0;
				// The trailing sub-identifier is the interface index, e.g. "...2.2.1.6.3" gives 3;
				// if parsing fails it stays 0.
				int Len = name1.lastIndexOf(".");
				String end;

				try {
					end = name1.substring(Len + 1);
					returnedOff = Integer.parseInt(end);
				} catch (StringIndexOutOfBoundsException se) {
				} catch (NumberFormatException ne) {
				}

				if (name2.startsWith("1.3.6.1.2.1.2.2.1.3")) {
					if (Rcv.GetVblItemType(2) == 2) {
						interfaceType = Rcv.GetVblInt(2);
					}
					GoodRsp = true;
				}

				GoodResponse = false;

				if ((GoodRsp)
				        && (lastPhyAddressOID.compareTo(new OID(name1)) < 0)) {// found a good id
					lastPhyAddressOID = new OID(name1);
					SNMPAddressBlock addressBlock;

					GoodResponse = true;

					// Matches the interface row to the address block whose ifIndex offset equals
					// it, sets its type and MAC, and drops it if it no longer qualifies.
					Enumeration addressBlockEnum = addressList.elements();
					while (addressBlockEnum.hasMoreElements()) {
						try {
							addressBlock = (SNMPAddressBlock) addressBlockEnum
							        .nextElement();
							if (addressBlock.GetOffset() == returnedOff) {
								addressBlock.SetType(interfaceType);
								addressBlock.SetPhyAddress(physicalAddress);

								if (!addressBlock.ValidMultiHomedType()) {
									addressList.removeElement(addressBlock);

									// Leaves the loop right after any removal, so the enumeration is
									// not used on a changed Vector.
									break;
								}
							}
						} catch (NoSuchElementException ne) {
						}
					}

					if (!buildAndSend(name1, name2, null))
						GoodResponse = false;
				}

				if (!GoodResponse)
					throw new TWGSNMPException(
					        "SNMPMultiHomedcheck: interface walk ended");
			} else if (name1.equals("1.3.6.1.6.3.10.2.1.1.0")
			        && Rcv.GetVblItemType(1) == 4) {

				// /Snmpv3 engine ID was successfully found
				if (!(deviceData.getSystemSubTree().getSysObjectID().equals("1.3.6.1.4.1.6203.14") || (deviceData
				        .getSystemSubTree().getSysObjectID()
				        .equals("1.3.6.1.4.1.1588.2.1.1.1")))) {
					deviceData.setEngineID(Rcv.GetVblOctet(1));
				}

				// Phase 3 is past every branch below, so the search finishes.
				searchPhase = 3;

			} else {
				throw new TWGSNMPException(
				        "SNMPMultiHomedcheck: Response did not match expect OIDs");
			}

			Rcv = null;

		} catch (TWGSNMPException tse) {
			GoodResponse = false;
			// Phases advance 0 to 1 to 2 on a failed or finished walk; phase 2 asks for the engine
			// ID only for non version 3 devices.
			searchPhase++;

		}

		Base = null;

		if (!GoodResponse)
			if (searchPhase == 1)
				buildAndSend("1.3.6.1.2.1.2.2.1.6", "1.3.6.1.2.1.2.2.1.3", null);
			else if (searchPhase == 2) {
				if (deviceData.getVersion() != 3)
					buildAndSend("1.3.6.1.6.3.10.2.1.1", null, null);
				else
				    AllDoneHere();
			} else
				AllDoneHere();

	}

	private void AllDoneHere() {
		int matchIndex = 0;
		boolean foundMatch = false;
		Enumeration addressBlockEnum;
		SNMPAddressBlock addressBlock;
		SNMPAddressBlock firstAddressBlock;
		int orgSize;

		if (!addressList.isEmpty()) {
			addressBlockEnum = addressList.elements();

			while (addressBlockEnum.hasMoreElements()) {
				try {
					addressBlock = (SNMPAddressBlock) addressBlockEnum
					        .nextElement();

					if (!(addressBlock.GetIPAddress().equals(targetEntity
					        .GetAddress()))) {
						matchIndex++;
					} else {
						foundMatch = true;
						break;
					}
				} catch (NoSuchElementException ndex) {
					matchIndex++;
				}
			}

			if (foundMatch) {
				firstAddressBlock = (SNMPAddressBlock) addressList
				        .elementAt(matchIndex);
				addressList.removeElementAt(matchIndex);
				addressList.insertElementAt(firstAddressBlock, 0);
			} else {
				firstAddressBlock = new SNMPAddressBlock(targetEntity
				        .GetAddress(), null, "0.0.0.0", null, 0, 1);
				addressList.insertElementAt(firstAddressBlock, 0);
			}

		} else {
			firstAddressBlock = new SNMPAddressBlock(targetEntity.GetAddress(),
			        null, "0.0.0.0", null, 0, 1);
			addressList.insertElementAt(firstAddressBlock, 0);

		}

		addressBlockEnum = addressList.elements();

		orgSize = addressList.size();

		SNMPAddressBlock firstTemp[] = new SNMPAddressBlock[orgSize];
		int offset = 0;

		while (addressBlockEnum.hasMoreElements()) {
			try {
				addressBlock = (SNMPAddressBlock) addressBlockEnum
				        .nextElement();
				// Commits every block before handing the array to the listener.
				addressBlock.Commit();
				firstTemp[offset] = addressBlock;
				offset++;
			} catch (NoSuchElementException ndex) {
			}
		}

		if (firstTemp.length != 0) {
			// There are addresses to create, notify the listener
			if (listener != null) {
				logger.log(Level.FINEST,
				        "Ready to update or create SNMP device");
				listener.deviceDiscovered(firstTemp, deviceData);
			}
		}

		if (synchronous) {
			synchronized (this) {
				// Set under the lock before notifyAll so a waiting constructor sees it and
				// returns.
				dontWait = true;
				notifyAll();
			}
		}
	}

    public long getMoid() {
        return moid;
    }

}
