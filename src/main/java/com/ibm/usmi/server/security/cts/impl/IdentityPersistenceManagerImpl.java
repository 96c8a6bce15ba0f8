/*
 * Routes identity storage requests to per-type credential stores supplied by a registry listener,
 * acting as a single dispatcher obtained through getInstance. The constructor stores that listener
 * in a static field, which every routing method reads. Lookups by id first ask the OSGi-registered
 * ResourceCachingService which of five credential collections holds the id, then delegate to the
 * store for that kind. Save and update dispatch on identity.getType(). Remove looks the identity
 * up first to learn its type. Restore merges the lists of every registered store, and saveAll
 * feeds each element through saveIdentity.
 */
package com.ibm.usmi.server.security.cts.impl;

import com.ibm.sysmgmt.resource.caching.ResourceCachingException;
import com.ibm.sysmgmt.resource.caching.ResourceCachingService;
import com.ibm.sysmgmt.resource.collection.ResourceInstance;
import com.ibm.sysmgmt.resource.collection.ResourceReference;
import com.ibm.usmi.security.cts.Activator;
import com.ibm.usmi.security.cts.IIdentityPersistenceManagerRegistryListener;
import com.ibm.usmi.server.security.cts.services.IIdentity;
import com.ibm.usmi.server.security.cts.services.IIdentityPersistenceManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

/**
 * This class implements @link com.ibm.usmi.server.security.cts.services.IIdentityPersistenceManager
 *
 * @see 		com.ibm.usmi.server.security.cts.services.IIdentityPersistenceManager
 *
 */
public class IdentityPersistenceManagerImpl implements IIdentityPersistenceManager {

	/**
	 * Lazily created shared instance; stays null if construction throws, so getInstance can return
	 * null and will try again on the next call.
	 */
	private static IdentityPersistenceManagerImpl identityPerMgr = null;

	private static final String CLASSNAME = IdentityPersistenceManagerImpl.class.getName();
	private static final String PACKAGE_NAME = IdentityPersistenceManagerImpl.class.getPackage().getName();
	static Logger logger = Logger.getLogger(PACKAGE_NAME);

	/**
	 * Static, so each constructor call replaces it; every routing method dereferences it, so an
	 * instance must have been constructed before these methods run.
	 */
	private static IIdentityPersistenceManagerRegistryListener registryListener = null;

	/**
	 * Returns an instance of @link com.ibm.usmi.server.security.cts.services.IIdentityPersistenceManager
	 *
	 * @return @link com.ibm.usmi.server.security.cts.services.IIdentityPersistenceManager
	 *
	 * @see com.ibm.usmi.server.security.cts.services.IIdentityPersistenceManager
	 *
	 */
	public static IdentityPersistenceManagerImpl getInstance() {
		//Make this method thread-safe, only one identityPerMgr is created.
		synchronized (IdentityPersistenceManagerImpl.class) {
			// Checked inside the class lock so two concurrent first callers cannot both construct
			// an instance.
			if (identityPerMgr == null) {
				try {
					// Any exception from the constructor is swallowed here, leaving the field null
					// for this caller.
					identityPerMgr = new IdentityPersistenceManagerImpl();
				}
				catch (Exception cause) {
				}
			}
		}
		return identityPerMgr;
	}

	/**
	 * Instantiates a new @link com.ibm.usmi.server.security.cts.services.IIdentityPersistenceManager
	 *
	 * @see com.ibm.usmi.server.security.cts.services.IIdentityPersistenceManager
	 *
	 */
	public IdentityPersistenceManagerImpl() {
    	if (logger.isLoggable(Level.FINEST))
       		logger.log(Level.FINEST, "Constructor for IdentityPersistenceManagerImpl");

	    // get the Persistence Store Listener instance
    	registryListener = IIdentityPersistenceManagerRegistryListener.getInstance();
	}

