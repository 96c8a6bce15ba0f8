/*
 * Holds one identity's data: its id, user principal, credential, owning registry, optional target
 * service id, a search key and a separate numeric oid. The type comes from the credential's type
 * when one is given, is kept only for codes 1 to 5, and is otherwise 0. isShared treats an
 * identity without a target service id as shared. Most accessors log method entry at FINER before
 * returning the field.
 */
package com.ibm.usmi.server.security.cts.impl;

import com.ibm.usmi.server.security.cts.services.CTSException;
import com.ibm.usmi.server.security.cts.services.IAuthRegistry;
import com.ibm.usmi.server.security.cts.services.ICredential;
import com.ibm.usmi.server.security.cts.services.IIdentity;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * An implementation of the IIdentity interface
 * 
 * @see com.ibm.usmi.server.security.cts.services.IIdentity
 */
public class IdentityImpl implements IIdentity
{
  /**
   * This constructor never calls setType, so type stays 0. Its entry trace is written without a
   * level check, unlike the other constructors.
   */
  public IdentityImpl()
  {
	  logger.entering(CLASSNAME, "IdentityImpl()");
	  
  }

  public IdentityImpl(String userPrincipal, ICredential credential, IAuthRegistry registry)
  {
	  // Only the parameter names are logged, not their values.
	  String[] params = {"userPrincipal", "credential", "registry"};
	  if (logger.isLoggable(Level.FINER))
			logger.entering(CLASSNAME, "IdentityImpl", params);	   

    this.userPrincipal = userPrincipal;
    this.credential = credential;
    this.registry = registry;
    if (credential != null)
    	setType(credential.getCredentialType());
   else
     setType(1); // no credential given: default to the password type
  }
  
  
 
  /**
   * Unlike the three-argument constructor, a null credential leaves type at 0 rather than 1.
   */
  public IdentityImpl(String id, String userPrincipal, ICredential credential, IAuthRegistry registry)
  {
	  String[] params = {"id", "userPrincipal", "credential", "registry"};
	  if (logger.isLoggable(Level.FINER))
			logger.entering(CLASSNAME, "IdentityImpl", params);	   

    this.identityId = id;
    this.userPrincipal = userPrincipal;
    this.credential = credential;
    this.registry = registry;
    if (credential != null)
    	setType(credential.getCredentialType());
  }
  
  /**
   * Same as the four-argument constructor plus a target service id. Passing null for it makes
   * isShared return true.
   */
  public IdentityImpl(String id, String userPrincipal, ICredential credential, IAuthRegistry registry, String targetServiceId)
  {
	  String[] params = {"id", "userPrincipal", "credential", "registry","targetServiceId"};
	  if (logger.isLoggable(Level.FINER))
			logger.entering(CLASSNAME, "IdentityImpl", params);	   

    this.identityId = id;
    this.userPrincipal = userPrincipal;
    this.credential = credential;
    this.registry = registry;
    this.targetServiceId = targetServiceId;
    if (credential != null)
    	setType(credential.getCredentialType());
  }
  
  
 

  public IAuthRegistry getAuthRegistry()
  {
	  if (logger.isLoggable(Level.FINER))
			logger.entering(CLASSNAME, "getAuthRegistry()");	 
    return registry;
  }

  public ICredential getCredential()
  {
	  if (logger.isLoggable(Level.FINER))
			logger.entering(CLASSNAME, "getCredential()");	
    return credential;
  }

  public String getIdentityId()
  {
	  if (logger.isLoggable(Level.FINER))
			logger.entering(CLASSNAME, "getIdentityId()");	 
    return identityId;
  }

  public String getSearchKey()
  {
	  if (logger.isLoggable(Level.FINER))
			logger.entering(CLASSNAME, "getSearchKey()");	 
    return searchKey;
  }

  /**
   * Writes no entry trace, unlike the other getters.
   */
  public String getTargetServiceId() {
	        return targetServiceId;
	  }

  public int getType()
  {
	  if (logger.isLoggable(Level.FINER))
			logger.entering(CLASSNAME, "getType()");	 
    return type;
  }

  public String getUserPrincipal()
  {
	  if (logger.isLoggable(Level.FINER))
			logger.entering(CLASSNAME, "getUserPrincipal()");	 
    return userPrincipal;
  }

  public boolean hasCredential()
  {
	  if (logger.isLoggable(Level.FINER))
			logger.entering(CLASSNAME, "hasCredential()");	 
    // Goes through getCredential, so at FINER two entry traces are logged for one call.
    return getCredential() != null;
  }

  /**
   * Sets the credential.
   * 
   * @param credential
   *          the new credential value.
   */
  public void setCredential(Object credential)
  {
	  if (logger.isLoggable(Level.FINER))
			logger.entering(CLASSNAME, "setCredential()");	 
    // The cast throws ClassCastException for anything that is not an ICredential, while null
    // passes. The type field is not updated to match the new credential.
    this.credential = (ICredential) credential;
  }

  /**
   * Sets the search key.
   * 
   * @param key
   *          the new search key value.
   */
  public void setSearchKey(String key)
  {
	  if (logger.isLoggable(Level.FINER))
			logger.entering(CLASSNAME, "setSearchKey()");	
    searchKey = key;
  }

  /**
   * Copies a credential type into type only when it is 1 through 5. Any other value, for example 7
   * or -1, becomes 0.
   */
  private void setType(int ct)
  {
    switch (ct)
    {
      case 1:
        type = 1;
        break;
      case 2:
        type = 2;
        break;
      case 3:
        type = 3;
        break;
      case 4:
        type = 4;
        break;
      case 5:
        type = 5;
        break;
      default:
        type = 0;
    }
  }

  /**
   * Sets the user principal.
   * 
   * @param userPrincipal
   *          the new user principal value.
   */
  public void setUserPrincipal(String userPrincipal)
  {
	  if (logger.isLoggable(Level.FINER))
			logger.entering(CLASSNAME, "setUserPrincipal()");	
    this.userPrincipal = userPrincipal;
  }

  /**
   * A null target service id gives true, and any other string, even an empty one, gives false. The
   * shown body never throws the declared CTSException.
   */
  public boolean isShared() throws CTSException {
      if (getTargetServiceId() == null) return true;
      else return false;    
  }

  /**
   * The oid is held apart from identityId and no constructor sets it, so it reads 0 until this is
   * called.
   */
  public void setOid(long id){
	  this.id=id;
  }
  
  public long getOid(){
	  return this.id;
  }
  
  private String identityId;

  private String targetServiceId;

  private String userPrincipal;

  private ICredential credential;

  private String searchKey;

  private IAuthRegistry registry;

  /**
   * 0 when no recognized credential type was given, otherwise 1 to 5 as set by setType.
   */
  private int type;
  
  private long id;
  
  private static final String CLASSNAME = IdentityImpl.class.getName();
  private static final String LOGGER_NAME = "com.ibm.usmi.server.security.cts";
  static Logger logger = Logger.getLogger(LOGGER_NAME);
}
