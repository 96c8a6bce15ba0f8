package com.ibm.usmi.client.cas.asynch.ping;

import com.ibm.sysmgmt.utils.PropertyHintList;
import com.ibm.usmi.client.cas.asynch.ICasAsynchClient;

/**
 * Asynchronous client for pings from CAS OSGi services. The return value reports only that the
 * ping was accepted, not that it arrived.
 */
public interface ICasPingClient extends ICasAsynchClient {
	
	/**
	 * This API is used by the CAS OSGi services to send a ping to the CAS client. The 
	 * CAS client (Access Method) can perform a callback to the Dispatcher application 
	 * running in CAS to check the status of the dispatcher.
	 * 
	 * @param prop - PropertyHintList needs to have ContextManager Agent ID and CAS dispatcher Port Num as parameters.
	 * @return boolean - return status on the submission, not neccessarily the send status
	 */
	public boolean sendAsyncPing(PropertyHintList prop);
}
