package com.ibm.usmi.services.security;

import com.ibm.sysmgmt.utils.Copyright;
import com.ibm.usmi.services.element.IElement;

import java.net.InetAddress;
import java.util.Date;

/**
 * This interface represents a user session request from an API user.
 * 
 * Use this interface to know the number of active user session requests from API users.
 */
@Copyright("\n\nLicensed Materials - Property of IBM\n\n(C) Copyright IBM Corp. 1999, 2010 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nIBM Corp.\n\n\n")
public interface IUserSession
    extends IElement
{

	/**
	 * The name of the type of USMi element implemented by this class.
	 * This type name can be used to identify the class; in addition to the
	 * fully-qualified name.
	 */
	public static final String IUSER_SESSION_ELEMENT_TYPE =
		"com.ibm.usmi.services.security.IUserSession";

	
	/**
	 * Session type codes returned by getType; values other than these two are not defined here.
	 */
	public static final int CLI = 0;
	public static final int WEB = 1;
	
	
	/*
	 ********** Metadata ***********
	 */

	
	/**
	 * The ID for the unique identifier of this user session.
	 */
	public static final String PROPID_USER_SESSION_ID = "UserSessionId";
	
	/**
	 * The property type for the lock setting of this user session.
	 */
	public static final int PROPTYPE_IS_LOCKED = 1;
	
	/**
     * The property ID for the last login date property of this user session.
     */
    public static final String PROPID_LAST_LOGIN_DATE = "LoginDate";
    
    /**
     * The property type for the last login date property of this user session.
     */
    public static final int PROPTYPE_LAST_LOGIN_DATE = 3;
    

    /**
     * The property ID for the last login address property of this user session.
     */
    public static final String PROPID_LAST_LOGIN_ADDRESS = "LoginAddress";
    
    /**
     * The property type for the last login address of this user session.
     */
    public static final int PROPTYPE_LAST_LOGIN_ADDRESS = 1;
	
	
    /**
     * Identifier of this session, stored under the UserSessionId property.
     */
    public String getId();
    
    /**
     * @return The session type, {@link #CLI} or {@link #WEB}.
     */
    public int getType();
    
    /**
     * Text describing this session.
     */
    public String getDescription();
    
    /**
     * When this session logged in, stored under the LoginDate property.
     */
    public Date getLoginDate();
    
    /**
     * Network address this session logged in from, stored under the LoginAddress property.
     */
    public InetAddress getLoginAddress();
    
    /**
     * Ends this session.
     */
    public void endSession();
    
}
