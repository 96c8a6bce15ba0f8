package com.ibm.usmi.client.cas.usmiimpl.asynch.ipc;

import com.ibm.usmi.client.cas.asynch.ipc.ICasCommandClient;
import com.ibm.usmi.client.cas.usmiimpl.CasClientPlugin;
import com.syrerio.twg.libs.Command;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Sends commands to the command service of the CAS agent that a command's destination address
 * names (its access URL), on a thread of its own, so the caller does not wait for the delivery.
 */
public class CasCommandClient implements ICasCommandClient {

	private static final Logger logger = Logger.getLogger("com.ibm.usmi.client.cas");

	/**
	 * False when there is no command or it names no destination; otherwise true once the command
	 * is on its way.
	 */
	public boolean sendCommand(final Command cmd) {
		if (cmd == null || cmd.DestinationAddress() == null) {
			return false;
		}
		// A new thread per command, so true only means the command was handed off; a failed
		// delivery on that thread is only logged.
		Thread sender = new Thread(new Runnable() {
			public void run() {
				try {
					ICasCommandClient remote = (ICasCommandClient) CasClientPlugin.getCasClient()
							.getOSGiService(cmd.DestinationAddress(), ICasCommandClient.class);
					if (remote == null || !remote.sendCommand(cmd)) {
						logger.log(Level.WARNING, "Command not taken at " + cmd.DestinationAddress() + ": " + cmd);
					}
				} catch (Exception e) {
					logger.log(Level.WARNING, "Cannot send command to " + cmd.DestinationAddress(), e);
				}
			}
		}, "CasCommandClient-send");
		// A daemon thread does not keep the JVM alive, so a delivery still running at shutdown can
		// be lost.
		sender.setDaemon(true);
		sender.start();
		return true;
	}
}
