package com.ibm.usmi.snmp.client;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Observable;
import java.util.Observer;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * <p>TWGSNMPNewDeviceCheck is an Observer that gets the 6 default MIB variables from a new device:
 * <ul>
 * <li>sysDescription</li>
 * <li>sysObjectID</li>
 * <li>sysUpTime</li>
 * <li>sysContact</li>
 * <li>sysName</li>
 * <li>sysLocation</li>
 * </ul>
 * </p>
 */
public class TWGSNMPNewDeviceCheck implements Observer {

    static Logger logger = Logger.getLogger("com.syrerio.twg.snmp");
    private SystemSubTree systemSubTree;
    private boolean retStatus;
    private boolean dontWait;

	private Object lock = new Object();

	/**
	 * Constructor for TWGSNMPNewDeviceCheck
	 * @param newDevice TWGSNMPNewDevice new device to check, this information will be used to submit PDU to stack
	 */
	public TWGSNMPNewDeviceCheck(TWGSNMPNewDevice newDevice) {

		SNMPEntity from = null;
		InetAddress addr = null;

		try {
			addr = InetAddress.getLocalHost();		
			from = new SNMPEntity(addr.getHostAddress());
		}catch (UnknownHostException uhe) {
			logger.log(Level.FINEST, "TWGSNMPNewDeviceCheck: Unknown Host Exception", uhe);
		}
		
		// The destination comes from the new device, and from stays null if the local host cannot
		// be resolved.
		SNMPEntity to = new SNMPEntity(newDevice.getAddress());
		to.SetPort(newDevice.getPort());

		SNMPContext cxt = new SNMPContext(newDevice.getCommOrProfName());

		// Now create a get request PDU (0xA0) to use
		SNMPPDU pdu = new SNMPPDU(160, this);
		
		pdu.setVersion(newDevice.getVersion());
		// These six variables are added in this order, and update() checks them at positions 1 to
		// 6 in the same order.
		pdu.AddVblItem(0, "1.3.6.1.2.1.1.1.0"); //sysDescription
		pdu.AddVblItem(0, "1.3.6.1.2.1.1.2.0"); //sysObjectID
		pdu.AddVblItem(0, "1.3.6.1.2.1.1.3.0"); //sysUpTime
		pdu.AddVblItem(0, "1.3.6.1.2.1.1.4.0"); //sysContact
		pdu.AddVblItem(0, "1.3.6.1.2.1.1.5.0"); //sysName
		pdu.AddVblItem(0, "1.3.6.1.2.1.1.6.0"); //sysLocation

		// With no stack, or when SubmitPDU does not return 1, the constructor returns at once,
		// retStatus stays false and systemSubTree stays null.
		SNMP t = SNMPPlugin.getSNMPStack();
		if(t != null)
			if(t.SubmitPDU(from, to, cxt, pdu) == 1){
				// Wait at most 30 seconds for update() to deliver the response
				synchronized(lock){
					try {
						// The loop runs at most once, because dontWait is set after the first wait
						// whether it ended by timeout or by notify. A notify that arrives before
						// the wait starts is not lost, since update() sets dontWait under the same
						// lock.
						while (!dontWait) {
							// The wait is capped at 30000 ms, so the constructor returns after
							// about 30 seconds even if update() is never called.
							lock.wait(30000L);
							dontWait = true;
						}
					} catch (InterruptedException e) {}
				}
			}
	}
	
	/**
	 * Get snmp status after an SNMP read on new device
	 * @return boolean snmp or not
	 */
	public boolean isSNMP() {
		// This is true only when update() accepted all six variables with their expected names and
		// types.
		return retStatus;
	}

	/**
	 * Method gets sysDescr Value
	 * @return String sysDescr Value
	 */
	public String getSysDescr() {
		// This throws a NullPointerException unless update() accepted a full response, so isSNMP()
		// should be checked first. The same holds for the other getters that read systemSubTree.
		return systemSubTree.getSysDescr();
	}

	/**
	 * Method gets sysObjectID Value
	 * @return String sysObjectID Value
	 */
	public String getSysObjectID() {
		return systemSubTree.getSysObjectID();
	}
	/**
	 * Method gets sysUpTime Value
	 * @return long sysUpTime Value
	 */
	public long getSysUpTime() {
		return systemSubTree.getSysUpTime();
	}

	/**
	 * Method gets sysContact Value
	 * @return String sysContact Value
	 */
	public String getSysContact() {
		return systemSubTree.getSysContact();
	}

	/**
	 * Method gets sysName Value
	 * @return String sysName Value
	 */
	public String getSysName() {
		return systemSubTree.getSysName();
	}

	/**
	 * Method gets sysLocation Value
	 * @return String sysLocation Value
	 */
	public String getSysLocation() {
		return systemSubTree.getSysLocation();
	}
	
	/**
	 * Method gets SystemSubTree
	 * @return SystemSubTree holds sysDescr, sysObjectID, sysUpTime, sysContact, sysName and sysLocation
	 */
	public SystemSubTree getSystemSubTree() {
		return systemSubTree;
	}

	/**
	 * update is called when a response is ready on a Submitted PDU
	 * @param o Observable created in constructor.
	 * @param arg Object unused.
	 */
	public void update(Observable o, Object arg) {
		SNMPPDU pdu = (SNMPPDU)o;
		if (!pdu.IsTimedOut()) {
			SNMPPDU resp = pdu.GetResponsePDU();

			if (resp!= null) {
				if (resp.GetError() == 0)
				{
					// The response is accepted only if it holds exactly the six requested
					// variables, each with the requested OID and the expected type code, in
					// request order. Any mismatch leaves retStatus false.
					if (resp.GetVblCount() == 6) {
					
						if (resp.GetVblItemName(1).equals("1.3.6.1.2.1.1.1.0") &&
							resp.GetVblItemType(1) == 4)
						{
							if (resp.GetVblItemName(2).equals("1.3.6.1.2.1.1.2.0") &&
								resp.GetVblItemType(2) == 6)
							{
								if (resp.GetVblItemName(3).equals("1.3.6.1.2.1.1.3.0") &&
									resp.GetVblItemType(3) == 67)
								{
									if (resp.GetVblItemName(4).equals("1.3.6.1.2.1.1.4.0") &&
										resp.GetVblItemType(4) == 4)
									{
										if (resp.GetVblItemName(5).equals("1.3.6.1.2.1.1.5.0") &&
											resp.GetVblItemType(5) == 4)
										{
											if (resp.GetVblItemName(6).equals("1.3.6.1.2.1.1.6.0") &&
												resp.GetVblItemType(6) == 4)
											{
												systemSubTree = new SystemSubTree();
												
												systemSubTree.setSysDescr(resp.GetVblString(1));
												systemSubTree.setSysObjectID(resp.GetVblString(2));
												// sysUpTime is read as a 64-bit value, so it keeps
												// the full unsigned range of the type-67 variable.
												systemSubTree.setSysUpTime(resp.GetVblInt64(3));
												systemSubTree.setSysContact(resp.GetVblString(4));
												systemSubTree.setSysName(resp.GetVblString(5));
												systemSubTree.setSysLocation(resp.GetVblString(6));
												
												retStatus = true;
											}
										}
									}
								}
							}
						}
					}
				}
				resp = null;
			}
		}
		pdu = null;
		
		// The lock is released on every path, including timeouts and errors, so the constructor
		// never waits the full 30 seconds once a reply or a timeout has been delivered.
		synchronized(lock){
			dontWait = true;			
			lock.notifyAll();
		}
	}
}
