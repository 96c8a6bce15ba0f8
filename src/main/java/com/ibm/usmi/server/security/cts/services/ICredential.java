package com.ibm.usmi.server.security.cts.services;

/**
 * The interface <code>ICredential</code> represents the underlying security mechanism credentials of the application. For example this could
 * be the certificate of the LDAP registry, or it could be the administrator id and password of the LDAP registry.
 * <p>
 * 
 * To get an instance of <code>ICredential</code>, use the <code>getCredential</code> method
 * on the <code>IIdentity</code> interface.
 */

public interface ICredential
{
    /**
     * An unique ID for the Credential.
     *
     * @return the credential ID
     */
    public String getCredentialId();

    /**
     * Retrieves the credential type.
     *
     * @return The credential type - one of the credential types defined for CTS.
     */
    public int getCredentialType();


    /**
     * Retrieves the Credential object associated with this {@link ICredential}.
     *
     * @return The credential object.
     */
    public Object getCredential();

    /**
     * Adds a Credential object to this {@link ICredential}.
     *
     */
    public void addCredential(Object credObj);

}
