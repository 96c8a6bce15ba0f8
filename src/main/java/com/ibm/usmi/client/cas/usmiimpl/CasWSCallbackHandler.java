package com.ibm.usmi.client.cas.usmiimpl;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Remembers, for each thread that asks for a web-service proxy with properties, the WSDL of the
 * endpoint it asked for, so that a callback made on that thread can tell which endpoint it belongs
 * to.
 */
public class CasWSCallbackHandler {

	/**
	 * One handler per class load, so every thread records into and reads from the same map.
	 */
	private static final CasWSCallbackHandler INSTANCE = new CasWSCallbackHandler();

	private final Map<Long, String> contexts = new ConcurrentHashMap<Long, String>();

	public static CasWSCallbackHandler getInstance() {
		return INSTANCE;
	}

	public void setThreadContext(long threadId, String wsdl) {
		// A later call for the same thread replaces its WSDL. ConcurrentHashMap rejects null, so a
		// null wsdl throws NullPointerException.
		contexts.put(threadId, wsdl);
	}

	/**
	 * The WSDL the thread last asked for, or null.
	 */
	public String getThreadContext(long threadId) {
		return contexts.get(threadId);
	}
}
