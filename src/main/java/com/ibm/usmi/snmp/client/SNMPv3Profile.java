/*
 * Holds one set of SNMPv3 credentials as a mutable bean and converts model protocol codes into
 * this class's constants. Callers fill the fields through the setters. The two static map methods
 * turn model-side numbers into the values stored in authProtocol and privProtocol. toString prints
 * only the profile and user names.
 */
package com.ibm.usmi.snmp.client;

import java.io.Serializable;

/**
 *  Encapsulate attributes of SNMPv3 credential information.
 */
public class SNMPv3Profile implements Serializable {
		
	// security parameter for authentication
	// protocol
	public final static int NONE = 0;
	/**
	 * MD5 and SHA reuse the values 1 and 2 that DES and AES use below, and NONE (0) serves both
	 * kinds, so a constant's meaning depends on which field holds it.
	 */
	public final static int MD5_AUTH_PROTOCOL = 1;
	public final static int SHA_AUTH_PROTOCOL = 2;
	
	// security parameter for privacy
	// protocol
	public final static int DES_PRIV_PROTOCOL = 1;
	public final static int AES_PRIV_PROTOCOL = 2;
	
	private String profileName;
	private String userName;
	/**
	 * Expected to hold NONE, MD5_AUTH_PROTOCOL or SHA_AUTH_PROTOCOL, as returned by
	 * mapAuthenticationProtocol; the setter accepts any int without checking.
	 */
	private int authProtocol;
	/**
	 * The setter keeps the caller's array reference, so later changes to that array show through
	 * getAuthPassword; privPassword behaves the same way.
	 */
	private byte[] authPassword;
	private int privProtocol;
	private byte[] privPassword;
	private String contextName;
	private String contextEngineID;
	private boolean isHidden;
	private static long[][] sched;
	private static boolean initialized = false;
	// 8-byte initialization vector
    private static final byte[] DES_IVEC = 
    	{ (byte)1, (byte)7, (byte)3, (byte)8, 
    	  (byte)5, (byte)7, (byte)6, (byte)2 };
    
    /**
     * Returns the buffer unchanged.
     */
    public static byte[] encrypt(byte[] buf) {
		return buf;
    }
    
    /**
     * Returns the buffer unchanged.
     */
    public static byte[] decrypt(byte[] buf) {
		return buf;
    }
	
	public void setProfileName(String profileName) {
		this.profileName = profileName;
	}
	public String getProfileName() {
		return profileName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getUserName() {
		return userName;
	}
	public void setAuthProtocol(int authProtocol) {
		this.authProtocol = authProtocol;
	}
	public int getAuthProtocol() {
		return authProtocol;
	}
	public void setAuthPassword(byte[] authPassword) {
		this.authPassword = authPassword;
	}
	public byte[] getAuthPassword() {
		return authPassword;
	}
	public void setPrivProtocol(int privProtocol) {
		this.privProtocol = privProtocol;
	}
	public int getPrivProtocol() {
		return privProtocol;
	}
	public void setPrivPassword(byte[] privPassword) {
		this.privPassword = privPassword;
	}
	public byte[] getPrivPassword() {
		return privPassword;
	}
	public void setContextName(String contextName) {
		this.contextName = contextName;
	}
	public String getContextName() {
		return contextName;
	}
	public void setContextEngineID(String contextEngineID) {
		this.contextEngineID = contextEngineID;
	}
	public String getContextEngineID() {
		return contextEngineID;
	}
	public void setHidden(boolean isHidden) {
		this.isHidden = isHidden;
	}
	public boolean isHidden() {
		return isHidden;
	}
    
    /**
     * Map model value to desired value in this class.
     * 
     * Values from model:<br>
     * 0 = MD5
     * 1 = SHA
     * other = NONE
     */
    public static int mapAuthenticationProtocol(int modelValue) {
		// Model codes are shifted up by one: model 0 becomes 1 (MD5), model 1 becomes 2 (SHA), and
		// any other value, such as 5 or -1, becomes NONE.
		switch (modelValue) {
		case 0:
			return MD5_AUTH_PROTOCOL;
		case 1:
			return SHA_AUTH_PROTOCOL;
		default:
			return NONE;
		}
    }
    
    /**
     * Map model value to desired value in this class.
     * 
     * Values from model:<br>
     * 0 = DES
     * 1 = AES
     * other = NONE
     */
    public static int mapPrivacyProtocol(int modelValue) {
		// Same shift as the authentication mapping: 0 gives DES (1), 1 gives AES (2), anything
		// else gives NONE.
		switch (modelValue) {
		case 0:
			return DES_PRIV_PROTOCOL;
		case 1:
			return AES_PRIV_PROTOCOL;
		default:
			return NONE;
		}
    }
    
    
    @Override
    public String toString() {
    	// Only the two names are appended, each after a newline, so the password arrays never
    	// enter the text; a null name prints as "null".
    	StringBuffer b = new StringBuffer();
    	b.append("\nProfile Name: " + this.getProfileName());
    	b.append("\nUsername: " + this.getUserName());
    	return b.toString();
    }
}
