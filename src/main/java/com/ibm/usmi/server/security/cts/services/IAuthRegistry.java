package com.ibm.usmi.server.security.cts.services;

import java.util.List;

/**
 * The <code>IAuthRegistry</code> represents an authentication registry in the Common
 * Trust Store.
 * <p>
 * To create a new instance of <code>IAuthRegistry</code>, use the <code>addAuthRegistry</code> method
 * on the <code>ICTS</code> interface.
 *
 */

public interface IAuthRegistry
{

    /**
     * Returns The unique identifier.
     *
     */
    public String getRegistryId();

    /**
     * Returns the The URL of type registryType.
     *
     */
    public String getRegistryURL();

    /**
     * Sets the registryURL.
     * @param registryURL URL of the registry
     * @throws CTSException 
     */
    public void setRegistryURL( String registryURL )
    throws CTSException
    ;

    /**
     * Returns the registryType (RFC2078 OID).
     *
     */
    public String getRegistryType();

    /**
     * Returns true if the supplied Identity is a member of the Authentication Registry.
     *
     * @param      identity  the Identity object
     * 
     */
    public boolean isIdentityInRegistry( IIdentity identity );

    /**
     * Determines whether the specified service is a member of the Authentication Registry.
     *
     * @param   targetServiceId The TargetService instance specific ID
     * 
     */
    public boolean isTargetServiceInRegistry( String targetServiceId );

    /**
     * Adds a Identity to the Authentication Registry. This method will do nothing if the specified
     * Identity already exists as part of the Authentication Registry.
     *
     * @param     identity Adds a new Identity.
     * @throws CTSException 
     */
    public void addIdentity( IIdentity identity )
    throws CTSException
    ;

    /**
     * Removes the Identity from the Authentication Registry if it is part of the Authentication
     * Registry. If the specified Identity is not part of the Authentication Registry,
     * then a warning is generated.
     *
     * @param      identityId  the Identity Id.
     * @throws CTSException 
     */
    public void removeIdentity( String identityId )
    throws CTSException;

    /**
     * Returns the Identity with the given id in the AuthRegistry.
     *
     * @param      identityId the string identification of the Identity.
     * @return     the Identity in the AuthRegistry.
     * 
     */
    public IIdentity getIdentity(String identityId);

    /**
     * Adds a target service to the AuthRegistry.
     * 
     * @param targetServiceId The target service
     * @param isDefault Whether or not the registry will be the default for this target service
     * @throws CTSException 
     * 
     */
    public void addTargetService( String targetServiceId, boolean isDefault )
    throws CTSException;
    
    /**
     * Removes the target service from the AuthRegistry
     * 
     * @param targetServiceId The target service
     * @throws CTSException 
     */
    public void removeTargetService( String targetServiceId )
    throws CTSException;
    
    /**
     * Fetches all the users that are part of the Authentication Realm.
     *
     * @return the list of Identities.
     * 
     */
    public List<IIdentity> getAllIdentities();

    /**
     * Returns the different target Services associated with the Authentication Registry,
     * empty list if none.
     *
     * @return the list of strings representing the different target Services within that
     * Authentication Registry
     * 
     */
    public List<String> getAllTargetServices();

    /**
     * Determines if this authentication registry is the default one to use for the specified target service.
     * A default authentication registry is the one to use when dealing with the target service unless otherwise
     * requested.
     *
     * @param   targetService   The TargetService instance specific ID
     * @return true if yes, return false if no.
     * @throws CTSException 
     *
     */
    public boolean isDefaultRegistryForTargetService(String targetService)
    throws CTSException;
    
    /**
     * Gets the secret information of the administrator of the linked
     * authentication authority. must be read protected.
     *
     * @return the password of the administrator of the linked authentication authority
     * in binary format.
     * 
     */
    public char[] getPassword();

    /**
     * Sets the secret information of the administrator of the linked authentication authority.
     * The secret information used to authenticate against the linked authentication authority. The
     * secret information must be read protected.
     *
     * @param     password  the password of the administrator of the linked authentication
     *                      authority in binary format
     * @throws CTSException 
     */
    public void setPassword( char[] password )
    throws CTSException;

    /**
     * Is this Authentication Registry managed by CTS and therefore shareable.
     *
     * @return true if and only if this is a CTS managed (and therefore shareable) Registry.
     * @throws CTSException 
     */
    public boolean isShared()
    throws CTSException;

}
