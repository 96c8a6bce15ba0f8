package com.ibm.usmi.server.security.cts.impl.credential.snmpv3;

import com.ibm.usmi.server.security.cts.services.CTSException;
import com.ibm.usmi.server.security.cts.services.ICredential;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class contains the credentials required to communicate with SNMPV3 agent
 */


public class SNMPV3Credentials implements ICredential {

	/**
	 * Indicates there is no authentication or privacy protocol.
	 */

    public static final int NONE = 0;
    
    /**
     * Specifies MD5 as authentication protocol.
     */

    public static final int AUTH_PROTOCOL_MD5 = 1;

    /**
     * Specifies SHA as authentication protocol.
     */

    public static final int AUTH_PROTOCOL_SHA = 2;

    /**
     * Specifies DES as privacy protocol.
     */

    public static final int PRIV_PROTOCOL_DES = 1;
    
    /**
     * Specifies AES as privacy protocol.
     */

    public static final int PRIV_PROTOCOL_AES = 2;
	/*
	* variables declaration
    */
    
    /**
     * Password that will be used for authentication.
     */
    private String authenticationPassword;

    /**
     * Specifies the protocol to be used for authentication
     * <br>  1 MD5.
     * <br>  2 SHA.
     * <br> 0 No Authentication
     */
    private short authenticationprotocol;

    /**
     * Password that will be used for encryption .
     */
    private String privacypassword;

    /**
     * Profile name for this SNMPv3 credentials.
     */
    private String profilename;

    /**
     * Specifies the protocol to be used for encryption
     * <br>  1 DES.
     * <br>  2 AES.
     * <br>  0 No Privacy.
     */
    private short privacyprotocol;

    /**
     * snmp v3 contextEngineId
     */
    private String contextEngineId;
    
    /**
     * snmp v3 contextName
     */
    private String contextName;
   
    /**
     * Version of the credential
     */
    private static final int VERSION = 3;

    /**
	 * CredentialId id provided on creation
	 */
    private String credentialId ;
    
    private static final String CLASS_NAME =
        SNMPV3Credentials.class.getName();

    private static final String PACKAGE_NAME = SNMPV3Credentials.class
            .getPackage().getName();

    /**
     * The logger is named after the package, not the class, so its level is set for every class in
     * this package at once.
     */
    private static final Logger LOGGER = Logger.getLogger(PACKAGE_NAME);

    /**
     * Constructor SNMPV3Credentials
     * 
     * @param credId     Id for the SNMPV3Credentials object
     * @param authenticationPassword password that will be used for authentication
     * @param authenticationprotocol specifies the protocol to be used for authentication:
     * Permitted values are
     * <br>  0 None.
     * <br>  1 MD5.
     * <br>  2 SHA.
     * @param privacypassword password the will be used for encryption
     * @param profilename profile name for this snmp credentials
     * @param privacyprotocol specifies the protocol to be used for privacy(encryption):
     * Permitted values are
     * <br>  0 None.
     * <br>  1 DES.
     * <br>  2 AES.
     * @param contextEngineId snmpv3ContextEngineId 
     * @param contextName snmpv3ContextName
     * 
     */

    public SNMPV3Credentials(String credId,
    		String authenticationPassword,
            short authenticationprotocol,
            String privacypassword,
            String profilename,
            short privacyprotocol,
            String contextEngineId,
            String contextName,
            int VERSION) {
    	// The method name is built on every call, even when FINER logging is off, because it is
    	// needed again if the protocol setters throw.
    	StringBuffer sb = new StringBuffer(160);
    	sb.append("SNMPV3Credentials(credId, authenticationPassword, ");
    	sb.append("authenticationprotocol, privacypassword, profilename, ");
    	sb.append("privacyprotocol, contextEngineId, contextName, VERSION)");
    	String methodName = sb.toString();
    	if (LOGGER.isLoggable(Level.FINER)) {
    		LOGGER.entering(CLASS_NAME, methodName);
    	}
        // Only this constructor sets credentialId; the other leaves it null.
        credentialId  = credId ;
        this.authenticationPassword = authenticationPassword;
        // An invalid protocol is caught, logged and rethrown as an IllegalArgumentException, so
        // no object is built with a protocol the caller did not ask for.
        try {
			setAuthenticationprotocol(authenticationprotocol);
			setPrivacyprotocol(privacyprotocol);
        } catch (CTSException e) {
        	if (LOGGER.isLoggable(Level.FINER)) {
        		LOGGER.throwing(CLASS_NAME, methodName, e);
        	}
        	throw new IllegalArgumentException(e);
        }
        this.privacypassword = privacypassword;
        this.profilename = profilename;
        this.contextEngineId = contextEngineId;
        this.contextName = contextName;
    }
    
