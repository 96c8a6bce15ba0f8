package com.ibm.usmi.client.cas.usmiimpl.asynch.event;

import com.ibm.usmi.client.cas.asynch.event.ICasCIMIndicationClient;
import com.ibm.usmi.client.cas.usmiimpl.CasClientPlugin;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.cim.CIMInstance;
import javax.wbem.listener.IndicationListener;

/**
 * Hands the CIM indications that agents send to the server's CIM indication listener, with the
 * destination they were sent to.
 */
public class CasCIMIndicationClient implements ICasCIMIndicationClient {

	private static final Logger logger = Logger.getLogger("com.ibm.usmi.client.cas");

	/**
	 * Returns the destination once the listener has the indication; an empty string when there is
	 * no indication or no listener to take it.
	 */
	public String sendCIMIndication(String dest, CIMInstance indication) {
		IndicationListener listener = CasClientPlugin.getCIMListenerService();
		if (indication == null || listener == null) {
			logger.log(Level.WARNING, "CIM indication for " + dest + " not delivered: "
					+ (indication == null ? "no indication" : "no indication listener"));
			// Callers tell delivery apart by comparing the result with dest; a delivered
			// indication with a null dest returns null, not the empty string.
			return "";
		}
		// An exception from the listener reaches the caller; only a missing indication or listener
		// is reported through the return value.
		listener.indicationOccured(dest, indication);
		return dest;
	}
}
