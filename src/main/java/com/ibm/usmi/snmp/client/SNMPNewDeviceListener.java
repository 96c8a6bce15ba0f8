package com.ibm.usmi.snmp.client;

/**
 * Called once per search, and only when a listener was given; the array's first entry is always
 * the queried address.
 */
public interface SNMPNewDeviceListener {

	/**
	 * Instructs the listener to create or update a new device. This method is
	 * called by a SNMPMulthiHomedCheck after it has discovered a device and
	 * finished gathering together all of its information
	 *
	 * @param deviceAddresses
	 *            Array containing the Address of the discovered device.
	 * @param discData
	 *            Information about the discovered device.
	 */
	public void deviceDiscovered(SNMPAddressBlock[] deviceAddresses,
	        SNMPDeviceData discData);

}
