package com.ibm.usmi.server.security.cts.services;

/**
 * This is the base interface for Identity related operations.
 * Application needs to know the <code>IIdentity</code> in the application's target security system
 * to perform a basic authentication via the common trust store.
 * <p>
 * The <code>IIdentity</code> represents the security mechanism using user ID name space instance of the application,
 * which is used to access the application's target services.
 * IIdentity is also referred as Credential in many contexts.
 * 
 * <p>
 * The logic to do the actual authentication is performed by the <code>ICredential</code>
 * interface. </p>
 * CTS uses Credential to store AuthRegistry specific security mechanism user ID name information <p>
 * example: LDAP distinguishedname, PSM uid, ESM target or source uid etc.
 */

public interface IIdentity
{
    /**
     * Interface fields are implicitly public static final; these are the known search key values
     * used with getSearchKey and setSearchKey.
     */
    final String FIRST_TARGET_IDENTITY_SEARCHKEY = "director";
    final String GENERIC_IDENTITY_SEARCHKEY = "generic";
    final String ANY_SOURCE_IDENTITY_SEARCHKEY = "any";

    /**
     * Get the <code>IAuthRegistry</code> (the user registry) that this identity was defined for.
     *
     * @return authentication authority.
     *
     * @see IAuthRegistry
     */
    public IAuthRegistry getAuthRegistry();

    /**
     * Get the <code>ICredential</code> information of the principal.
     *
     * @return the <code>ICredential</code> of the principal.
     */
    public ICredential getCredential();

    /**
     * Provides the unique identifier assigned to this Identity by CTS.
     *
     * @return the identifier for this Identity.
     */
    public String getIdentityId();

    /**
     * To get the identity search type
     *
     * @return the search key
     */
    public String getSearchKey();

    /**
     * To get the target service ID.
     *
     * @return the target service ID
     */
    public String getTargetServiceId();

    /**
     * To get the configuration type for the identity.
     *
     * @return the configuration type
     */
    public int getType();

    /**
     * The name of the principal according the authentication
     * authority naming convention under which this CTS identity was defined.
     * Examples for principal names are: LDAP fullyqualifiedname, ESM username, Trusted Token, etc.
     *
     * @return CTS id name.
     *
     * @see #setUserPrincipal(String)
     */
    public String getUserPrincipal();

    /**
     * Signals whether this Identity preserves the credentials of the user.
     *
     * @return boolean
     */
    public boolean hasCredential();

    /**
     * Sets the credential information of the user. The credentials must be
     * encapsulated into an object.
     *
     * @param     credentials the actual authentication credential passed as object type
     */
    public void setCredential( Object credentials );
    
    /**
     * Set define the identity search key for the identity.
     */
    public void setSearchKey(String searchKey);

    /**
     * Sets the identities name.
     *
     * @param     userPrincipal the name of the principal
     *
     * @see #getUserPrincipal()
     */
    public void setUserPrincipal( String userPrincipal );
    
    /**
     * Declared to throw CTSException, so callers must handle it even for a simple flag.
     */
    public boolean isShared() throws CTSException;
    
    /**
     * A persistent numeric id, separate from the string identity ID returned by getIdentityId.
     */
    public long getOid();
    
}