	/**
	 * Returns an instance of @link com.ibm.sysmgmt.resource.caching.ResourceCachingService
	 *
	 * @return @link com.ibm.sysmgmt.resource.caching.ResourceCachingService
	 *
	 * @see com.ibm.sysmgmt.resource.caching.ResourceCachingService
	 *
	 */
	private ResourceCachingService getResourceCachingService(){
		// The local starts null, so each call resolves the service again from the bundle context;
		// nothing is kept between calls.
		ResourceCachingService rcsService = null;
		if (rcsService == null) {
			BundleContext ctx = Activator.getBundleContext();
			// Looks the service up by its interface class name; getService then returns the
			// registered service object for that reference.
			ServiceReference ref = ctx.getServiceReference(ResourceCachingService.class.getName());
			rcsService = (ResourceCachingService) ctx.getService(ref);
		}
		return rcsService;
	}

	/* (non-Javadoc)
	 * @see com.ibm.usmi.server.security.cts.services.IIdentityPersistenceManager#getIdentityById(java.lang.String)
     */
	public IIdentity getIdentityById(String identityId) {
        
        String methodName = "getIdentityById(identityId)";

        if ( logger.isLoggable(Level.FINER) )
            logger.entering(CLASSNAME, methodName);
        
        //talk to the persistence store using the resource caching service
		ResourceCachingService cacheService = getResourceCachingService();
		
		// Holds the store for the last matching resource seen in the loop below; stays null when
		// nothing matches.
		IIdentityPersistenceManager credentialStore = null;
		IIdentity identity = null;
		
		try {
			logger.finest("\nLooking for  Identity Id: " + identityId);
			// Each reference pairs the same identityId with one credential kind, so one
			// getResources call probes all five collections; the third argument is the type string
			// later compared against getResourceType().
			ResourceReference[] identityResrcRefs = { new ResourceReference("PasswordCredential", identityId,
					"PasswordCredentials"), new ResourceReference("RsaCredential", identityId,
					"RsaCredentials"), new ResourceReference("SNMPCredential", identityId,
					"SNMPCredentials"), new ResourceReference("SNMPv3Credential", identityId,
					"SNMPv3Credentials"), new ResourceReference("X509CertificateCredential", identityId,
					"X509CertificateCredentials") };

			// Entries in the returned array may be null and are skipped in the loop below.
			ResourceInstance[] identityInstances = cacheService.getResources(identityResrcRefs);
			logger.finest("\nThere should be only on identity resource:" + identityInstances.length);
			
			if(identityInstances.length == 0){
				logger.finest("\nThe identity resource not found in persistence");
			}

			// Maps resource type to store type code: PasswordCredentials to 1, RsaCredentials to
			// 2, SNMPCredentials to 3, SNMPv3Credentials to 4, X509CertificateCredentials to 5. If
			// several match, the last one in the array overwrites the earlier ones, e.g. an Rsa
			// hit followed by an X509 hit leaves store 5 selected.
			for (ResourceInstance identityResource : identityInstances) {
				if (identityResource != null) {
					logger.finest("\nResourceInstance type is " + identityResource.getResourceType());   
					if (identityResource.getResourceType().equals("PasswordCredentials")) {
						credentialStore = registryListener.getPersistenceStoreByType(1);
					}
					if (identityResource.getResourceType().equals("RsaCredentials")) {
						credentialStore = registryListener.getPersistenceStoreByType(2);
					}
					if (identityResource.getResourceType().equals("SNMPCredentials")) {
						credentialStore = registryListener.getPersistenceStoreByType(3);
					}
					if (identityResource.getResourceType().equals("SNMPv3Credentials")) {
						credentialStore = registryListener.getPersistenceStoreByType(4);
					}
					if (identityResource.getResourceType().equals("X509CertificateCredentials")) {
						credentialStore = registryListener.getPersistenceStoreByType(5);
					}
				}	 
			}	


			//create an identity instance based on the resourceInstance - leaving room for creating multiple identities on one search
			if (credentialStore != null) {
				// Only the single selected store is asked; with no match the method returns null.
				identity = credentialStore.getIdentityById(identityId);
			}
		} catch (ResourceCachingException e) {
			// A caching failure is logged and swallowed, so callers see the same null result as
			// for an unknown id.
			logger.finest(e.getMessage());
			if ( logger.isLoggable(Level.FINER) )
	            logger.throwing(CLASSNAME, methodName, e);

		}
		logger.exiting(CLASSNAME, methodName);
		return identity;
		
	}
	