    /**
     * Method SNMPV3Credentials
     * 
     * Creates credentials without a credential id.
     * 
     * @param authenticationPassword password that will be used for authentication
     * @param authenticationprotocol specifies the protocol to be used for authentication:
     * Permitted values are
     * <br>  0 None.
     * <br>  1 MD5.
     * <br>  2 SHA.
     * @param privacypassword password the will be used for encryption
     * @param profilename profile name for this snmp credentials
     * @param privacyprotocol specifies the protocol to be used for privacy(encryption):
     * Permitted values are
     * <br>  0 None.
     * <br>  1 DES.
     * <br>  2 AES.
     * @param contextEngineId snmpv3ContextEngineId 
     * @param contextName snmpv3ContextName
     * 
     */

    public SNMPV3Credentials( String authenticationPassword,
            short authenticationprotocol,
            String privacypassword,
            String profilename,
            short privacyprotocol,
            String contextEngineId,
            String contextName,
            int VERSION) {
    	StringBuffer sb = new StringBuffer(160);
    	sb.append("SNMPV3Credentials(authenticationPassword, authenticationprotocol, ");
    	sb.append("privacypassword, profilename, privacyprotocol, contextEngineId, contextName, VERSION)");
    	String methodName = sb.toString();
    	if (LOGGER.isLoggable(Level.FINER)) {
    		LOGGER.entering(CLASS_NAME, methodName);
    	}
        this.authenticationPassword = authenticationPassword;
        // Same rule as the other constructor: a bad protocol value is logged and rethrown as an
        // IllegalArgumentException.
        try {
        	setAuthenticationprotocol(authenticationprotocol);
        	setPrivacyprotocol(privacyprotocol);
        } catch (CTSException e) {
        	if (LOGGER.isLoggable(Level.FINER)) {
        		LOGGER.throwing(CLASS_NAME, methodName, e);
        	}
        	throw new IllegalArgumentException(e);
        }
        this.privacypassword = privacypassword;
        this.profilename = profilename;
        this.contextEngineId = contextEngineId;
        this.contextName = contextName;
    }

    /** Method addCredential
     * add new credentials
     * @param cred object of SNMPV3Credentials having the new credentials
     */
    public void addCredential(Object cred) {
    	String methodName = "addCredential(cred)";
    	if (LOGGER.isLoggable(Level.FINER)) {
    		LOGGER.entering(CLASS_NAME, methodName);
    	}
    	// A null argument leaves this credential unchanged.
    	if(cred != null) {
	    	// Any non-null argument that is not an SNMPV3Credentials throws ClassCastException
	    	// here.
	    	SNMPV3Credentials snmpv3 = (SNMPV3Credentials)cred ;
		    this.setAuthenticationPassword(snmpv3.getAuthenticationPassword());
		    // Both protocols come from another SNMPV3Credentials, so they passed the same checks,
		    // but a failure still only gets logged. If the first setter throws, the privacy
		    // protocol is not copied while the other fields still are.
		    try {
				this.setAuthenticationprotocol(snmpv3.getAuthenticationprotocol());
				this.setPrivacyprotocol(snmpv3.getPrivacyprotocol());
			} catch (CTSException e) {
				if (LOGGER.isLoggable(Level.FINER)) {
	        		LOGGER.throwing(CLASS_NAME, methodName, e);
	        	}
			}
		    // credentialId is not copied, so the target keeps its own id.
		    this.setContextEngineId(snmpv3.getContextEngineId());
		    this.setContextName(snmpv3.getContextName());
		    this.setPrivacypassword(snmpv3.getPrivacypassword());
		    this.setProfilename(snmpv3.getProfilename());    	
    	}
    }

    /** Method getAuthenticationPassword
     * returns the auth password for this credential
     * @return String the auth password for this credential
     */
    public String getAuthenticationPassword() {
    	if (LOGGER.isLoggable(Level.FINER)) {
    		String methodName = "getAuthenticationPassword()";
    		LOGGER.entering(CLASS_NAME, methodName);
    	}
    	return authenticationPassword;
    }

