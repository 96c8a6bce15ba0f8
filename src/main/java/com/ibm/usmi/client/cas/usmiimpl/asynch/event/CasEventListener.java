package com.ibm.usmi.client.cas.usmiimpl.asynch.event;

import com.ibm.usmi.client.cas.usmiimpl.CasClient;
import com.ibm.usmi.services.events.IEvent;
import com.ibm.usmi.services.events.IEventListener;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The CAS client's listener on the server's event router, one a run, for the CAS client last
 * given; it logs the events routed.
 */
public class CasEventListener implements IEventListener {

	private static final Logger logger = Logger.getLogger("com.ibm.usmi.client.cas");

	private static CasEventListener instance;

	private CasClient casClient;

	public static synchronized CasEventListener getInstance(CasClient casClient) {
		if (instance == null) {
			instance = new CasEventListener();
		}
		// Every call rebinds the one shared instance, so all holders log against the client passed
		// most recently.
		instance.casClient = casClient;
		return instance;
	}

	public void eventOccurred(IEvent event) {
		// getInstance always sets casClient; if it was given null, this line throws for every
		// event.
		logger.log(Level.FINEST, "Event routed while agent manager " + casClient.getDefaultAgentManager() + " is default: " + event);
	}
}
