/*
 * Reports whether user escalation through sudo is enabled, using a system property read each time
 * an instance is built. The result sits in a public static flag, so every instance sees the same
 * value, and constructing a new instance re-reads the property and can change it for all of them.
 */
package com.ibm.usmi.server.security.cts.util.impl;

import com.ibm.usmi.server.security.cts.util.IEscalateUser;

import java.util.logging.Level;
import java.util.logging.Logger;

public class EscalateUserImpl implements IEscalateUser {
	
	private static final String CLASS_NAME = EscalateUserImpl.class.getName();
    private static final String LOGGER_NAME = "com.ibm.usmi.server.security.cts";
	private static Logger logger = Logger.getLogger(LOGGER_NAME);
	
	/**
	 * isEscalateUser is set when user escalation (sudo) is enabled through the
	 * escalateUser system property.
	 */
	public static boolean isEscalateUser = false;

	public EscalateUserImpl() {
		loadSystemProperties();
	}
	
	/**
	 * Used by constructor to load the escalateUser system property into the static flag.
	 */
	public void loadSystemProperties() {
		String method_name = "getSystemProperties()";
		logger.entering(CLASS_NAME, method_name);
		String value = System.getProperty("com.ibm.usmi.server.security.cts.util.escalateUser");
		if (value != null) {
			if (value.equalsIgnoreCase("true") || value.equalsIgnoreCase("false")) {
				// Boolean.valueOf ignores case, so "TRUE" enables escalation; any other text
				// leaves the flag at its previous value.
				isEscalateUser =  Boolean.valueOf(value);
			} else {
				// These warnings are emitted only when FINEST logging is enabled.
				if (logger.isLoggable(Level.FINEST)) {
					logger.warning("Invalid value is set for escalateUser configuration parameter: " + value);
				}
			}
		} else {
			if (logger.isLoggable(Level.FINEST)) {
				logger.warning("Value not set for escalateUser configuration parameter.Running with defaults. ");
			}
		}
	}

	@Override
	public boolean isUserEscalateEnabled() {
		return isEscalateUser;
	}

}
