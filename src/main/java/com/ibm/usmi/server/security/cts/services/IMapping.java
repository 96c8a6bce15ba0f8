package com.ibm.usmi.server.security.cts.services;

import java.util.List;

/**
 * The <code>IMapping</code> interface is used by the application (and by CTS, trusted server,
 * running on top of CTS) to get information the identities to which the application is mapping in the
 * target services to which the application requires access.
 * To create a new instance of <code>IMapping</code> use one of the <code>addMapping</code> methods
 * on the <code>ICTS</code> interface.
 *
 */

public interface IMapping
{
	/**
	 * The mapping type is an int, either 0 for one-to-one or 1 for many-to-one, and is also passed
	 * as mappingType to the ICTS getMapping and getMyMappedCredential methods.
	 */
	public static final int ONE_TO_ONE_MAPPING  = 0;
    public static final int MANY_TO_ONE_MAPPING = 1;
    /**
     * The source-identity value that marks a mapping applying to any authenticated user; it
     * differs from IIdentity.ANY_SOURCE_IDENTITY_SEARCHKEY ("any"), so the two are not
     * interchangeable.
     */
    public final static String ANY_SOURCE_IDENTITY = "any_authenticated_user";

    /**
     * Adds the service ID to the list of the target services to which this
     * mapping is used.
     *
     * @param     targetServiceId target service name
     * @throws CTSException 
     */
    public void addTargetService( String targetServiceId )
    throws CTSException;

    /**
     * Get a list of the target services to which the mapping relates to.
     *
     * @return The list of the service IDs.
     */
    public List<String> getAllTargetServices();

    /**
     * Get the mapping creator.
     *
     * @return the mapping creator
     */
    public String getMappingCreator();

    /**
     * Get the ID of this mapping.
     *
     * @return the Id of this mapping object
     */
    public String getMappingId();

    /**
     * Get a value that indicates whether we have a simple one to one mapping or a many to one mapping.
     *
     * @return one of the mapping types defined for <code>IMapping</code>.
     *
     * @see #ONE_TO_ONE_MAPPING
     * @see #MANY_TO_ONE_MAPPING
     */
    public int getMappingType();

    /**
     * Get the operational context for a mapping.
     *
     * @return the operational context for this mapping.
     */
    public String getOperationalContext();

    /**
     * Get the Identity from which mapping is created.
     *
     * @return the source Identity.
     */
    public IIdentity getSourceUserIdentity();

    /**
     * Gets the target service with the given ID from this mapping.
     *
     * @param     targetServiceId The service to which the application requires access
     * @return the target service.
     */
    public String getTargetService( String targetServiceId );

    /**
     * Get the Identity that can be used to sign on to the target service(s) on behalf of the source user.
     *
     * @return the target Identity.
     */
    public IIdentity getTargetUserIdentity();

    /**
     * Removes a service ID from the list of target services of this mapping.
     * 
     * @param targetServiceId The target service ID
     * @throws CTSException 
     */
    public void removeTargetService( String targetServiceId )
    throws CTSException;

    /**
     * Set a value that indicates the operational context for a mapping.
     *
     * @param     operationalContext The operational context for a mapping.
     * @throws CTSException 
     */
    public void setOperationalContext( String operationalContext )
    throws CTSException;

    /**
     * Set the Identity from which mapping is created.
     *
     * @param     sourceUserIdentity The source Identity.
     * @throws CTSException 
     */
    public void setSourceUserIdentity( IIdentity sourceUserIdentity )
    throws CTSException;


    /**
     * Set the Identity that can be used to sign on to the target service(s) on behalf of the source user.
     *
     * @param     targetUserIdentity The target Identity.
     * @throws CTSException 
     */
    public void setTargetUserIdentity( IIdentity targetUserIdentity )
    throws CTSException;


    /**
     * Get the persistent id of the source Identity
     * for accessing the source Identity without loading it.
     */
    public long getSourceIdentityOid() throws CTSException;
    
    /**
     * Get the persistent id of the target Identity
     * for accessing the target Identity without loading it.
     */
    public long getTargetIdentityOid() throws CTSException;
}
