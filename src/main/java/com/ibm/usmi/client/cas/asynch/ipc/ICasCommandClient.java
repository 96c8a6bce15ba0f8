package com.ibm.usmi.client.cas.asynch.ipc;

import com.ibm.usmi.client.cas.asynch.ICasAsynchClient;
import com.syrerio.twg.libs.Command;

/**
 * ICasCommandClient
 * 
 * ICasCommandClient is the interface for the client of the ICasCommandManager
 * 
 */


public interface ICasCommandClient extends ICasAsynchClient {
	
	/**
	 * This interface is used to asynchronously send a command to a remote CAS service.
	 * The underlying implementation will try to deliver the command based on the command's
	 * retry parameter set by the client
	 * 
	 * @param cmd - Command containing destination, payload, and client to be notified
	 *              on the send result, to asynchronously send to a remote CAS using DeRegular approach
	 * @return boolean - return status on the submission, not neccessarily the send status
	 */
	public boolean sendCommand(Command cmd);
}