	/* (non-Javadoc)
     * @see com.ibm.usmi.server.security.cts.services.IIdentityPersistenceManager#getType()
     */
	public int getType() {
		// This dispatcher reports type 0, separate from the codes 1 to 5 that getIdentityById
		// requests from the listener.
		return 0;
	}

	/* (non-Javadoc)
	 * @see com.ibm.usmi.server.security.cts.services.IIdentityPersistenceManager#removeIdentity(java.lang.String)
     */
	public void removeIdentity(String identityId) {
		
		String methodName = "removeIdentity(identityId)";
			
		if ( logger.isLoggable(Level.FINER) )
			logger.entering(CLASSNAME, methodName);
		
		//find the corresponding identity - this will enable choosing the non-default persistence manager
		IIdentity identity = getIdentityById(identityId);
		
		// getIdentityById yields null for an unknown id, a caching error or an unmatched resource
		// type; in each case nothing is removed and only a finest-level message is logged.
		if (identity == null) {
			logger.log(Level.FINEST, "Identity not found");
		} else {
	        // get the persistence manager for Identity
	        IIdentityPersistenceManager credentialStore = registryListener.getPersistenceStoreByType(identity.getType());
	
	        // A null store means no store is registered for the identity's type code; this is
	        // logged as severe and no exception is thrown.
	        if (credentialStore != null) {
	            credentialStore.removeIdentity(identityId);
	            logger.log(Level.FINEST, "Successfully removed credential");
	        } else {
	            logger.log(Level.SEVERE, "Could not remove credential");
	        }
		}
		
		if ( logger.isLoggable(Level.FINER) )
			logger.exiting(CLASSNAME, methodName);
	}

	/* (non-Javadoc)
	 * @see com.ibm.usmi.server.security.cts.services.IIdentityPersistenceManager#saveIdentity(com.ibm.usmi.server.security.cts.services.IIdentity)
     */
	public String saveIdentity(IIdentity identity) {
		
		String methodName = "saveIdentity";
		
		if ( logger.isLoggable(Level.FINER) )
			logger.entering(CLASSNAME, methodName);
		
		//sanity check on the passed through parameters.
		if (identity == null ) {
			
			logger.log(Level.FINEST, "Credential cannot be null");      
			// A null identity returns a null id without consulting any store.
			return null;
		}
		
		String id = null;
		// get the persistence manager for Identity
		IIdentityPersistenceManager credentialStore = registryListener.getPersistenceStoreByType(identity.getType());

		// The store is chosen by identity.getType(); the returned id comes from that store, and
		// stays null when no store is registered for the type.
		if (credentialStore != null) {
			id = credentialStore.saveIdentity(identity);
			if ( logger.isLoggable(Level.FINEST) )
				logger.log(Level.FINEST, "Successfully stored credential. Type is " + identity.getType());
		} else {
			logger.log(Level.SEVERE, "Could not save credential");
		}
		
		if ( logger.isLoggable(Level.FINER) )
			logger.exiting(CLASSNAME, methodName);
		
		return id;
	}