    /** Method getAuthenticationprotocol
     * get the auth protocol for this cred
     * @return short the auth protocol for this cred
     */
    public short getAuthenticationprotocol() {
    	if (LOGGER.isLoggable(Level.FINER)) {
    		String methodName = "getAuthenticationprotocol()";
    		LOGGER.entering(CLASS_NAME, methodName);
    	}
        return authenticationprotocol;
    }
    
    /** Method getContextEngineID 
     * get the context engine id for this cred
     * @return String the contextengineid for this cred
     */
    public String getContextEngineId() {
    	if (LOGGER.isLoggable(Level.FINER)) {
    		String methodName = "getcontextEngineId()";
    		LOGGER.entering(CLASS_NAME, methodName);
    	}
        return contextEngineId;
    }

    /** Method getContextName
     * get the context name for this cred.
     * @return String the context name for this cred
     */
     public String getContextName() {
    	 if (LOGGER.isLoggable(Level.FINER)) {
    		 String methodName = "getcontextName()";
    		 LOGGER.entering(CLASS_NAME, methodName);
    	 }
        return contextName;
    }

    /** Method getCredential
     * get the cred
     * @return Object SNMPV3Credentials
     */
  
     public Object getCredential() {
    	 if (LOGGER.isLoggable(Level.FINER)) {
    		 String methodName = "getCredential()";
    		 LOGGER.entering(CLASS_NAME, methodName);
    	 }
        return this;
    }

    /** Method getCredentialType
     * returns the type of credential
     * @return int the credential type of SNMPv3 credentials
     */
    public int getCredentialType() {
    	if (LOGGER.isLoggable(Level.FINER)) {
    		String methodName = "getCredentialType()";
    		LOGGER.entering(CLASS_NAME, methodName);
    	}
        // Fixed type code 4 for SNMPv3 credentials; the value does not depend on any field.
        return 4;
    }

    /** Method getPrivacypassword
     * get the privacypassword for this cred
     * @return String the privacypassword for this cred
     */
     public String getPrivacypassword() {
    	 if (LOGGER.isLoggable(Level.FINER)) {
    		 String methodName = "getPrivacypassword()";
    		 LOGGER.entering(CLASS_NAME, methodName);
    	 }
        return privacypassword;
    }

    /** Method getPrivacyprotocol 
     * get the privacy protocol
     * @return short type of privacy/encryption
     */
     public short getPrivacyprotocol() {
    	 if (LOGGER.isLoggable(Level.FINER)) {
    		 String methodName = "getPrivacyprotocol()";
    		 LOGGER.entering(CLASS_NAME, methodName);
    	 }
        return privacyprotocol;
    }

    /** Method getProfilename
     * get the profile name for this cred
     * @return String the profile name for this cred
     */
     public String getProfilename() {
    	 if (LOGGER.isLoggable(Level.FINER)) {
    		 String methodName = "getProfilename()";
    		 LOGGER.entering(CLASS_NAME, methodName);
    	 }
        return profilename;
    }

    /** Method getVersion
     * returns the Version of the Credentials
     * @return int version
     */
     public int getVersion() {
    	 if (LOGGER.isLoggable(Level.FINER)) {
    		 String methodName = "getVersion()";
    		 LOGGER.entering(CLASS_NAME, methodName);
    	 }
        // Returns the class constant 3. The VERSION argument passed to the constructors is
        // ignored.
        return VERSION;
    }

    
    

    /** Method setAuthenticationPassword
     * set the auth password
     * @param authenticationPassword the auth password
     */
     public void setAuthenticationPassword(String authenticationPassword) {
    	 if (LOGGER.isLoggable(Level.FINER)) {
    		 String methodName = "setAuthenticationPassword(authenticationPassword)";
    		 LOGGER.entering(CLASS_NAME, methodName);
    	 }
        this.authenticationPassword = authenticationPassword;
    }

