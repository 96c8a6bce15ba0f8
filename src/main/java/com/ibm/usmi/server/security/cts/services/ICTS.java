package com.ibm.usmi.server.security.cts.services;

import java.util.List;

/**
 * The <code>ICTS</code> is the root class for Common Trust Store related operations on
 * a stand alone or centralized server including create, change and delete operations.
 */
public interface ICTS
{
	/**
     * Adds an Authentication Registry.
     *
     * @param registryName the URL of the registry
     * @param registryPWD the password of the registry
     * @param registryType the registry type.
     * @throws CTSException addAuthRegistry exception
     * @return String the authentication registry id.
     */
	public String addAuthRegistry( String registryName, char[] registryPWD, String registryType)
		throws CTSException;
	
    /**
     * Adds a new identity mapping into CTS. One identity
     * mapping will only be created for a specific source and target identity pair.
     *
     * @param     mapping  the mapping to add.
     * @throws CTSException addIdentityMapping exception
     * @return the newly generated mapping id.
     */
    public String addMapping(IMapping mapping)
	throws CTSException;
	
	
	/**
     * Adds a new identity mapping into CTS. The identity mapping is created by copying the
     * source and target Identities that are supplied as input. One identity
     * mapping will only be created for a specific source and target identity pair.
     *
     * @param     sourceIdentity  the Identity for the source Identity.
     * @param     targetIdentity  the Identity for the target Identity.
     * @param     targetService the name of the target service
     * @param     operationalContext Get the operational context for a mapping
     * @throws CTSException addIdentityMapping exception
     * @return the newly generated mapping id.
     */
    public String addMapping( IIdentity sourceIdentity, IIdentity targetIdentity, String targetService, String operationalContext )
	throws CTSException;

    /**
     * Adds a new Identity to CTS. One identity will only be created per Identity
     * supplied as input.
     *
     * @param     userPrincipal the unique identifier of the user
     * @param     credential Credential to be stored with the Identity
     * @param     authRegistryId Auth Registry Id to which this identity is associated
     * @throws CTSException addToAuthRegistryIdentity exception
     * @return the newly generated Identity id.
     */
    public String addIdentity( String userPrincipal, ICredential credential, String authRegistryId )
	throws CTSException;

    /**
     * List all the identity mappings relating to a specific target service and
     * in certain operational conditions. The set of identity mappings can
     * be narrowed down by providing values for the target service and/or the
     * operational context. If either one of the model elements is null it has
     * no influence on the filtering.
     *
     * @param     sourceUserPrincipal the unique identifier of the source User
     * @param       targetService the name of the target service
     * @param       operationalContext Get the operational context for a mapping
     * @return      list of Mappings
     * @throws CTSException getMapping exception
     */
    public List<IMapping> getMapping( String sourceUserPrincipal, String targetService, String operationalContext )
	throws CTSException;

    /**
     * Get the mapping valid for the specified target service in the
     * operational context.
     *
     * @param     sourceUserPrincipal the unique identifier of the source User
     * @param     targetService the name of the target service
     * @param     mappingType The type of mapping (ONE_TO_ONE_MAPPING, MANY_TO_ONE_MAPPING)
     * @param     operationalContext Get the operational context for a mapping
     * @throws CTSException getCredential exception
     * @return IMapping representing mapping information.
     */
    public IMapping getMapping( String sourceUserPrincipal, String targetService, int mappingType, String operationalContext )
	throws CTSException;

    /**
     * Returns all the identity mappings of which the supplied identity acts as
     * either a source or target one.
     *
     * @param IIdentity  The Identity that is being searched for in the mappings.
     * @return list of Mappings
     * @throws CTSException getAllMappingsByCredential exception
     */
    public List<IMapping> getAllMappingsByIdentity( IIdentity IIdentity )
	throws CTSException;
    
    /**
     * List all the identity mappings relating to a Identity by the source user principal.
     *
     * @param     sourceUserPrincipal the unique identifier of the source User
     * @return the list of identity mappings
     * @throws CTSException getAllMappings exception
     */
    public List<IMapping> getAllMappingsBySourceUserPrincipal(String sourceUserPrincipal)
    throws CTSException;
    
    /**
     * Get the list of mappings associated with this authentication registry
     *
     * @param authRegistry The authentication registry you are looking for associations
     * @return The list of mappings
     * @throws CTSException findAllMappingsByAuthRegistry exception
     */
    public List<IMapping> getAllMappingsByAuthRegistry(IAuthRegistry authRegistry)
	throws CTSException;

