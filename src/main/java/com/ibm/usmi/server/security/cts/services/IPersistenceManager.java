package com.ibm.usmi.server.security.cts.services;

import java.util.List;

/**
 * The interface is for the persistence and storage mechanism of a Common Trust Store.
 * An implementation could build higher performance or scalability extensions to their environment.
 * The CTS implementation and the PersistenceManager needs to conform to an implementation contract to
 * implement these methods.
 * 
 */
public interface IPersistenceManager
{

	/**
	 * Get the mapping given the supplied mapping ID.
	 *
	 * @param mID - the ID of the mapping.
	 *
	 * @return the mapping with the given ID.
	 */
    public IMapping getMappingById(String mID);

    /**
     * Get a List of all mappings in the CTS.
     *
     */
    public List<IMapping> restoreAllMappings();

    /**
     * Add an identity mapping to the Trust Store.
     *
     * @param mapping The mapping to be added to the CTS Trust Store
     */
    public String saveMapping(IMapping mapping);

    /**
     * Add multiple identity mappings to the Trust Store.
     *
     * @param mapping A List of Mappings to be added to the CTS Trust Store
     */
    public void saveAllMappings(List<IMapping> mapping);

    /**
     * Deletes the mapping with the specified mapping ID from the CTS.
     *
     * @param mID Id of the mapping to delete
     */
    public void deleteMapping(String mID);

    /**
     * Update the mapping with the information in the given mapping object.
     *
     * @param mapping the ID of the mapping the caller wants to update
     * @param mappingMI the mapping information
     */
    public void updateMapping(String mapping, IMapping mappingMI);

    /**
     * Gets the authentication registry specified with the registry ID.
     *
     * @param id the id of the authentication registry (authRegistry).
     */
    public IAuthRegistry getAuthRegistryById(String id);

    /**
     * Get all authentication registries in the Trust Store.
     *
     * @return A List of authentication registries.
     */
    public List<IAuthRegistry> restoreAllAuthRegistries();

    /**
     * Add an Authentication registry to the Common Trust Store.
     *
     * @param authRegistry the authentication registry to be added
     */
    public String saveAuthRegistry(IAuthRegistry authRegistry);

    /**
     * Add the given list of authentication registries to cts.
     *
     * @param authRegistry the list of Authentication registries
     */
    public void saveAuthAllRegistries(List<IAuthRegistry> authRegistry);

    /**
     * Delete the AuthenticationRegistry for the specified registryID.
     *
     * @param id id of the authentication registry
     */
    public void deleteAuthRegistry(String id);

    /**
     * Update the AuthenicationRegistry information for the specified Id.
     *
     * @param id id of the authentication registry.
     * @param authRegistry the authentication registry information to be updated.
     */
    public void updateAuthRegistry(String id, IAuthRegistry authRegistry);
}
