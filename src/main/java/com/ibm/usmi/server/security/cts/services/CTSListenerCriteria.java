package com.ibm.usmi.server.security.cts.services;

/**
 * This class is used by the application to define/activate interest in
 * the events about particular authentication registry, identity, or mapping.
 *
 * The <code>ICTS.addListener(ICTSListener, CTSListenerCriteria)</code> method
 * can then be used to register interest listeners with the events having these attributes.
 * To unregister for events, the <code>ICTS.removeListener(ICTSListener)</code> method
 * should be used.
 */
public class CTSListenerCriteria
{
    /**
     * Every interest is off by default, so a new criteria object satisfies nothing until one of
     * the activate methods is called.
     */
    private boolean m_authRegActive;
    private String m_authRegSapUrl;
    private boolean m_identityActive;
    private String m_identitySapUrl;
    private boolean m_mappingActive;
    private String m_mappingIdentityId;

    /**
     * Activates the interest to receive CTS change events pertaining Authentication Registries.
     * If <code>sapUrl</code> is not null the event filter is further limited to receive only
     * for the specified SAP URL change events pertaining AuthRegistry.
     * The null indicates that the CTS event is to be raised for all the instances of the Authentication Registry.
     *
     * @param   sapUrl          SAP URL restriction on the Authentication Registry events.
     */
    public void activateAuthRegistryInterest(String sapUrl)
    {
        m_authRegActive = true;
        // Calling this again replaces the previous filter; a null sapUrl widens it to all
        // registries.
        m_authRegSapUrl = sapUrl;
    }

    /**
     * Activates the interest to receive CTS change events pertaining Identities.
     * If <code>sapUrl</code> is not null the event filter is further limited to receive only
     * for that SAP URL the change events pertaining Identities.
     * The null indicates that the CTS event is to be raised for all the Identities.
     * @param   sapUrl             SAP URL restriction on the Identity events.
     */
    public void activateIdentityInterest(String sapUrl)
    {
        m_identityActive = true;
        m_identitySapUrl = sapUrl;
    }

    /**
     * Activates the interest to receive CTS change events pertaining Mappings.
     * If <code>identityID</code> is not null the event filter is further limited
     * to receive only for that identityId the change events pertaining mapping.
     * The null indicates that the CTS event is to be raised for all the Mappings.
     * @param   identityId  Identity ID restriction on the Mapping events.
     */
    public void activateMappingInterest(String identityId)
    {
        m_mappingActive = true;
        m_mappingIdentityId = identityId;
    }

    /**
     * Determines if the Authentication Registry meets all the criteria defined for the events and
     * therefore event for it should be raised.
     * @param   authRegistry    Authentication Registry object.
     * @param   sapUrl          SAP URL restriction on the Authentication Registry event.
     * @return  boolean         true if the event should be raised, false otherwise.
     */
    public boolean satisfies(IAuthRegistry authRegistry, String sapUrl)
    {
        boolean result = false;
        if (m_authRegActive)
        {
            if (m_authRegSapUrl != null)
            {
            	// When the event supplies a SAP URL, the filter must equal it exactly; otherwise
            	// the registry's own target services decide, and a null authRegistry would throw
            	// NullPointerException.
            	if (sapUrl!=null)
                	result = m_authRegSapUrl.equals(sapUrl);
            	else
            		// no SAP URL supplied: check the registry's target services
            		result = authRegistry.isTargetServiceInRegistry(m_authRegSapUrl);            		
            } else result = true;           	
        }
        return result;
    }

    /**
     * Determines if the Identity meets all the criteria defined for the events, and therefore
     * event for it should be raised.
     * @param   identity        Identity object.
     * @return  boolean         true if the event should be raised, false otherwise.
     */
    public boolean satisfies(IIdentity identity)
    {
        boolean result = false;
        if (m_identityActive)
        {
            if (m_identitySapUrl != null)
            {
                // A null identity argument throws NullPointerException here only when a SAP URL
                // filter is active.
                IAuthRegistry authRegistry = identity.getAuthRegistry();
                // An identity with no registry never matches a SAP URL filter.
                if (authRegistry != null) result = authRegistry.isTargetServiceInRegistry(m_identitySapUrl);
            }
            else
            {
                result = true;
            }
        }
        return result;
    }

    /**
     * Determines if the Mapping meets all the criteria defined for the events, and therefore
     * event for it should be raised.
     * @param   mapping         Mapping object.
     * @return  boolean         true if the event should be raised, false otherwise.
     */
    public boolean satisfies(IMapping mapping)
    {
        boolean result = false;
        if (m_mappingActive)
        {
            if (m_mappingIdentityId != null)
            {
                // A mapping matches on its target identity only; the source identity is not
                // consulted.
                IIdentity Identity = mapping.getTargetUserIdentity();
                if (Identity != null)
                {
                    // A null identity ID from the target identity throws NullPointerException
                    // here.
                    if (Identity.getIdentityId().equals(m_mappingIdentityId))
                    {
                        result = true;
                    }
                }
            }
            else
            {
                result = true;
            }
        }
        return result;
    }
}