    /**
     * Gets the list of mappings for the target service. An "empty" <code>targetServiceId</code>
     * means that the search will be on all target services.
     *
     * @param targetServiceId the target service ID
     * @return the list of mappings associated with this value
     * @throws CTSException getAllMappingsByTargetService exception
     */
    public List<IMapping> getAllMappingsByTargetService(String targetServiceId)
	throws CTSException;

    /**
     * Returns all the identity mappings of the current user.
     * @return Returns the list of mappings 
     * @throws CTSException getMyMappings exception
     */
    public List<IMapping> getMyMappings()
	throws CTSException;

    /**
     * Get the mapping found for the specified mapping Id
     *
     * @param mappingId The mapping Id
     * @return The mapping found
     * @throws CTSException getMappingById exception
     */
    public IMapping getMappingById(String mappingId)
	throws CTSException;

    /**
     * List the target Identities defined in mappings for the target service
     * and in certain operational condition.
     *
     * @param     targetService the name of the target service
     * @param     operationalContext Get the operational context for a mapping
     * @return List of <code>IIdentity</code>
     * @throws CTSException getMyMappedCredentials exception
     */
    public List<IIdentity> getMyMappedCredentials( String targetService, String operationalContext )
	throws CTSException;

    /**
     * Gets the IIdentity that can be used to access the target service on behalf of the current user.
     *
     * @param     targetService  the name of the target service
     * @param     mappingType   the type of mapping. The allowed values are: ONE_TO_ONE_MAPPING,
       *       MANY_TO_ONE_MAPPING.
     * @param     operationalContext Get the operational context for a mapping
     * @return the target Identity
     * @throws CTSException getMyMappedCredential exception
     */
    public IIdentity getMyMappedCredential( String targetService, int mappingType, String operationalContext )
	throws CTSException;
    
    /**
     * Get the credential types available in this implementation of CTS.
     *
     * @return list of Credential Types
     * @throws CTSException 
     * @see ICredential#getCredentialType()
     */
    public List getCredentialTypes()
    throws CTSException;

    /**
     * Gets the IIdentity associated with the ID.
     *
     * @param     identityId The IIdentity Id
     * @return The IIdentity found
     * @throws CTSException getIdentity exception
     */
    public IIdentity getIdentityById(String identityId)
	throws CTSException;

    /**
     * Get all Identities in the system, whether they are mapped to target identities or not.
     *
     * @return The List of IIdentities
     * @throws CTSException getAllIdentities exception
     */
    public List<IIdentity> getAllIdentities()
	throws CTSException;
    
    /**
     * Returns the list of IIdentity objects used as mapping targets.
     *
     * @return list of IIdentity that have mappings
     * 
     */
    public List<IIdentity> getAllMappingTargetIdentities();
    
    /**
     * Returns the list of IIdentity objects used as mapping sources.
     *
     * @return list of IIdentity that have mappings
     * 
     */
    public List<IIdentity> getAllMappingSourceIdentities();
    
    /**
     * Get a List of target identities by credential type.
     *
     * @param     credentialType The type of credential to search for.
     * @return List of IIdentities
     * @throws CTSException getIdentitiesByCredentialType exception
     */
    public List<IIdentity> getIdentitiesByCredentialType( long credentialType )
	throws CTSException;

    /**
     * Adds the association of a target service to an Authentication Registry in CTS.
     *
     * @param     targetService  the name of the target service.
     * @param     authRegistryId The ID of the authentication registry that will be associated with the target service
     * @param     isDefaultRegistry is an indicator if the Authentication Registry is the default Registry for
     *            the service.
     * @throws CTSException addAuthenticationRegistryToService exception
     */
    public void associateTargetServiceToAuthRegistry( String targetService, String authRegistryId, boolean isDefaultRegistry )
	throws CTSException;

    /**
     * Removes the given service from the list of services associated with that
     * Authentication Registry.
     *
     * @param     targetService  the name of the target service
     * @param     authRegistryId  the ID of the Authentication Registry.
     * @throws CTSException removeTargetServiceFromRegistry exception
     */
    public void disAssociateTargetServiceFromAuthRegistry( String targetService, String authRegistryId )
	throws CTSException;

    /**
     * List all the Authentication Registries defined in this Trust Store.
     *
     * @return     List of <code>IAuthRegistry</code>
     * 
     */
    public List<IAuthRegistry> getAllAuthRegistries();

    /**
     * Returns the Authentication Registry for the given registryType and registryURL, if
     * one exists.
     *
     * @param     registryType the OID for the type of registry
     * @param     registryURL the URL that maps to the registry
     * @return     the Authentication Registry specified by registryType and registryURL
     * @throws CTSException 
     */
    public IAuthRegistry getAuthRegistry( String registryType, String registryURL) 
    throws CTSException;