    /** Method setAuthenticationprotocol
    * set the type of authentication protocol
    * @param authenticationprotocol the authenticationprotocol type
     * @throws CTSException 
    */
    public final void setAuthenticationprotocol(short authenticationprotocol) throws CTSException {
    	if (LOGGER.isLoggable(Level.FINER)) {
    		String methodName = "setAuthenticationprotocol(authenticationprotocol)";
    		LOGGER.entering(CLASS_NAME, methodName);
    	}
    	if (LOGGER.isLoggable(Level.FINE))
    	{
    		LOGGER.fine("setting authenticationprotocol : "+authenticationprotocol);
    	}
    	// Accepted values are 0 (NONE), 1 (MD5) and 2 (SHA); any other short throws and leaves the
    	// current value unchanged.
    	if(authenticationprotocol == AUTH_PROTOCOL_MD5 || authenticationprotocol == AUTH_PROTOCOL_SHA || authenticationprotocol == NONE)
    		this.authenticationprotocol = authenticationprotocol;
    	else
    		throw new CTSException("AVESEC276E", new Object[] {"The SNMPv3 authentication protocol must be either  "+NONE+", "+
    				AUTH_PROTOCOL_MD5+", "+AUTH_PROTOCOL_SHA+"  ( None, MD5 or SHA )"});
    }
    
    /** Method setContextEngineId
     * set the context engine id
     * @param contextEngineId the context engine id
     */
    public void setContextEngineId(String contextEngineId) {
    	if (LOGGER.isLoggable(Level.FINER)) {
    		String methodName = "setcontextEngineId(contextEngineId)";
    		LOGGER.entering(CLASS_NAME, methodName);
    	}
        this.contextEngineId = contextEngineId;
    }

    /** Method setContextName
     * set the context name
     * @param contextName the context name
     */
     public void setContextName(String contextName) {
    	 if (LOGGER.isLoggable(Level.FINER)) {
    		 String methodName = "setcontextName(contextName)";
    		 LOGGER.entering(CLASS_NAME, methodName);
    	 }
        this.contextName = contextName;
    }

    
    /** Method setPrivacypassword
     * set the privacy password
     * @param privacypassword the  privacy password
     */
     public void setPrivacypassword(String privacypassword) {
    	 if (LOGGER.isLoggable(Level.FINER)) {
    		 String methodName = "setPrivacypassword(privacypassword)";
    		 LOGGER.entering(CLASS_NAME, methodName);
    	 }
        this.privacypassword = privacypassword;
    }

    /** Method setPrivacyprotocol
     * set the protocol for privacy
     * @param priProtocol the privacy protocol
     * @throws CTSException 
     */
    public final void setPrivacyprotocol(short priProtocol) throws CTSException {
    	if (LOGGER.isLoggable(Level.FINER)) {
    		String methodName = "setPrivacyprotocol(privacyprotocol)";
    		LOGGER.entering(CLASS_NAME, methodName);
    	}
        if (LOGGER.isLoggable(Level.FINE))
        {
            LOGGER.fine("setting privacyProtocol : "+priProtocol);
	}
    	// Accepted values are 0 (NONE), 1 (DES) and 2 (AES). DES and AES share the numbers 1 and 2
    	// with MD5 and SHA, so the two fields must never be compared with each other's constants.
    	if(priProtocol == PRIV_PROTOCOL_DES || priProtocol == PRIV_PROTOCOL_AES || priProtocol == NONE)
    		this.privacyprotocol = priProtocol;
    	else
    		throw new CTSException("AVESEC277E", new Object[] {"The SNMPv3 privacy protocol must be either "+NONE+" , "+PRIV_PROTOCOL_DES+" ,"+PRIV_PROTOCOL_AES+" (None, DES or EAS)"});
    }

    /** Method setProfilename
     * set the cred profile name
     * @param profilename the cred profile name
     */
     public void setProfilename(String profilename) {
    	 if (LOGGER.isLoggable(Level.FINER)) {
    		 String methodName = "setProfilename(profilename)";
    		 LOGGER.entering(CLASS_NAME, methodName);
    	 }
        this.profilename = profilename;
    }

    /* (non-Javadoc)
     * @see com.ibm.usmi.server.security.cts.services.ICredential#getTargetname()
     */
    public String getTargetname() {
        // Always null; these credentials do not carry a target name.
        return null;
    }

	
	/**
	 * Returns CredId provided on creation
	 *
	 * @return the credentialId
	 */
	public String getCredentialId() {
		if (LOGGER.isLoggable(Level.FINER)) {
    		String methodName = "getCredentialId()";
    		LOGGER.entering(CLASS_NAME, methodName);
    	}
		return credentialId;
	}
}
