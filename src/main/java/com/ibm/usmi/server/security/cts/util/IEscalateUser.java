package com.ibm.usmi.server.security.cts.util;

public interface IEscalateUser {
	
	/**
	 * LINUX_ESCALATE_USER_COMMAND is name of utility command - SUDO
	 */
	public static final String LINUX_ESCALATE_USER_COMMAND = "sudo";
    
    /**
     * Find whether user escalatedUser is enabled for linux or not.
     * @return isUserEscalateEnabled true when user escalation is enabled.
     */

    public boolean isUserEscalateEnabled();
    
}