    /* (non-Javadoc)
     * @see com.ibm.usmi.server.security.cts.services.IIdentityPersistenceManager#updateIdentity(java.lang.String, com.ibm.usmi.server.security.cts.services.IIdentity)
     */
    public void updateIdentity(String identityId, IIdentity identity) {
    	
	    String methodName = "updateIdentity(identityId, identity)";
	    
	    if ( logger.isLoggable(Level.FINER) )
			logger.entering(CLASSNAME, methodName);
	    
	    //sanity check on the passed through parameters.
		if (identityId == null ) {
			// A null id is only logged; processing continues and the null id is passed to the
			// store's updateIdentity.
			if( logger.isLoggable(Level.FINEST) )
				logger.log(Level.FINEST, "Credential Id cannot be null");
		}
		// Only a null identity ends the update early, since its type is needed to choose a store.
		if (identity == null ) {
			logger.log(Level.WARNING, "Credential cannot be null");
			return;
		}else
		{
			if( logger.isLoggable(Level.FINEST) )
				logger.log(Level.FINEST, "IdentityPersistenceManagerImpl update Identity : " + identity.getType());
			// The registered store types are only logged here; the loop does not affect which
			// store is chosen.
			List<String> credStoreTypes = registryListener.getCredentialStoreTypes();
			Iterator credTypeIter = credStoreTypes.iterator();
			while(credTypeIter.hasNext())
			{
				String credType = (String)credTypeIter.next();
				if ( logger.isLoggable(Level.FINEST))
					logger.log(Level.FINEST, "credType : " + credType);
	
			}
		}

		// get the persistence manager for Identity
		IIdentityPersistenceManager credentialStore = registryListener.getPersistenceStoreByType(identity.getType());
		if ( credentialStore != null && logger.isLoggable(Level.FINEST) )
			logger.log(Level.FINEST, "IdentityPersistenceManagerImpl saveIdentity credType: " + credentialStore.getClass().getName());

		// Delegates to the store registered for identity.getType(); if none is registered, the
		// update is logged as severe and nothing changes.
		if (credentialStore != null) {
			if ( logger.isLoggable(Level.FINEST) )
				logger.log(Level.FINEST, "Calling update with :" + identityId);
			credentialStore.updateIdentity(identityId, identity);
	        if ( logger.isLoggable(Level.FINEST) )
	        	logger.log(Level.FINEST, "Successfully updated credential");
	    } else {
	        logger.log(Level.SEVERE, "Could not updated credential");
	    }
	    
	    if ( logger.isLoggable(Level.FINER) )
	    	logger.exiting(CLASSNAME, methodName);
    }

    /* (non-Javadoc)
	 * @see com.ibm.usmi.server.security.cts.services.IIdentityPersistenceManager#restoreAllIdentities()
     */
	public List<IIdentity> restoreAllIdentities() {
		String methodName = "restoreAllIdentities";
        
        if ( logger.isLoggable(Level.FINER) )
            logger.entering(CLASSNAME, methodName);
		
		// Results are appended in the listener collection's iteration order, each store's list
		// kept in its own order; a store returning null contributes nothing.
		List<IIdentity> identlist = new ArrayList<IIdentity>();
		Collection credentialStore = registryListener.getAllPersistenceStoresCredentials();
		
		Iterator iter = credentialStore.iterator();
		
		while(iter.hasNext()){
			// Every element of the listener's collection is cast to IIdentityPersistenceManager,
			// so a non-matching element would fail with ClassCastException.
			IIdentityPersistenceManager perMgr = (IIdentityPersistenceManager)iter.next();
			List<IIdentity> allIdentities = perMgr.restoreAllIdentities();
			if (allIdentities != null) {
				int allIdentitiesSize = allIdentities.size();
				for (int i = 0; i < allIdentitiesSize; i++) {
					identlist.add(allIdentities.get(i));
				}
			}
		}
		
		if ( logger.isLoggable(Level.FINER) )
			logger.exiting(CLASSNAME, methodName);
		
		return identlist;
	}

	/* (non-Javadoc)
	 * @see com.ibm.usmi.server.security.cts.services.IIdentityPersistenceManager#saveAllIdentities(java.util.List)
	 */
	public void saveAllIdentities(List<IIdentity> identity) {
		
		String methodName = "saveAllIdentities(identity)";
        
        if ( logger.isLoggable(Level.FINER) )
            logger.entering(CLASSNAME, methodName);
		
		// A null list fails here with NullPointerException; null elements reach saveIdentity,
		// which logs them and returns null for that slot.
		String[] idlist = new String[identity.size()];
		int identitySize = identity.size();
		for (int i = 0; i < identitySize; i++) {
			// Each element is saved independently, so one unroutable identity does not stop the
			// rest from being saved.
			idlist[i] = saveIdentity(identity.get(i));
		}
		
		if ( logger.isLoggable(Level.FINER) )
			logger.exiting(CLASSNAME, methodName);
	}
	
}