    /**
     * This method will return all the authentication registries matching the
     * specified type.
     *
     * @return The list of authentication registries
     * @throws CTSException 
     * 
     */
    public List<IAuthRegistry> getAllAuthRegistriesByType( String registryType )
    throws CTSException;
    
    /**
     * This method will return the authentication registry having the
     * specified identity as member.
     *
     * @return Return the authentication registry
     * @throws CTSException getAuthRegistryByIdentityId exception
     * 
     */
    public IAuthRegistry getAuthRegistryByIdentityId( String identityId )
    throws CTSException;
    
    /**
     * Get all the unique authentication registry types defined in CTS.
     *
     * @return list with the different registry types
     * @throws CTSException getAllAuthRegistryTypes exception
     */
    public List<String> getAllAuthRegistryTypes()
    throws CTSException;
    
    /**
     * Returns the Authentication Registry for the given ID, if
     * one exists.
     *
     * @param     registryId ID (a unique, server generated identifier) of the Authentication Registry
     * @return the Authentication Realm identified by registryId
     * @throws CTSException 
     */
    public IAuthRegistry getAuthRegistryById( String registryId ) 
    throws CTSException;

    /**
     * Return a list of authentication registries associated with the
     * specified target service ID. The list could be empty, the order is not
     * guaranteed.
     *
     * @param     targetServiceId is the ID of the target service.
     * @return the authentication registry for that target service ID,
     *         empty list if none.
     * @throws CTSException 
     * 
     */
    public List<IAuthRegistry> getAllAuthRegistriesByTargetService( String targetServiceId )
    throws CTSException; 
    
    /**
     * Returns all the target services defined for that Authentication Registry.
     *
     * @param registryId ID of the Authentication Registry to query
     * @return List of target services
     * @throws CTSException getAllTargetServicesByAuthRegistry exception
     */
    public List<String> getAllTargetServicesByAuthRegistry( String registryId )
	throws CTSException;

    /**
     * Return a list of all the <code>IMapping</code> defined in the CTS repository.
     *
     * @return a list of the <code>IMapping</code> object.
     */
    public List<IMapping> getAllMappings();

    
    /**
     * Update the values of a Authentication realm in CTS with modified information.
     *
     * @param     registryId  the ID of the registry
     * @param     authenticationRegistry is a value object that contains the new target realm.
     * @throws CTSException targetAdd or updateRegisty exception
     */
    public void updateAuthRegistry( String registryId, IAuthRegistry authenticationRegistry)
	throws CTSException;

    /**
     * Update the values of an identity mapping in CTS with modified information.
     *
     * @param     identityMappingId ID of the mapping being updated.
     * @param     mapping contains the modified mapping information.
     * @throws CTSException setMappingValuesByInstanceId exception
     */
    public void updateMapping( String identityMappingId, IMapping mapping )
	throws CTSException;

    
    /**
     * Updates the identity values in the local Trust Store.
     *
     * @param idendityId The identity id
     * @param identity The identity holding the new values
     * @throws CTSException updateLocalCTSIdentities exception
     */
    public void updateIdentity(String idendityId, IIdentity identity)
	throws CTSException;
    
	/**
	 * Removes the identity identified by the identity id.
	 *
	 * @param     identityId   the id of the identity.
	 * @throws CTSException removeIdentity exception
	 */
    public void removeIdentity( String identityId )
    	throws CTSException;

    /**
     * Remove (delete) the authentication registry identified by its Id.
     *
     * @param authRegistryId
     * @throws CTSException deleteAuthRegistry exception
     */
    public void removeAuthRegistry( String authRegistryId )
	throws CTSException;

    /**
     * Remove (delete) the mapping identified by Mapping Id.
     *
     * @param     mapping   the Mapping Id.
     * @throws CTSException deleteMapping exception
     */
    public void removeMapping( String mapping )
	throws CTSException;
    
    /**
     * Get all the shareable (CTS managed) authentication registries of the given type.
     *
     * @param     registryType  the OID for the type of registry.
     * @return list of the shareable authentication registries
     * @throws CTSException 
     */
    public List<IAuthRegistry> getAllSharedAuthRegistriesByType(String registryType)
        throws CTSException;
    
    /**
     * Returns all the shareable (CTS managed) identities.
     *
     * @return list of the shareable identities.
     * @throws CTSException getAllSharedIdentities exception
     */
    public List<IIdentity> getAllSharedIdentities()
        throws CTSException;
    
    /**
     * Adds a listener for the CTS events.
     *
     * @param    listener  CTS listener
     * @param    criteria  criteria
     */
    public void addListener( ICTSListener listener, CTSListenerCriteria criteria);

    /**
     * Removes a listener.
     *
     * @param     listener listener to remove.
     */
    public void removeListener( ICTSListener listener );
}
