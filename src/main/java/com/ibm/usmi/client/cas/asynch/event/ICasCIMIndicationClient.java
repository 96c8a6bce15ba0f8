package com.ibm.usmi.client.cas.asynch.event;

import com.ibm.usmi.client.cas.asynch.ICasAsynchClient;

import javax.cim.CIMInstance;

/**
 * Asynchronous client that delivers CIM indications. The retry behaviour described below means a
 * call may not mean the indication was already delivered.
 */
public interface ICasCIMIndicationClient extends ICasAsynchClient {

	/**
	 * This API is used to dispatch CIM Indications from Agents to any of the 
	 * object adapters that are registered for CAS 4.x OSGi services. The API
	 * is DE-REGULAR, that means it keeps retrying whenever fail to send indication
	 * or service is not available.
	 * 
	 * @param dest - destination of the indication
	 * @param indication - the indication to send
	 * @return a String result of the send
	 */
	public String sendCIMIndication(String dest, CIMInstance indication);
}
