/*
 * Keeps one shared in-memory copy of authentication registries, the identities inside them and the
 * credential mappings from a source identity to a target identity, and serves create, read, update
 * and delete calls for all three. The three caches are static maps filled by a one-time load that
 * the first bulk read starts: registries, then identities attached to their registries, then the
 * ANY registry and identity when absent, then mappings resolved to identities by oid. Create,
 * update and remove calls store the change through a persistence manager, bring the cache in line
 * (often by re-reading the saved object), and then call CTSNotifier so listeners can react.
 * Mapping lookups match source principal, target service, operational context and sometimes
 * credential type, and several fall back to service-less mappings in registries that carry the
 * service. removeAuthRegistry, removeIdentity and the registry and identity updates leave the ANY
 * registry and ANY identity untouched.
 */
package com.ibm.usmi.server.security.cts.impl;

import com.ibm.sysmgmt.utils.SecurityContext;
import com.ibm.usmi.server.security.cts.services.CTSException;
import com.ibm.usmi.server.security.cts.services.CTSListenerCriteria;
import com.ibm.usmi.server.security.cts.services.CTSMessages;
import com.ibm.usmi.server.security.cts.services.IAuthRegistry;
import com.ibm.usmi.server.security.cts.services.ICTS;
import com.ibm.usmi.server.security.cts.services.ICTSListener;
import com.ibm.usmi.server.security.cts.services.ICredential;
import com.ibm.usmi.server.security.cts.services.IIdentity;
import com.ibm.usmi.server.security.cts.services.IIdentityPersistenceManager;
import com.ibm.usmi.server.security.cts.services.IMapping;
import com.ibm.usmi.server.security.cts.services.IPersistenceManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Singleton implementation of ICTS that keeps authentication registries,
 * identities and mappings in memory, backed by the persistence managers.
 */

public class CTSImpl implements ICTS {
    /**
     * Holds the single instance. It is assigned only inside getInstance, so it stays null when the
     * constructor throws; getInstance then returns null and the next call tries again.
     */
    private static CTSImpl ctsImpl;

    /**
     * The reference to the persistence manager that is used to persist
     * the information written to object store
     */
    private static IPersistenceManager persistenceManager;

    /**
     * Store for identities, separate from persistenceManager, which restores and saves registries
     * and mappings. Both static references are fetched again from PersistenceManagerFactory each
     * time the constructor runs.
     */
    private static IIdentityPersistenceManager identityPersistenceManager;



    /**
     * The in-memory mappings, keyed by mapping ID.
     */
    private static Hashtable<String, IMapping> mappings;
    /**
     * Registry cache keyed by registry ID. Being a ConcurrentHashMap, its values can be iterated
     * while another thread puts entries without throwing; like the two Hashtable caches it rejects
     * null keys and values with NullPointerException.
     */
    private static Map<String, IAuthRegistry> registries;
    /**
     * Identity cache keyed by identity ID. Entries come from the one-time load, from addIdentity,
     * and from lookups by ID that fall back to the identity store.
     */
    private static Hashtable<String, IIdentity> identities;
    
    /**
     * The registry ID of the ANY authentication registry.
     */
    private String anyAuthRegGUID;

    /**
     * The identity ID of the ANY identity, which every non-Tivoli
     * authenticated user receives.
     */
    private String anyIdentityGUID;


    // for tracing me...
    private static final String CLASS_NAME = CTSImpl.class.getName();

    /** The resource logger, for logging internal debug messages. */
    private static final String LOGGER_NAME = "com.ibm.usmi.server.security.cts";


    /**
     * Shared by every caller: set to true at the start of loadFromPersistence and put back to
     * false only when that load fails, so each bulk reader tests it to decide whether to start the
     * load.
     */
    private static boolean loaded = false;
    
	/**
	 * Package-visible logger; most entering, exiting and finest traces are guarded by isLoggable
	 * so message strings are only built when that level is enabled.
	 */
	static Logger logger = Logger.getLogger(LOGGER_NAME);



    /**
     * Static method to get an instance of this class
     */
    public static synchronized CTSImpl getInstance() {

        // The class monitor makes creation one-time even under concurrent first calls; the
        // constructor builds the caches and fetches the persistence managers but reads no data.
        if (ctsImpl == null)
            try {
                ctsImpl=new CTSImpl();
            	
            	logger.finest("Created new instance of CTSImpl. ");
            } catch (CTSException e) {
                // A failed construction is traced only, not rethrown, so callers of getInstance
                // must be ready for a null return.
                if (logger.isLoggable(Level.FINER))
                    logger.throwing(CLASS_NAME, " CTSImpl() ", e);
            }
        else
        	logger.finest("Returning already created instance of CTSImpl ");
        
        // Every caller shares this one instance; its data lives in the static caches.
        return ctsImpl;
    }



    /**
     *  Creates a CTSImpl object, it should be singleton
    */
 
    private CTSImpl() throws CTSException {
        if (logger.isLoggable(Level.FINE))
        	logger.entering(CLASS_NAME, " CTSImpl()");

        // The caches are static and created only when absent, so a repeated construction keeps
        // whatever they already hold.
        if (mappings == null)
            mappings = new Hashtable<String, IMapping>();

        if (registries == null)
            registries = new ConcurrentHashMap<String, IAuthRegistry>();

        if (identities == null)
            identities = new Hashtable<String, IIdentity>();

        // get the references to the persistence manager, this has to be done
        // first before the loading from persistence
        persistenceManager = PersistenceManagerFactory.getPersistenceManager();
        // Both managers must be set before any bulk read, because loadFromPersistence and the
        // write methods call them directly.
        identityPersistenceManager = PersistenceManagerFactory.getIdentityPersistenceManager();
        
        if (logger.isLoggable(Level.FINE))
        	logger.exiting(CLASS_NAME, " CTSImpl().exit.");
    }

    /**
     * 
     * Load this module from the persistence / database
     * AuthRegistry and Identity are pre-requisites to Mapping.
     */
    private synchronized void loadFromPersistence() throws CTSException {

        // Fills the caches in a fixed order: registries first, then identities, which are attached
        // to the cached registry with the matching ID, then the ANY registry and identity, then
        // mappings, which need the identities to resolve their oids. It is synchronized on the
        // instance, the same monitor as getAllAuthRegistries, getAllMappings and getAllIdentities,
        // so concurrent first readers wait for a single load.
        String methodName = "loadFromPersistence()";
        if (logger.isLoggable(Level.FINEST))
        	logger.entering(CLASS_NAME, methodName +" cts is loaded? "+loaded);
    
        //Check to make sure we haven't loaded the CTS already.
        if (loaded) return;
        // set first, so that the reads nested in the load (setupAnyIdentity, the mappings) do not start it again
        loaded = true;
        // Becomes true only after the last mapping is processed, so any exception, checked or
        // unchecked, leaves it false and the finally block reopens the load for a later call.
        boolean done = false;
        try {

	
        // first load the authRegistry, all of the back-end data objects
        if (logger.isLoggable(Level.FINEST))
        	logger.log(Level.FINEST,"  ).  start loading AuthRegistry!");

        // Registries are restored only when a registry store is present; without one the registry
        // cache keeps what it already had.
        if (persistenceManager != null) {
            List<IAuthRegistry>  allAuthRegs = persistenceManager.restoreAllAuthRegistries();
            Iterator regIter = allAuthRegs.iterator();
            while (regIter.hasNext()){
                IAuthRegistry aReg = (IAuthRegistry)regIter.next();
                // Each restored registry is copied into a new AuthRegistryImpl carrying its ID,
                // URL, password, type and target services, and that copy is what the cache keeps.
                AuthRegistryImpl aRegImpl = new AuthRegistryImpl(aReg.getRegistryId(), aReg.getRegistryURL(),
                                aReg.getPassword(), aReg.getRegistryType(), aReg.getAllTargetServices());

                // The ANY registry is recognised by the same URL, password constant and type that
                // setupAnyIdentity uses to create it; remembering its ID here stops
                // setupAnyIdentity from creating a second one. The comparisons call equals on the
                // restored values, so those values must be non-null.
                if ((aReg.getRegistryURL().equals("any_dummy_localhost")) &&
                    (aReg.getPassword().equals(CTSConstants.ANY_PASSWORD)) &&
                    (aReg.getRegistryType().equals("other_auth_registry")))
                {
                    anyAuthRegGUID = aReg.getRegistryId();
                }

                if (logger.isLoggable(Level.FINEST))
                	logger.log(Level.FINEST," loadFromPersistence().  AuthRegistry="+aRegImpl.toString());
                // put the AuthRegistryImpl into the  repository
                registries.put(aReg.getRegistryId(), aRegImpl);
            }
        }

        
	//next, load the identity
        if (logger.isLoggable(Level.FINEST))
        	logger.log(Level.FINEST," loadFromPersistence().  start loading Identity!");
        
        //handle Identity
        if (identityPersistenceManager != null) {
            // Identities come from their own store and are attached to registries already in the
            // cache, which is why registries are restored first.
            List<IIdentity>  allIdentities = identityPersistenceManager.restoreAllIdentities();
            Iterator allIdenIter = allIdentities.iterator();
            while (allIdenIter.hasNext()) {
                IIdentity anIdentity = (IIdentity)allIdenIter.next();
                // An identity is used only when it, its ID, its registry and that registry's ID
                // are all non-null, since it is cached by its ID and attached by its registry ID.
                if (null!=anIdentity && 
                    null!=anIdentity.getIdentityId() &&
                    null!=anIdentity.getAuthRegistry() &&
                    null!=anIdentity.getAuthRegistry().getRegistryId()) {
                
                    // put the Identity into the repository
                    if (identities.get(anIdentity.getIdentityId()) == null) {
                        // Only the first restored identity with a given ID is cached; a later one
                        // with the same ID is not cached, though the registry loop below still
                        // attaches it.
                        identities.put(anIdentity.getIdentityId(), anIdentity);
                    }
                
                    // Every cached registry is scanned for one whose ID equals the identity's
                    // registry ID, and the identity object is added to it, so the identity cache
                    // and the registry hold the same instance. An identity whose registry was not
                    // restored is cached but belongs to no registry.
                    for (IAuthRegistry aReg : registries.values()) {
                        if (null!=aReg && 
                            null!=aReg.getRegistryId() &&
                            aReg.getRegistryId().equals(anIdentity.getAuthRegistry().getRegistryId())) {
                            String registryId = aReg.getRegistryId(); 
                                aReg.addIdentity(anIdentity);
                            // put the updated aRegistry into the repository
                            registries.put(registryId, aReg);
                           
                            if (logger.isLoggable(Level.FINEST))
                            	logger.log(Level.FINEST," loadFromPersistence().  Identity="+aReg.toString());
                        }
                    }
                }
            }
        }
         
        //setup the ANY identity here, this has to be after db load!
         setupAnyIdentity();

        // last, load the Mapping and put to the mappings
        if (logger.isLoggable(Level.FINEST))
        	logger.log(Level.FINEST," loadFromPersistence().  start loading Mapping!");

        // Mappings are restored last because their stored form carries source and target identity
        // oids, which are turned into identity objects from the caches filled above.
        List<IMapping>  allMappings = persistenceManager.restoreAllMappings();
        Iterator mapIter = allMappings.iterator();
        while (mapIter.hasNext()){
            // Null entries returned by the store are skipped.
            IMapping aMapping = (IMapping)mapIter.next();
            if (aMapping != null) {
                // These oids are the store's numeric keys, compared with IIdentity.getOid rather
                // than with identity IDs.
                long srcOid = aMapping.getSourceIdentityOid();
                long trgOid = aMapping.getTargetIdentityOid();
                //Now populate the mapping.identity info...
                boolean doneSrc = false;
                // The two flags let the scan stop as soon as both ends are resolved.
                boolean doneTrgt = false;
                //Get ALL identities and compare by oid
                try {
                // This nests a call to getAllIdentities. That is safe because the lock is
                // re-entrant and the load is already marked, so it is not started a second time.
                List<IIdentity> allIdentities = this.getAllIdentities();
                if (allIdentities != null) {
                        // Each identity is tested against both oids, so one identity fills both
                        // ends when the oids are equal. Example: srcOid 7 and trgOid 9; the
                        // identity with oid 7 becomes the source, the one with oid 9 the target,
                        // and the loop breaks at whichever of the two comes second.
                        for (IIdentity identity : allIdentities) {
                            if (identity != null) {
                                //Found match set it setSourceUserIdentity
                                if (identity.getOid() == srcOid) {
                                    aMapping.setSourceUserIdentity(identity);
                                    doneSrc = true;
                                    logger.finest("Found srcIdentity Id "+identity.getIdentityId());
                                }
                                if (identity.getOid() == trgOid) {
                                    aMapping.setTargetUserIdentity(identity);
                                    doneTrgt = true;
                                    logger.finest("Found trgetIdentity "+identity.getIdentityId());

                                }
                                //All identities found and populated break.
                                if (doneSrc && doneTrgt) {
                                    break;
                                }
                            }
                        }
                }
                } catch (CTSException ctse){
                    // A failed identity read is logged and the mapping goes on to the validity
                    // check with whatever ends were filled; an unresolved end makes that check
                    // reject it.
                    logger.throwing(CLASS_NAME, methodName, ctse);
                }
                // Only a mapping that passes the check is cached; one whose source or target was
                // not resolved above is left out of the map.
                if (checkForInvalidMapping(aMapping)){
                    // put the mapping into the repository
                    //This needs to be after the fetching of identities..
                    mappings.put(aMapping.getMappingId(), aMapping);
                }
                if (logger.isLoggable(Level.FINEST))
	                logger.log(Level.FINEST," loadFromPersistence().  end loading Mapping!");
            }
        }
        done = true;
        } finally {
            // A failed load resets the flag so the next bulk read retries; entries put into the
            // caches before the failure stay there.
            if (!done) loaded = false;
        }
        logger.exiting( CLASS_NAME, methodName);
    }

    
	/**
	 * To check for invalid mappings; an invalid mapping is removed.
	 * @param aMapping
	 * @return true if the Mapping is valid
	 */
	private boolean checkForInvalidMapping(IMapping aMapping) {
        
        // Tests a mapping in a fixed order and stops at the first failed condition, logging one
        // message for it: mapping present, source identity set, target identity set, target
        // credential set, target registry set, then both identity IDs non-null. A missing source
        // is logged as a warning, every other failure as severe.
        String methodName = "checkForInvalidMapping(IMapping aMapping)";
        if (logger.isLoggable(Level.FINEST)) logger.entering(CLASS_NAME, methodName);

        String mappingId = null;
        boolean isValidMapping = false;
        
        if(aMapping!=null){
        	
	        mappingId = aMapping.getMappingId();
	        
	        IIdentity trgtIdentity = aMapping.getTargetUserIdentity();
	        
	        // Each nested test guards the next: the target's credential and registry are read only
	        // after the target is known to be present.
	        if (aMapping.getSourceUserIdentity() != null) {
	        	
		        if (trgtIdentity != null) {
		        	
		        	if(trgtIdentity.getCredential()!=null){
		        		
		        		if (trgtIdentity.getAuthRegistry() != null) {
		        			
		        			//Check to make sure both identity IDs are set
		                    if (aMapping.getSourceUserIdentity().getIdentityId() != null) {
		                        if (aMapping.getTargetUserIdentity().getIdentityId() != null) {
		                            isValidMapping = true;
		                        } else {
		                            //Target User Identity is null
		                            logger.severe("Invalid mapping was discoved: target user identity were null for MappingId: " + aMapping.getMappingId());
		                        }
		                    } else {
		                        //Src User Identity is null
		                        logger.severe("Invalid mapping was discoved: source user identity were null for MappingId: " + aMapping.getMappingId());
		                    }
		        			
		        		} else {
		        			
		        			logger.severe("Invalid mapping was discoved: Auth Registry were null for MappingId: " + aMapping.getMappingId());
		        		}
		        		
		        		
		        	} else {
		        		
		        		logger.severe("Invalid mapping was discoved: No Credential for MappingId: " + aMapping.getMappingId());
		        	} 
		        } else {
		        	
		        	logger.severe("Invalid mapping was discoved: No TargetIdentity is null for MappingId: "+aMapping.getMappingId());
		        }      
	        } else {
	        	logger.warning("Invalid mapping was discoved: The srcIdentity is null for MappingId: "+aMapping.getMappingId());
	        }
        } else {
        	
        	logger.severe("Invalid mapping was discoved: Mapping was null");
        }

        // A rejected mapping is deleted through removeMapping, which acts only on entries in the
        // mapping cache and notifies listeners; a removal failure is logged and the result stays
        // false.
        if (!isValidMapping) {
        	//If its not valid, remove the mapping
        	if(aMapping!=null && aMapping.getMappingId()!=null){
	            try {
	            	removeMapping(aMapping.getMappingId());
	            } catch (CTSException ctse){
	                logger.log(Level.SEVERE, "Exception when removing Invalid mapping: ", ctse);
	            }
        	}
            //removeMapping(...) calls notifications cleanup for invalid mapping
        }

        if (logger.isLoggable(Level.FINEST)) logger.finest("Mapping Id: "+mappingId+"  isValid : "+isValidMapping);
        
        logger.exiting( CLASS_NAME, methodName);
        
        return isValidMapping;
	}



	/**
     * 
     * A private method to set up the ANY identity. For example,
     * every non-Tivoli authenticated user should always receive the
     * same ANY identity. 
     */
    private void setupAnyIdentity() throws CTSException {
        // The name logged is "setup()". The ANY registry and identity are created only when
        // neither ID is known yet; addAuthRegistry and addIdentity both return an existing match,
        // so an ANY registry or identity already held in the caches is reused rather than
        // duplicated.
        String methodName = "setup()";
        if (logger.isLoggable(Level.FINER)) logger.entering(CLASS_NAME, methodName);

        // load from repository or persistent objects
        if (anyAuthRegGUID == null && anyIdentityGUID == null) {
        
            // create the ANY identities
            anyAuthRegGUID = addAuthRegistry("any_dummy_localhost", CTSConstants.ANY_PASSWORD, "other_auth_registry");
            // The ANY identity carries no credential; addIdentity recognises an existing ANY
            // identity by principal alone, so the null credential plays no part in its duplicate
            // check.
            ICredential dummyPwdCred=null;
            // make the anyIdentityId a class variable
            anyIdentityGUID = addIdentity("any_authenticated_user", dummyPwdCred , anyAuthRegGUID);
            if (logger.isLoggable(Level.FINEST)) 
                logger.finest("The ANY identity created "+anyIdentityGUID);
        }
        
    }



    /**
     * Listener registration and removal are delegated to the CTSNotifier singleton, which also
     * receives every create, change and delete notice sent by the methods below.
     */
    public void addListener(ICTSListener listener, CTSListenerCriteria criteria) {
        CTSNotifier.getInstance().addListener(listener, criteria);
    }



    public void removeListener(ICTSListener listener) {
        CTSNotifier.getInstance().removeListener(listener);
    }


    /**
     * Validates registry input before anything is stored: name and type are required, and the rsa
     * and x509 types (compared case-sensitively) also need a non-empty password. Example: type
     * "ldap_auth_registry" with a null password passes; "x509_auth_registry" with an empty array
     * throws.
     */
    private void checkIntegrityForAuthReg(String regName, char[] password, String type) throws CTSException {
           
        String methodName= "checkIntegrityForAuthReg(regName, password, type)";
        if (logger.isLoggable(Level.FINER))
            logger.entering(CLASS_NAME, methodName);

        if (regName == null) {
            throw new CTSException(CTSException.MSGID_PARM_REQUIRED, new Object[] {CTSMessages.MSGID_INVALID_REG_NAME});
        }
        if (type == null) {
                throw new CTSException(CTSException.MSGID_PARM_REQUIRED, new Object[] {CTSMessages.MSGID_INVALID_REG_TYPE});
        }
        if (type.equals("rsa_auth_registry") || type.equals("x509_auth_registry") ) {
            if (password == null || password.length == 0 ) {
                throw new CTSException(CTSException.MSGID_PARM_REQUIRED, new Object[] {CTSMessages.MSGID_INVALID_REG_PASSWORD});
            }
        }
        
        if (logger.isLoggable(Level.FINER))
            logger.exiting(CLASS_NAME, methodName);
    }


    /**
     * A new authentication registry is created, unless one with the same
     * name and type already exists
     *
     * @param regName - name of the new authentication registry
     * @param password - the new authentication registry's password
     * @param type - the type of the new authentication registry
     * @return the registry ID
     */
    public String addAuthRegistry(String regName, char[] password, String type) throws CTSException {
    
        String methodName = "addAuthRegistry(regName, password, type)";
        if (logger.isLoggable(Level.FINER)) logger.entering(CLASS_NAME, methodName);
    
        IAuthRegistry reg;
        String regId =null;
        boolean foundReg=false;

        // Validation runs before the duplicate scan, so bad input fails even when a matching
        // registry already exists.
        checkIntegrityForAuthReg(regName, password, type);

        //Check To see if reg is loaded...
        if (!registries.isEmpty() || !loaded){
            // Calling getAllAuthRegistries here can trigger the first load from persistence.
            List allRegs = this.getAllAuthRegistries();
            // The scan is skipped only when the load has already run and the registry cache is
            // empty, as happens during the load itself when no registry was restored.
            Iterator iter = allRegs.iterator();
            while (iter.hasNext()){
                IAuthRegistry inMemReg = (IAuthRegistry)iter.next();
                // A duplicate matches the URL exactly and the type ignoring case: an existing
                // registry with URL "hostA" and type "LDAP_AUTH_REGISTRY" is returned for
                // ("hostA", any password, "ldap_auth_registry") and nothing is saved. The password
                // takes no part in the match.
                if ((inMemReg.getRegistryURL().equals(regName)) && (inMemReg.getRegistryType().equalsIgnoreCase(type))){
                    logger.finest("The authentication registry already exists with the same url and type and its ID is :"+ inMemReg.getRegistryId());
                    foundReg=true;
                    // The existing registry's ID is returned as if newly created; the caller
                    // cannot tell it was reused.
                    regId=inMemReg.getRegistryId();
                    break;
                }
            }
	    }
        if(!foundReg){
            logger.finest("Creating new Authentication Registry ");
            // Without a match the registry is saved without an ID so the store assigns one; the
            // cache then gets a separate AuthRegistryImpl built from that ID and the same name,
            // password and type.
            AuthRegistryImpl registry = new AuthRegistryImpl(regName, password, type);

            // save the version with oid & timestamp
            regId = persistenceManager.saveAuthRegistry(registry);

            // create an in memory copy
            reg = new AuthRegistryImpl(regId, regName, password, type);

            // The copy is cached only when the store returned an ID, but listeners are notified
            // either way.
            if (regId != null && reg != null)
                registries.put(regId, reg);

            // Listeners receive the cached copy, not the object that was handed to the store.
            CTSNotifier.getInstance().notifyAuthRegistryCreate(reg);
        }

        if (logger.isLoggable(Level.FINER)) logger.exiting(CLASS_NAME, methodName);

        return regId;
    }



  
    /**
     * Identity input rules: principal and registry ID must be non-null and the registry must
     * already be in the registry cache. The store is not consulted here, so a registry known only
     * to the store fails with registry-not-found; empty strings are not rejected.
     */
    private void checkIntegrityForIdentity(String userPrincipal, String registryId) throws CTSException {
          
        String methodName= "checkIntegrityForIdentity(userPrincipal, registryId)";
        if (logger.isLoggable(Level.FINER))
            logger.entering(CLASS_NAME, methodName);

        if (userPrincipal == null) {
            throw new CTSException(CTSException.MSGID_PARA_CANNOT_BE_EMPTY_OR_NULL_STRING, new Object[] {CTSMessages.MSGID_INVALID_IDENTITY_USERPRINCIPAL});
        }

        if (registryId == null) {
            throw new CTSException(CTSException.MSGID_PARA_CANNOT_BE_EMPTY_OR_NULL_STRING, new Object[] { CTSMessages.MSGID_INVALID_REG_ID});
        }

        IAuthRegistry reg = registries.get(registryId);
        if (reg == null) {
            throw new CTSException(CTSException.MSGID_REGISTRY_NOT_FOUND, new Object[]{CTSMessages.MSGID_REG_ID_NOT_FOUND});
        }
        
        if (logger.isLoggable(Level.FINER))
            logger.exiting(CLASS_NAME, methodName);
    }

    
	/**
	 * Collects the registry URLs, not IDs, of the registries of identities that have a target
	 * service, leaving out the ANY principal; the set drops repeats. setSearchKey uses it to tell
	 * whether an identity is the first non-shared one for its registry.
	 */
	private Set<String> getAllNonSharedAuthRegistries() throws CTSException {

		Set<String> regs = new HashSet<String>();
	    // getAllNonSharedIdentities reads a fresh snapshot of the identity cache, which may start
	    // the load.
	    List<IIdentity> allIdentities = this.getAllNonSharedIdentities();
	    Iterator iter = allIdentities.iterator();
	    while (iter.hasNext()) {
	        IIdentity anIdentity = (IIdentity)iter.next();
	        // the ANY identity is skipped
	        if (!anIdentity.getUserPrincipal().equals("any_authenticated_user")) {	        
	            //only put the regUrl for non-shared identities.
	            regs.add(anIdentity.getAuthRegistry().getRegistryURL());
	        }
	    }
	    
	    return regs;
	}



	/**
	 * Setting the search key for a new identity
	 * For the ANY identity, search key is "any";
	 * For the first non-shared identity, or the first in a new registry, search key is "director"; 
	 * Otherwise search key is "generic"
	 * @param identity, the identity
	 * @param authRegistry, the authentication registry
	 * @return The identity with an appropriate search key
	 * @throws CTSException
	 */
	private IIdentity setSearchKey(IIdentity identity, IAuthRegistry authRegistry) throws CTSException {
	    
	    // Called before the new identity is saved, so that identity is not among those scanned;
	    // only its registry URL is compared with the URLs already in use.
	    String methodName = "setSearchKey(identity, authRegistry)";
	    if (logger.isLoggable(Level.FINER))
	        	logger.entering(CLASS_NAME, methodName);
	    
	    boolean isSearchKeySet=false;
	    String authRegName = authRegistry.getRegistryURL();
	        
	    // Principals "any_authenticated_user" and "rsa_auth_registry", ignoring case, get "any"
	    // without looking at other identities.
	    if (identity.getUserPrincipal().equalsIgnoreCase("any_authenticated_user") || identity.getUserPrincipal().equalsIgnoreCase("rsa_auth_registry")) {
	        logger.finest("Setting... the source Identity searchKey ");
	        // the search key of the identity
	        identity.setSearchKey("any");
	        logger.finest(" finish Setting the source Identity's searchKey ");
	        isSearchKeySet=true;
	    } else {
	        //For non-shared identity
	        Set<String> regURLs = getAllNonSharedAuthRegistries();
	        logger.finest("\n\nAllNonShared authentication registries  "+regURLs);
	            
	        // "director" goes to the first non-shared identity anywhere, or to the first in a
	        // registry whose URL has no non-shared identity yet. Example: non-shared identities
	        // exist only under URL "ldapA"; a new identity in registry "ldapB" gets "director",
	        // while a further one in "ldapA" falls through to "generic".
	        if (regURLs.size() == 0){
	            logger.finest("\n\nSet the first non-shared target Identity's searchKey size = 0 ");
	            identity.setSearchKey("director");
	            isSearchKeySet=true;
	        } else if (!isSearchKeySet && !regURLs.contains(authRegName)){
	            logger.finest("\n\nSet the first non-shared target Identity's searchKey for new authentication registry");
	            identity.setSearchKey("director");
	            isSearchKeySet=true;
	        }
	    }
	    // Whatever was not caught above gets "generic", so every identity leaves with a search
	    // key.
	    if (!isSearchKeySet)
	    {
	        identity.setSearchKey("generic");
	        isSearchKeySet=true;
	    }

	    if (logger.isLoggable(Level.FINER))
	        logger.exiting( CLASS_NAME, methodName);
	    
	    return identity;
	}
	
	    
    /**
     *
     * @param userPrincipal - the new identity's user principal
     * @param credential - the new identity's credential
     * @param registryId - the reg Id of new identity
     * @return the identity ID of the identity by the name of
     *          userPrincipal and the credential credential, in this
     *          authentication registry.
     */
    public String addIdentity(String userPrincipal, ICredential credential, String registryId) throws CTSException {
    
    	// Returns the ID of an existing equivalent identity, or saves a new one. The registry must
    	// be in the cache (checked first); the duplicate scan reads all cached identities, and a
    	// new identity is re-read from the store before it is cached.
    	String methodName = "addIdentity(userPrincipal, credential, registryId)";
        if (logger.isLoggable(Level.FINER)) logger.entering(CLASS_NAME, methodName);
    
        String identityId=null;
        boolean found = false;
        checkIntegrityForIdentity(userPrincipal, registryId);
        // An empty identity cache skips the scan, so no load is started from here.
        if (!identities.isEmpty()){
            List allIdentities = this.getAllIdentities();
            Iterator iter = allIdentities.iterator();
            while (iter.hasNext()){
                IIdentity anIden = (IIdentity)iter.next();
                if (anIden != null) {
                    // Any cached ANY identity matches a request for the ANY principal whatever its
                    // registry or credential, so repeated setup returns the first ANY identity
                    // found.
                    if ((anIden.getUserPrincipal().equals("any_authenticated_user")) && (userPrincipal.equals("any_authenticated_user"))) { 
                        logger.finest("The ANY Source Identity is already created its identity ID is: "+anIden.getIdentityId());
                            identityId=anIden.getIdentityId();
                    
                        found=true;
                        break;
                    }
                    else if (anIden.getCredential() != null && credential != null){
                        if(( ( anIden.getUserPrincipal().equals(userPrincipal)) && (anIden.getCredential().getCredentialType() == credential.getCredentialType()) && (anIden.getAuthRegistry().getRegistryId().equals(registryId))))
                        {
                            logger.finest("The source Identity is already created it's identity ID is : "+anIden.getIdentityId());
                            identityId=anIden.getIdentityId();
                            found=true;
                            break;
                            
                        }
                    }
                }
            }
        }

        if (!found) {
            logger.finest("Creating new Identity ");
            //The AuthRegistry that is associated with this identity.
            IAuthRegistry reg = registries.get(registryId);

            // Create a new IIdentity instance
            IIdentity newIdentity= new IdentityImpl(userPrincipal, credential, reg);
            
            // Set Logical Search Key For The New Identity
            newIdentity = setSearchKey(newIdentity, reg);
            
            // Persist the newIdentity and assign an database oid
            // and timestamp to it
            identityId = identityPersistenceManager.saveIdentity(newIdentity);
            
            // create an identity in memory copy for
            // fast processing
            IIdentity savedIdentity = identityPersistenceManager.getIdentityById(identityId);
            
            // put the current reference to the IIdentity into the registry 
            reg.addIdentity(savedIdentity);
            
            // The registry, the identity cache and listeners all get the copy re-read from the
            // identity store, which carries the store-assigned oid and timestamp, not the unsaved
            // newIdentity; a null re-read makes this put throw, because Hashtable rejects null
            // values.
            identities.put(identityId, savedIdentity);
            // The same registry object is put back under its ID; it is already cached, so this
            // only refreshes the entry.
            registries.put(registryId, reg);

            CTSNotifier.getInstance().notifyIdentityCreate(savedIdentity);
        }
        if (logger.isLoggable(Level.FINER)) logger.exiting(CLASS_NAME, "addIdentity()");
               
        return identityId;
    }



    /**
     * The mapping passed in is persisted, but the cached MappingImpl is built separately.
     * Listeners receive the cached one, which has the new mapping id.
     */
    public String addMapping(IMapping mapping) throws CTSException {
    
        // Validation and the duplicate search both run before anything is saved; when an equal
        // mapping exists its ID is returned and the given mapping is not stored.
        String methodName = "addMapping()";
        if (logger.isLoggable(Level.FINER)) logger.entering(CLASS_NAME, methodName);
    
        String mappingId=null;
        
        // A null mapping throws before any validation.
        if (mapping == null) {
            throw new CTSException(CTSException.MSGID_PARA_CANNOT_BE_EMPTY_OR_NULL_STRING, new Object[]{CTSMessages.MSGID_MAPPING_OBJECT_CANNOT_BE_NULL});
        }
        // Both identities must resolve through getIdentityById, which may read them from the
        // store, and every named target service must be tied to the target identity's registry.
        checkIntegrityForMapping (mapping.getSourceUserIdentity(), mapping.getTargetUserIdentity(), mapping.getAllTargetServices() );

        //Check to see if mapping exists
        mappingId=checkMappingExist(mapping.getSourceUserIdentity(), mapping.getTargetUserIdentity(), mapping.getAllTargetServices(), mapping.getOperationalContext());
        // checkMappingExist may delete malformed mappings it meets while searching, so the mapping
        // cache can shrink even when this call creates nothing.
        if (mappingId == null){
            
			//Create a new Mapping
	        //The mapping is saved, and an assigned database oid and timestamp
	        // is set to the mapping.
			mappingId = persistenceManager.saveMapping(mapping);
	
	        IMapping aNewMapping=new MappingImpl(mappingId, mapping.getSourceUserIdentity(), mapping.getTargetUserIdentity(), 
	                                        mapping.getAllTargetServices(), mapping.getOperationalContext(), mapping.getMappingCreator());
	        
			// put the in memory mapping into the repository
			mappings.put(mappingId, aNewMapping);
	
			// cache cleanup is done
			CTSNotifier.getInstance().notifyMappingCreate(aNewMapping);
        }
		if (logger.isLoggable(Level.FINER)) logger.exiting(CLASS_NAME, methodName);
		
        return mappingId;
    }

    /**
     * Throws on the first rule broken: source present and known, target present and known, then
     * for each target service at least one registry carrying it, with the target identity's
     * registry among them. A null or empty list, or a list holding only an empty string, skips the
     * service rules, which is how shared mappings pass.
     */
    private void checkIntegrityForMapping(IIdentity srcIdentity, IIdentity targetIdentity, List<String> targetServices) throws CTSException {
           
        String methodName= "checkIntegrityForMapping(srcIdentity, targetIdentity)";
        if (logger.isLoggable(Level.FINER))
            logger.entering(CLASS_NAME, methodName);

        if (srcIdentity == null) {
            throw new CTSException(CTSException.MSGID_PARA_CANNOT_BE_EMPTY_OR_NULL_STRING, new Object[] {CTSMessages.MSGID_INVALID_SOURCE_IDENTITY});
        }

        // Known means found by getIdentityById, in the identity cache or else in the identity
        // store.
        if (this.getIdentityById(srcIdentity.getIdentityId()) == null) {
            throw new CTSException(CTSException.MSGID_IDENTITY_NOT_FOUND, new Object[]{CTSMessages.MSGID_IDENTITY_ID_NOT_FOUND});

        }
        
        if (targetIdentity == null) {
            throw new CTSException(CTSException.MSGID_PARA_CANNOT_BE_EMPTY_OR_NULL_STRING, new Object[]{CTSMessages.MSGID_INVALID_TARGET_IDENTITY});
        }

        if (this.getIdentityById(targetIdentity.getIdentityId()) == null) {
            throw new CTSException(CTSException.MSGID_IDENTITY_NOT_FOUND, new Object[]{CTSMessages.MSGID_IDENTITY_ID_NOT_FOUND});

        }
        
        if (targetServices != null && !targetServices.isEmpty() ) {
        	// A single empty string is the form the shared case takes in a service list, so it is
        	// logged and allowed.
        	if (targetServices.size()==1 && targetServices.get(0).equals("")){
        		if (logger.isLoggable(Level.FINEST)) logger.finest("Target Service is an empty string as its a shared AuthRegistry");
        	} else {

	            for (String aTrgtSrvs : targetServices) {
	    		// The list of matching registry IDs is rebuilt for each service, so every service
	    		// must on its own share a registry with the target identity. Example: "svcA"
	    		// carried by R1 and R2 with the target identity in R3 throws the
	    		// no-common-registry error; null entries in the list are skipped.
	    		ArrayList<String> targetServiceRegsIds=new ArrayList<String>();
	            if (aTrgtSrvs != null ){
		            List<IAuthRegistry> servAssocRegs = getAllAuthRegistriesByTargetService(aTrgtSrvs);
		            
		            Iterator it = servAssocRegs.iterator();
		            while (it.hasNext()){
		                IAuthRegistry aReg = (IAuthRegistry)it.next();
		                if (aReg.isTargetServiceInRegistry(aTrgtSrvs)){
		                    targetServiceRegsIds.add(aReg.getRegistryId());
		                }
		            }

		    		// A service carried by no registry at all gives a different error from one
		    		// carried only by registries other than the target's.
		    		if (servAssocRegs.size() == 0){
						//targetService must have registry(ies) associated
		    			
		                throw new CTSException(CTSException.MSGID_TARGETSERVICE_NOT_ASSOCIATED_WITH_REGISTRY, 
		            			new Object[]{CTSMessages.MSGID_TARGETSERVICE_NOT_ASSOCIATED_WITH_REG});
		    			
			    	} else if(!targetServiceRegsIds.contains(targetIdentity.getAuthRegistry().getRegistryId())) {
			    		//and target identity must have registry in common with targetService's registry(ies)
			    		
		                throw new CTSException(CTSException.MSGID_NOT_COMMON_REGISTRY_FOR_TARGET_IDENTITY_AND_TARGET_SERVICE, 
		            			new Object[]{CTSMessages.MSGID_NO_COMMON_REG});
		    			
			    	}
	            	} //end if on a non-empty/null targetService.
	        	} //end for
	        } //end else, non-empty/null targetService.
    	} //end if on non-empty/null targetServices list.
    
	        if (logger.isLoggable(Level.FINER))
	            logger.exiting(CLASS_NAME, methodName);

	}
	
    /**
     * @param srcIdentity The source identity that user wants to map from
     * @param targetIdentity The target identity that user wants to map to
     * @param targetServices The list of target services that user wants to associate with
     * @param opctxt The operation context of Mapping
     *
     * @return the ID of the mapping that exists (if it is found, null otherwise)
     */
	private String checkMappingExist(IIdentity srcIdentity,	IIdentity targetIdentity, List<String> targetServices, String opctxt ) throws CTSException {

	    // First pass over all mappings: a match needs the same source and target identity IDs,
	    // equal operational context and service lists that fit. The first matching ID is returned
	    // at once; null means neither pass matched.
	    String methodName = "checkMappingExist()";
	    if (logger.isLoggable(Level.FINER)) logger.entering(CLASS_NAME, methodName);

	    String mappingId=null;
	    // getAllMappings may start the load and runs the validity check on each mapping, deleting
	    // rejected ones from the cache.
	    List<IMapping> allMappings = this.getAllMappings();
		if (allMappings != null) {
	        Iterator mapIt = allMappings.iterator();
	        while (mapIt.hasNext()) {
	        IMapping mapping = (IMapping) mapIt.next();
	        	if (mapping!=null && mapping.getSourceUserIdentity() != null && mapping.getSourceUserIdentity().getIdentityId()!=null) {
	            // Service lists fit when both are empty, or when the existing mapping lists every
	            // requested service, extra ones allowed. Example: request ["svcA"] matches an
	            // existing ["svcA", "svcB"]; request [] matches only a mapping with no services.
	            if( (mapping.getSourceUserIdentity().getIdentityId().equals(srcIdentity.getIdentityId())) && 
	                (mapping.getTargetUserIdentity().getIdentityId().equals(targetIdentity.getIdentityId())) &&
	                (targetServices.isEmpty() ? mapping.getAllTargetServices().isEmpty() : mapping.getAllTargetServices().containsAll(targetServices)) 
	                && (mapping.getOperationalContext().equals(opctxt)) )
	            {
	                mappingId=mapping.getMappingId();
	                logger.finest("The mapping is already created it's ID is : "+mapping.getMappingId());
	                return mappingId;
	            } 
	            // A well-formed mapping that does not match moves on; only malformed ones fall
	            // through to the removal below.
	            continue;
	        	}
	            
	        	//The mapping is invalid, remove it
	            if(mapping!=null && mapping.getMappingId()!=null){
		            try {
		            	removeMapping(mapping.getMappingId());
		            } catch (CTSException ctse){
		                logger.log(Level.SEVERE, "Exception when removing Invalid mapping: ", ctse);
		            }
		        }
	            
	        }
		}
		//Mapping is not found. Check shared registry for the mapping.

		logger.finest("The mapping is not found. Check shared registry for the mapping.");
 		// Second pass, per requested service: the mappings whose target identity belongs to a
 		// registry carrying that service, matched on source, target, context and that one service.
 		// With an empty request list this pass does nothing.
 		for (String targetService: targetServices ) {  
			List<IAuthRegistry> allAuthRegistriesByTargetService = getAllAuthRegistriesByTargetService(targetService);
			if (allAuthRegistriesByTargetService != null){
				for (IAuthRegistry registry: allAuthRegistriesByTargetService){
					// getAllMappingsByAuthRegistry selects mappings by the registry of their
					// target identity.
					List<IMapping> allMappingsByAuthRegistry = getAllMappingsByAuthRegistry(registry);
					if (allMappingsByAuthRegistry!= null){
						for (IMapping mapping: allMappingsByAuthRegistry) {
							if( (mapping.getSourceUserIdentity().getIdentityId().equals(srcIdentity.getIdentityId())) && 
					            (mapping.getTargetUserIdentity().getIdentityId().equals(targetIdentity.getIdentityId())) &&
					            (mapping.getAllTargetServices().contains(targetService)) 
				   		        && (mapping.getOperationalContext().equals(opctxt)) )
				        	{
			        	        mappingId = mapping.getMappingId();
			        	        logger.finest("The mapping is already created in shared registry. it's ID is : "+mapping.getMappingId());
			        	        return mappingId;
			        	    } 
						}
					}	
		    	}
			}	
		}
	    
	   	if (logger.isLoggable(Level.FINER)) logger.exiting(CLASS_NAME, methodName);

		return mappingId;
	}



    /**
     *
     * @param srcIdentity The source identity that user wants to map from
     * @param targetIdentity The target identity that user wants to map to
     * @param targetService The target service that user wants to associate with
     * @param opctxt A string in order to determine the operational context of the mapping
     * @return the ID of the mapping between the two identities
     */
    public String addMapping(IIdentity srcIdentity, IIdentity targetIdentity, String targetService, String opctxt) throws CTSException {
    
        // Creates a mapping for one target service, or a shared one when the service is null,
        // unless an equal mapping exists, in which case that mapping's ID is returned.
        String methodName = "addMapping()";
        if (logger.isLoggable(Level.FINER)) logger.entering(CLASS_NAME, methodName);
    
        String mappingId = null;
        // A null service leaves the list empty, so the integrity check skips the service rules and
        // the duplicate search looks only for mappings with no target services.
        List<String> trgSrvs = new ArrayList<String>();
        if (targetService != null) {
            trgSrvs.add(targetService);
        } else {
            logger.finest("CTSImpl.addMapping().Target service is null. Create Shared Registry!");
        }
    
        checkIntegrityForMapping(srcIdentity, targetIdentity, trgSrvs);

        // The creator recorded on the mapping is the principal SecurityContext.getCurrent gives at
        // call time.
        String mappingCreator = SecurityContext.getCurrent();
        logger.finest("Creating mapping with schema: \n\tSrcId: "+srcIdentity.getIdentityId() +"\n\tTrgtId: "+targetIdentity.getIdentityId() +
                "\n\tTrgSrv: "+targetService+"\n\tOpctxt: "+opctxt+"\n\tCreator: "+mappingCreator+"\n");
        
        //Check to see if mapping exists
        mappingId = checkMappingExist(srcIdentity, targetIdentity, trgSrvs, opctxt);
        // Only when nothing matched: an unsaved MappingImpl is saved to obtain an ID, then a
        // second MappingImpl with that ID and the same values is cached and passed to listeners.
        if (mappingId == null ){
            
	        // Create a in memory Mapping instance
	        IMapping aMapping=new MappingImpl(srcIdentity, targetIdentity, targetService, opctxt, mappingCreator);
	    
	        // persist the mapping
	        // and an assigned database oid, and timestamp to it
	        mappingId=persistenceManager.saveMapping(aMapping);
	    
	        // create a in memory mapping copy for fast processing, with a mapping Id
	        IMapping aNewMapping=new MappingImpl(mappingId, srcIdentity, targetIdentity, targetService, opctxt, mappingCreator);
	        
	        // put the in memory mapping into the repository
	        mappings.put(mappingId, aNewMapping);
	        
	        //  cache cleanup is done
	        CTSNotifier.getInstance().notifyMappingCreate(aNewMapping);
        }
       
        if (logger.isLoggable(Level.FINER)) logger.exiting(CLASS_NAME, "addMapping()");
    
        return mappingId;
    }



    /**
     * Ties a target service to a registry that must already be in the registry cache; the store is
     * not consulted. Re-associating a service the registry already carries changes nothing, and
     * isDefault is then ignored.
     */
    public void associateTargetServiceToAuthRegistry(String targetService, String registryId, boolean isDefault) throws CTSException {
        
        String methodName = "associateTargetServiceToAuthRegistry(targetService, registryId, isDefault)";
        if (logger.isLoggable(Level.FINER)) logger.entering(CLASS_NAME, methodName);
    
        if (targetService == null) {
            throw new CTSException(CTSException.MSGID_PARA_CANNOT_BE_EMPTY_OR_NULL_STRING, new Object[]{CTSMessages.MSGID_INVALID_TARGETSERVICE});
        }
        if (registryId == null) {
            throw new CTSException(CTSException.MSGID_PARA_CANNOT_BE_EMPTY_OR_NULL_STRING, new Object[]{CTSMessages.MSGID_REG_OBJECT_CANNOT_BE_NULL});
        }
        
        IAuthRegistry registry = registries.get(registryId);     
    
        if (registry == null) {
            throw new CTSException(CTSException.MSGID_REGISTRY_NOT_FOUND, 
            		new Object[]{CTSMessages.MSGID_REG_ID_NOT_FOUND});  
        }
    
    
        if (registry.isTargetServiceInRegistry(targetService)) {
            if (logger.isLoggable(Level.FINEST)) 
	            logger.log(Level.FINEST, "The target service: " + targetService + " is already associated with auth registryId " +
	                    registryId);
        }
        else {
            if (logger.isLoggable(Level.FINEST)) 
                logger.log(Level.FINEST, "Associating the target service: " + targetService +
                    "  with auth registryId: " + registryId);
            
            // A service may not be carried by two registries of the same type (ignoring case), nor
            // by an ldap and a localOS registry together in either order. Example: "svc1" already
            // on an "ldap_auth_registry" registry; tying it to a "localOS_auth_registry" registry
            // throws.
            List<IAuthRegistry> allAuthRegistries = this.getAllAuthRegistriesByTargetService(targetService);
            Iterator iter= allAuthRegistries.iterator();
            while (iter.hasNext()) {
                IAuthRegistry aReg = (IAuthRegistry)iter.next();
                if(aReg.getRegistryType().equalsIgnoreCase(registry.getRegistryType()))
                    throw new CTSException(CTSException.MSGID_TARGETSERVICE_ALREADY_ASSOCIATED_WITH_SAME_REGISTRY_TYPE, 
                    		new Object[]{CTSMessages.MSGID_TARGETSERVICE_ALREADY_ASSOCIATED_WITH_SAME_REG_TYPE});
                else if(aReg.getRegistryType().equalsIgnoreCase("ldap_auth_registry") && 
                        registry.getRegistryType().equalsIgnoreCase("localOS_auth_registry"))
                    throw new CTSException(CTSException.MSGID_TARGETSERVICE_ALREADY_ASSOCIATED_WITH_SAME_REGISTRY_TYPE, 
                    		new Object[]{CTSMessages.MSGID_TARGETSERVICE_ALREADY_ASSOCIATED_WITH_SAME_REG_TYPE});  
                else if(aReg.getRegistryType().equalsIgnoreCase("localOS_auth_registry") && 
                        registry.getRegistryType().equalsIgnoreCase("ldap_auth_registry"))
                    throw new CTSException(CTSException.MSGID_TARGETSERVICE_ALREADY_ASSOCIATED_WITH_SAME_REGISTRY_TYPE, 
                    		new Object[]{CTSMessages.MSGID_TARGETSERVICE_ALREADY_ASSOCIATED_WITH_SAME_REG_TYPE + 
                        aReg.getRegistryType()});  
            }
            
            // save the association with the new targetService
            registry.addTargetService(targetService, isDefault);

            // The registry object was changed in place; it is stored through the persistence
            // manager, put back under its ID, and then listeners are told of the new relationship.
            persistenceManager.updateAuthRegistry(registry.getRegistryId(), registry);
            registries.put(registry.getRegistryId(), registry);
    
            // cache cleanup is done
            CTSNotifier.getInstance().notifyAuthRegistryCreateRelationship(registry, targetService);
            
            if (logger.isLoggable(Level.FINEST)) 
                logger.log(Level.FINEST, "Successfully associated target service: " + targetService +
                    "  with auth registryId: " + registryId);

        }
    
        if (logger.isLoggable(Level.FINER)) logger.exiting(CLASS_NAME, methodName);
        
    }


    
    /**
     * Removes a target service from a registry after first trimming every mapping that lists it: a
     * mapping whose only service it is gets deleted, others keep their remaining services.
     */
    public void disAssociateTargetServiceFromAuthRegistry(String targetService, String registryId) throws CTSException {
    
        String methodName = "disAssociateTargetServiceFromAuthRegistry(targetService, registryId)";
        if (logger.isLoggable(Level.FINER)) logger.entering(CLASS_NAME, methodName);
    
        if (targetService == null) {
            throw new CTSException(CTSException.MSGID_PARA_CANNOT_BE_EMPTY_OR_NULL_STRING, new Object[]{CTSMessages.MSGID_INVALID_TARGETSERVICE});
        }
        if (registryId == null) {
            throw new CTSException(CTSException.MSGID_PARA_CANNOT_BE_EMPTY_OR_NULL_STRING, new Object[]{CTSMessages.MSGID_INVALID_REG_ID});
        }
        
        IAuthRegistry registry = registries.get(registryId);     
    
        if (registry == null) {       
            throw new CTSException(CTSException.MSGID_REGISTRY_NOT_FOUND, new Object[] {CTSMessages.MSGID_REG_ID_NOT_FOUND});  
        }
        
        //find all the mappings that target to this target service
        List<IMapping> allMappingsByTargetService = getAllMappingsByTargetService(targetService);
        // The mappings come from a case-insensitive search over all mappings, not only those whose
        // target belongs to this registry.
        Iterator iter= allMappingsByTargetService.iterator();
        while (iter.hasNext()) {
            IMapping aMapping = (IMapping) iter.next();
            // With exactly one service the whole mapping is deleted through removeMapping; with
            // more, the service is found by a case-sensitive match and updateMapping re-validates,
            // stores and re-caches the mapping, stopping after the first match.
            List<String> allTargetServices = aMapping.getAllTargetServices();
            // if there is ONE mapping with ONLY ONE target service
            // the mapping, not the target service should go
            // remove the entire mapping
            if (allTargetServices.size() == 1) {// found the mapping with ONE target service
                //removeMapping() is called to clean up the cache and notify listener
                removeMapping(aMapping.getMappingId());
            }
            else {
                // if not, loop thru all the target services and break off
                // only the targetService we're looking for
                Iterator iterator = allTargetServices.iterator();
                while (iterator.hasNext()) {
                    String mappingTrgService = (String) iterator.next();
                    // found the one
                    if (targetService.equals(mappingTrgService)){
                        // removeTargetService changes the cached mapping object before
                        // updateMapping stores it.
                        aMapping.removeTargetService(targetService);
                        //updateMapping() is called to persist the change and notify listener
                        updateMapping(aMapping.getMappingId(), aMapping);
                        break;
                    }
                }
            }
        }
        
        //break off the targetService from the registry
        registry.removeTargetService(targetService);
    
        // Once the mappings are handled, the registry is stored, put back and announced, in that
        // order.
        persistenceManager.updateAuthRegistry(registry.getRegistryId(), registry);
        registries.put(registry.getRegistryId(), registry);
    
        // cache cleanup is done
        CTSNotifier.getInstance().notifyAuthRegistryDeleteRelationshp(registry, targetService);
    
        if (logger.isLoggable(Level.FINER)) logger.exiting( CLASS_NAME, methodName);
    }


    /**
     * Synchronized on the instance, the same monitor as loadFromPersistence, getAllMappings and
     * getAllIdentities. The list is a new copy of the cache values: changing it leaves the cache
     * alone, but the registry objects in it are the cached ones.
     */
    public synchronized List<IAuthRegistry> getAllAuthRegistries() {
    

        String methodName = "getAllAuthRegistries()";
        if (logger.isLoggable(Level.FINER))
            logger.entering(CLASS_NAME, methodName);
    

    	// Loading runs until it first succeeds, whatever a lookup by id has already put in the map, so the first
    	// reader pays the cost. A failed load is logged and swallowed, and the call then
    	// returns whatever is already in memory, which may be an empty list.
    	if (!loaded) {
    		try {
				loadFromPersistence();
			} catch (CTSException ctsex) {
                if (logger.isLoggable(Level.FINER))
                    logger.warning(CLASS_NAME+methodName+"."+ctsex.getMessage());
			}
    	}
        // iterate the registries map, get the values (which are IAuthRegistry
        // objects), add the IAuthRegistry objects to a new List
        ArrayList<IAuthRegistry> regs = new ArrayList<IAuthRegistry>(registries.values());
 
        if (logger.isLoggable(Level.FINER)) logger.exiting(CLASS_NAME, methodName);
    
        return regs;

    }


   /**
     * This method is used to get the registry specified by the registryId parameter
     * 
     */
    public IAuthRegistry getAuthRegistryById( String registryId ) throws CTSException {
        
    	// Looks in the cache, then in the store, and does not start the full load. A null ID makes
    	// ConcurrentHashMap.get throw NullPointerException.
    	String methodName = "getAuthRegistryById";
        if (logger.isLoggable(Level.FINER)) logger.exiting(CLASS_NAME, methodName);
        
        IAuthRegistry reg = null;
        
        // check if the registry is loaded in memory
        reg = registries.get(registryId);
    
        // if not available go to DB and get the registry
        if (reg == null) {
                
        	// A registry loaded from persistence is cached; an ID the store does not have gives null.
        	if (persistenceManager != null) {
        	    // A store hit is cached under the registry's own ID.
        	    reg = persistenceManager.getAuthRegistryById( registryId );
        	    if (reg != null)
        	        registries.put(reg.getRegistryId(), reg);
        	}
        }
    
        return reg;
    }



    /**
     * Return the IAuthRegistry with the given registry type and URL
     *
     * @return the matching registry, or null if none is found
     */
    public IAuthRegistry getAuthRegistry(String type, String regURL) throws CTSException {
    
        // Both arguments are required. After any needed load, registries are scanned for an exact,
        // case-sensitive match on URL and type, and the first is returned; unlike
        // addAuthRegistry's duplicate check, the type here is not compared ignoring case.
        String methodName = "getAuthRegistry()";
        if (logger.isLoggable(Level.FINER))
        logger.entering(CLASS_NAME, methodName);

        if (regURL == null) {
            throw new CTSException(CTSException.MSGID_PARA_CANNOT_BE_EMPTY_OR_NULL_STRING, new Object[]{CTSMessages.MSGID_INVALID_REG_NAME});
        }
        if (type == null) {
            throw new CTSException(CTSException.MSGID_PARA_CANNOT_BE_EMPTY_OR_NULL_STRING, new Object[]{CTSMessages.MSGID_INVALID_REG_TYPE});
        }


        List<IAuthRegistry> regs = getAllAuthRegistries();

        // iterate the registries list and check for match of 
        // registry url and type
        
        IAuthRegistry foundReg=null;
        Iterator iter = regs.iterator();
        while (iter.hasNext()) {
            IAuthRegistry aReg = (IAuthRegistry)iter.next();
            if (regURL.equals(aReg.getRegistryURL())) {
                if (type.equals(aReg.getRegistryType())) {
                foundReg=aReg;
                break;
                }
            }
        }
        if (logger.isLoggable(Level.FINER))
            logger.exiting( CLASS_NAME, methodName);
        
        return foundReg;
    }

    /**
     * Return the IAuthRegistry for the identityId
     * @param identityId, the identity Id of the identity whose IAuthRegistry to return
     * @return the corresponding IAuthRegistry associated with the identity in question
     * @throws CTSException
     */
    public IAuthRegistry getAuthRegistryByIdentityId(String identityId) throws CTSException {
        // Finds the identity in the cache, else in the identity store, and returns the registry
        // held by that identity object. A store hit is cached and swapped into its cached
        // registry, the same refresh getIdentityById performs.
        String methodName = "getAuthRegistryByIdentityId()";
        if (logger.isLoggable(Level.FINER)) logger.entering(CLASS_NAME, methodName);
    
        if (identityId == null) {
            throw new CTSException(CTSException.MSGID_PARA_CANNOT_BE_EMPTY_OR_NULL_STRING,
            		new Object[]{CTSMessages.MSGID_INVALID_IDENTITY_ID});
        }
    
        IIdentity identity = null;
        identity = identities.get(identityId);
        
        if(identity == null){
        	if(logger.isLoggable(Level.FINEST))
        		logger.finest(methodName+". get null identity for "+identityId);
            // This read goes to the identity store directly and does not start the full load.
            IIdentity newIdentity = identityPersistenceManager.getIdentityById(identityId);
            
			// return from DB is not empty
			if(newIdentity != null){
				if(logger.isLoggable(Level.FINEST))
					logger.finest(methodName+". new identity from DCM is not null.");
				
				identities.put(identityId, newIdentity);
				// The registry is looked up by the identity's registry ID; when it is not cached,
				// only the identity cache is updated.
				IAuthRegistry updatedReg = registries.get(newIdentity.getAuthRegistry().getRegistryId());
				// reset the new identity to new reg
				
				if(updatedReg != null){
					if(logger.isLoggable(Level.FINEST))
						logger.finest(methodName+".Get registry for new identity.");				
					// Removing by ID before adding replaces any older copy of this identity in the
					// registry, so it keeps only the fresh one.
					updatedReg.removeIdentity(identityId);				
					updatedReg.addIdentity(newIdentity);
					
					registries.put(updatedReg.getRegistryId(), updatedReg);
				}
        	// The registry returned is the one inside the stored identity, which need not be the
        	// cached registry object.
        	return newIdentity.getAuthRegistry();
				
			}
			else{
				if(logger.isLoggable(Level.FINEST))
	        		logger.finest(methodName+".return null.");
				return null;
			}
        }
        else{
        	if(logger.isLoggable(Level.FINEST))
        		logger.finest(methodName+".return existing identity.");
        	
        	return identity.getAuthRegistry(); 
        }
        
    }



    /**
     * This method is used to get all the registry that uses the targetService specified by the targetService parameter
     * 
     */
    public List<IAuthRegistry> getAllAuthRegistriesByTargetService( String targetService ) throws CTSException {
        
        // The load runs before the null check, so even a null service starts the first load before
        // the exception is thrown.
        String methodName = "getAllAuthRegistriesByTargetService()";
        if (logger.isLoggable(Level.FINER))
            logger.entering(CLASS_NAME, methodName);
    	if (!loaded) {
    		try {
				loadFromPersistence();
			} catch (CTSException ctsex) {
                if (logger.isLoggable(Level.FINER))
                    logger.warning(CLASS_NAME+methodName+"."+ctsex.getMessage());
			}
    	}

        if (targetService == null) {
            throw new CTSException(CTSException.MSGID_PARA_CANNOT_BE_EMPTY_OR_NULL_STRING, new Object[]{CTSMessages.MSGID_INVALID_TARGETSERVICE});
        }
    
        boolean serInReg = false;
        List<IAuthRegistry> foundReg = new ArrayList<IAuthRegistry>();
        
        // run search through all the registries looking for the target service
        Iterator<IAuthRegistry> iter = registries.values().iterator();
        while (iter.hasNext()){
            IAuthRegistry reg = iter.next();
            // Each cached registry is asked whether it carries the service; the result keeps
            // iteration order and may be empty, but is never null.
            serInReg = reg.isTargetServiceInRegistry(targetService);
            if (serInReg)
                foundReg.add(reg);
        }

        if (logger.isLoggable(Level.FINER))
                logger.exiting(CLASS_NAME, methodName);
        
        return foundReg;
        
    }



    /**
     * Return all the registry types for the AuthRegistry objects
     */
    public List<String> getAllAuthRegistryTypes() throws CTSException {
        
        // One entry per registry with duplicates kept: two ldap registries give the ldap type
        // twice.
        String methodName = "getAllAuthRegistryTypes()";
        if (logger.isLoggable(Level.FINER))
            logger.entering(CLASS_NAME, methodName);

        List<IAuthRegistry> regs = getAllAuthRegistries();
        ArrayList<String> regTypes = new ArrayList<String>();
        Iterator iter = regs.iterator();
        while (iter.hasNext()) {
            IAuthRegistry aReg = (IAuthRegistry)iter.next();
             regTypes.add(aReg.getRegistryType());
        }
        if (logger.isLoggable(Level.FINER))
            logger.exiting(CLASS_NAME, methodName);
        
        return regTypes;

    }


    /**
     * This method is used to get all the registry that are of the type specified by  regType
     * 
     */
    public List<IAuthRegistry> getAllAuthRegistriesByType( String regType ) throws CTSException {
        // The type match is exact and case-sensitive, over the registry cache after any needed
        // load.
        String methodName = "getAllAuthRegistriesByType(regType)";
        if (logger.isLoggable(Level.FINER))
            logger.entering(CLASS_NAME, methodName);
        
    	//In case user calls getAllAuthRegistriesByType(String regType) 
    	//before getAllAuthRegistries()
    	if (!loaded) {
    		try {
				loadFromPersistence();
			} catch (CTSException ctsex) {
                if (logger.isLoggable(Level.FINER))
                    logger.warning(CLASS_NAME+methodName+"."+ctsex.getMessage());
			}
    	}
        if (regType == null) {
            throw new CTSException(CTSException.MSGID_PARA_CANNOT_BE_EMPTY_OR_NULL_STRING, new Object[]{CTSMessages.MSGID_INVALID_REG_TYPE});
        }
        
        ArrayList<IAuthRegistry> allAuthRegsByType = new ArrayList<IAuthRegistry>(); 
        for(IAuthRegistry registry: registries.values()){
            if (regType.equals(registry.getRegistryType())){
                allAuthRegsByType.add(registry);
            }
        }
        if (logger.isLoggable(Level.FINER))
            logger.exiting(CLASS_NAME, methodName);
        return allAuthRegsByType;
    }


    /**
     * A registry of the type is added once if it has no target services, and once more for each
     * service whose name differs from the registry URL, so it can appear several times. Example:
     * URL "hostA" with services ["hostA", "svc1", "svc2"] is added twice; with only ["hostA"] it
     * is not added.
     */
    public List<IAuthRegistry> getAllSharedAuthRegistriesByType(String type) throws CTSException {
        String methodName = "getAllSharedAuthRegistriesByType(type)";
        if (logger.isLoggable(Level.FINER))
            logger.entering(CLASS_NAME, methodName);
        
        ArrayList<IAuthRegistry> allSharedAuthRegByType = new ArrayList<IAuthRegistry>(); 
        Iterator<IAuthRegistry> iter = getAllAuthRegistriesByType(type).iterator();
        while (iter.hasNext()){
            IAuthRegistry aReg = iter.next();
            // A registry whose service list is null is left out entirely.
            List<String> allTargetServices = aReg.getAllTargetServices();
        	if (allTargetServices != null){

	        	if (allTargetServices.size() == 0)
	                allSharedAuthRegByType.add(aReg);
	        	
	        	Iterator<String> iterator = allTargetServices.iterator();
	        	while (iterator.hasNext()) {
	        		String trgtService = iterator.next();

	        		if (!aReg.getRegistryURL().equals(trgtService) )
	        			allSharedAuthRegByType.add(aReg);

	        	}
        	}

        }

        if (logger.isLoggable(Level.FINER))
            logger.exiting(CLASS_NAME, methodName);
        
        return allSharedAuthRegByType;

    }



    /**
     * Returns null only while the mapping cache is absent. Otherwise it starts the load if needed,
     * copies the cached mappings, and runs checkForInvalidMapping on each copied one, which
     * deletes rejected mappings from the cache and the store.
     */
    public synchronized List<IMapping> getAllMappings() {
        
    	String methodName = "getAllMappings()";
        if (logger.isLoggable(Level.FINER)) {
            logger.entering(CLASS_NAME, "getAllMappings()");
        }
    	if (mappings == null){
    		return null;
    	}
    	//In case user calls getAllMappings()before getAllAuthRegistries
    	if (!loaded) {
    		try {
				loadFromPersistence();
			} catch (CTSException ctsex) {
                if (logger.isLoggable(Level.FINER))
                    logger.warning(CLASS_NAME+methodName+"."+ctsex.getMessage());
			}
    	}
    	

        List<IMapping> allMappings =new ArrayList<IMapping>(mappings.values());

        if (allMappings!=null && !allMappings.isEmpty()) {
        	
        	for (Iterator<IMapping> iter = allMappings.iterator(); iter.hasNext();) {
				
        		IMapping aMapping = iter.next();
        		
        		// A Hashtable holds no null values, so this branch only guards the copy.
        		if (aMapping == null) iter.remove();
        		
        		// invalid mappings are removed from the store
        		else {
        			// The loop walks the copy, so removals from the cache inside the check do not
        			// disturb it; the check's result is not used here.
        			checkForInvalidMapping(aMapping);
        		}
			}
        	
        }
 
        return allMappings;

    }



    /**
     * Return all the mappings whose target identity is in a certain
     * authentication registry.
     */
    public List<IMapping> getAllMappingsByAuthRegistry(IAuthRegistry registry) throws CTSException {
        
        // A null registry throws; otherwise the result is never null. A mapping belongs to the
        // registry when the registry reports its target identity as one of its own; the source
        // identity's registry plays no part.
        String methodName = "getAllMappingsByAuthRegistry()";
        if (logger.isLoggable(Level.FINER))
            logger.entering(CLASS_NAME, methodName);
    
        if (registry == null) {
            throw new CTSException(CTSException.MSGID_PARA_CANNOT_BE_EMPTY_OR_NULL_STRING, new Object[]{CTSMessages.MSGID_REG_OBJECT_CANNOT_BE_NULL});
        }
            //an empty list is returned instead of null
            ArrayList<IMapping> mappingsByReg = new ArrayList<IMapping>();
    
        if (registry != null) {
            List<IMapping> mappings = getAllMappings();            
            if (mappings != null) {
                Iterator<IMapping> iter = mappings.iterator();
                while (iter.hasNext()) {
                    IMapping aMap = (IMapping) iter.next();
                    
                    //Add all the mappings that have the target identity attached to the registry.
                    if (registry.isIdentityInRegistry(aMap.getTargetUserIdentity())) {
                        mappingsByReg.add(aMap);
                    }
                }
            }
        }
        if (logger.isLoggable(Level.FINER))
                logger.exiting(CLASS_NAME, methodName);
        
        return mappingsByReg;

    }



    /**
     * Returns all the mappings
     * that represents an identity
     */
    public List<IMapping> getAllMappingsByIdentity(IIdentity identity) throws CTSException {
    
        // A null identity gives null rather than an exception. A mapping is kept when the identity
        // ID equals, ignoring case, its source or its target ID; a mapping where both match is
        // added once.
        String methodName = "getAllMappingsByIdentity()";
        if (logger.isLoggable(Level.FINER)) logger.entering(CLASS_NAME, methodName);
        
        if (identity == null)
        return null;
        ArrayList<IMapping> mappingsByIdentity = new ArrayList<IMapping>();
            
        List<IMapping> mappings = getAllMappings();
    
        if (mappings != null) {
            Iterator<IMapping> iter = mappings.iterator();
            while (iter.hasNext()) {
                IMapping aMap = (IMapping) iter.next();
                // if the identity passed in is either the source or the target
                if (identity.getIdentityId().equalsIgnoreCase(aMap.getSourceUserIdentity().getIdentityId())
                || identity.getIdentityId().equalsIgnoreCase(aMap.getTargetUserIdentity().getIdentityId())) {

                    mappingsByIdentity.add(aMap);
                }
            }
        }
        
        if (logger.isLoggable(Level.FINER))
            logger.exiting(CLASS_NAME, methodName);
        
        return mappingsByIdentity;

    }



    /**
     * Return all the mappings that represents an identity
     * identified by a certain user principal
     */
    public List<IMapping> getAllMappingsBySourceUserPrincipal(String srcUserPrincipal) throws CTSException {
   
        // A null principal gives null. The match against each mapping's source principal is exact
        // and case-sensitive.
        String methodName = "getAllMappingsBySourceUserPrincipal(srcUserPrincipal)";
        if (logger.isLoggable(Level.FINER)) logger.entering(CLASS_NAME, methodName);
    
        if (srcUserPrincipal == null)
            return null;
        ArrayList<IMapping> mappingsBySrcUserPrincipal = new ArrayList<IMapping>();
            
        List<IMapping> mappings = getAllMappings();
    
        if (mappings != null) {
            Iterator<IMapping> iter = mappings.iterator();
            while (iter.hasNext()) {
                IMapping aMap = (IMapping) iter.next();
                if (srcUserPrincipal.equals(aMap.getSourceUserIdentity().getUserPrincipal())) {
                    mappingsBySrcUserPrincipal.add(aMap);
                }
            }
        }
        
        if (logger.isLoggable(Level.FINER))
             logger.exiting(CLASS_NAME, methodName);
        
        return mappingsBySrcUserPrincipal;
    }



    /**
     * Return all the mappings that represents an identity
     * that uses a certain target service
     */
    public List<IMapping> getAllMappingsByTargetService(String targetService) throws CTSException {
    

        // A null service throws. A mapping is added once for each of its services equal to the
        // given one ignoring case, so ["svc", "SVC"] adds it twice for "svc".
        String methodName = "getAllMappingsByTargetService()";
        if (logger.isLoggable(Level.FINER)) logger.entering(CLASS_NAME, methodName);
    
        if (targetService == null) {
            throw new CTSException(CTSException.MSGID_PARA_CANNOT_BE_EMPTY_OR_NULL_STRING, new Object[]{CTSMessages.MSGID_INVALID_TARGETSERVICE});
        }
            
            ArrayList<IMapping> mappingsByService = new ArrayList<IMapping>();
    
            List<IMapping> mappings = getAllMappings();
    
        if (mappings != null) {
            Iterator<IMapping> iter = mappings.iterator();
            while (iter.hasNext()) {
                IMapping aMap = (IMapping) iter.next();
                List<String> mappedTargetServices = aMap.getAllTargetServices();
                
                if (mappedTargetServices != null){
	                Iterator<String> it = mappedTargetServices.iterator();
	                while (it.hasNext()){
	                    String aTargetService = (String)it.next();
	                    if(targetService.equalsIgnoreCase(aTargetService)) {
	                        mappingsByService.add(aMap);
	                    }
                	}
                }
            }
        }
    
        if (logger.isLoggable(Level.FINER)) logger.exiting(CLASS_NAME, methodName);
    
        return mappingsByService;
    }



    /**
     * @return the source identities of all mappings
     */
    public List<IIdentity> getAllMappingSourceIdentities() {
        
        // One source identity per mapping, in mapping order; the same identity appears once for
        // each mapping it starts.
        String methodName = "getAllMappingSourceIdentities()";
        if (logger.isLoggable(Level.FINER)) logger.entering(CLASS_NAME, methodName);

        List<IMapping> mappings = this.getAllMappings();
        List<IIdentity> allSourceIdentities = new ArrayList<IIdentity>();
        if (mappings != null) {
            Iterator<IMapping> iter = mappings.iterator();
            while (iter.hasNext()) {
               IMapping aMap = (IMapping) iter.next();
               allSourceIdentities.add(aMap.getSourceUserIdentity());
            }
        }
        if (logger.isLoggable(Level.FINER)) logger.exiting(CLASS_NAME, methodName);
        
        return allSourceIdentities;

    }



    /**
     * @return the target identities of all mappings
     */
    public List<IIdentity> getAllMappingTargetIdentities() {
            
            // One target identity per mapping; repeats are kept as in
            // getAllMappingSourceIdentities.
            String methodName = "getAllMappingTargetIdentities()";
        if (logger.isLoggable(Level.FINER)) logger.entering(CLASS_NAME, methodName);

            ArrayList<IIdentity> targetIdentities = new ArrayList<IIdentity>();
            List<IMapping> mappings = this.getAllMappings();
            if (mappings != null) {
                Iterator<IMapping> iter = mappings.iterator();
                while (iter.hasNext()) {
                   IMapping aMap = (IMapping) iter.next();
                   targetIdentities.add(aMap.getTargetUserIdentity());
            }
        }
        
        if (logger.isLoggable(Level.FINER)) logger.exiting(CLASS_NAME, methodName);
            
        return targetIdentities;

    }



    /**
     * This method allows to get a mapping that represents
     * an identity with two different authentication
     * registries
     */
    public List<IMapping> getMapping(String srcUserPrincipal, String targetService, String opctxt) throws CTSException {
    
        // Returns every mapping for the principal and service, with no shared-registry fallback
        // and no credential-type filter.
        String methodName = "getMapping()";
        if (logger.isLoggable(Level.FINER)) logger.entering(CLASS_NAME, methodName);

        ArrayList<IMapping> foundMappings = new ArrayList<IMapping>();
        // A null principal or the text "null" in any case becomes the ANY principal, so anonymous
        // lookups find the ANY identity's mappings.
        if (srcUserPrincipal == null || srcUserPrincipal.equalsIgnoreCase("null"))
            srcUserPrincipal = "any_authenticated_user";

        if (targetService == null) {
            throw new CTSException(CTSException.MSGID_PARA_CANNOT_BE_EMPTY_OR_NULL_STRING, new Object[]{
            		"The target service can not be null"});
        }
    
        // The caller from SecurityContext is only logged; it does not filter the results.
        String lookupUser = SecurityContext.getCurrent(); 
        logger.finest(
                "Lookup mapping \n\tSrcId: "+ srcUserPrincipal +
                "\n\tTrgSrv: "+targetService + 
                "\n\tOpxtxt: "+ opctxt +
                "\n\tWho is preforming lookup: "+lookupUser 
            );
        
        List<IMapping> mappings = getAllMappings();
    
        if (mappings != null) {
            Iterator<IMapping> mappingIterator = mappings.iterator();
            while (mappingIterator.hasNext()) {
            IMapping aMap = (IMapping) mappingIterator.next();
            List<String> allTargetServices = aMap.getAllTargetServices();
                
            if (allTargetServices != null){
                Iterator<String> serviceIterator = allTargetServices.iterator();
                // A mapping without a target identity ID is deleted through removeMapping during
                // this lookup; the others have their target's registry resolved, possibly from the
                // store.
                if(aMap.getTargetUserIdentity() != null && aMap.getTargetUserIdentity().getIdentityId()!=null){
	                IAuthRegistry targetIdentityReg = getAuthRegistryByIdentityId(aMap.getTargetUserIdentity().getIdentityId());
	                
	                while (serviceIterator.hasNext()){
		                
		            	String serv = (String)serviceIterator.next();
		
		                // only if the opctxt is found
		                if (opctxt != null && aMap.getOperationalContext() != null && targetIdentityReg != null ){
		        
		                if (serv.equals(targetService) && aMap.getSourceUserIdentity().getUserPrincipal().equals(srcUserPrincipal) 
		                    && aMap.getOperationalContext().equals(opctxt) && 
		                    targetIdentityReg.isTargetServiceInRegistry(targetService)) {
		                    // A mapping listing the service more than once is added once per
		                    // listing.
		                    foundMappings.add(aMap);
		                    }
		                }
		                // cannot find the opctxt, just check for the target service and principal
		                else if (serv.equals(targetService) && aMap.getSourceUserIdentity().getUserPrincipal().equals(srcUserPrincipal) ) {
		                    foundMappings.add(aMap);
		                }
		            }
	            }
                else{
                	if (aMap != null && aMap.getMappingId() != null) {
	                    try {
	                        removeMapping(aMap.getMappingId());
	                    } catch (CTSException ctse){
	                        logger.log(Level.SEVERE, "Exception when removing Invalid mapping: ", ctse);
	                    }
	                }
                	logger.finest("mapping is invalid! Remove it.");
                }
            }
        }
        }

    
        logger.finest("FoundMaping size"+foundMappings.size());
        
        if (logger.isLoggable(Level.FINER))
            logger.exiting(CLASS_NAME, methodName);
        
        return foundMappings;

    }

    /**
     * This method allows to get a mapping that represents
     * an identity with two different authentication
     * registries
     */
    
    public IMapping getMapping(String srcUserPrincipal, String targetService, int credType, String opctxt) throws CTSException {
    
    	// Returns the first match: direct mappings listing the service first, then shared mappings
    	// with no services in registries carrying it. The target credential's type must equal
    	// credType in both passes, and a null or "null" principal means the ANY principal.
    	String methodName = "getMapping()";
        if (logger.isLoggable(Level.FINER)) logger.entering(CLASS_NAME, methodName);
        logger.finer("getMapping using srcUserPrincipal: " + srcUserPrincipal + " targetService: " + targetService + " credType" + credType + " opctxt " + opctxt);
        IMapping foundMapping=null;
        if (srcUserPrincipal == null || srcUserPrincipal.equalsIgnoreCase("null"))
            srcUserPrincipal = "any_authenticated_user";


        if (targetService == null) {
            throw new CTSException(CTSException.MSGID_PARA_CANNOT_BE_EMPTY_OR_NULL_STRING, new Object[]{CTSMessages.MSGID_INVALID_TARGETSERVICE});
        }
    
        List<IMapping> mappings = getAllMappings();
    
        if (mappings != null) {
            Iterator<IMapping> iter = mappings.iterator();
            // The loop condition stops once a direct match is set, though each match also returns
            // at once.
            while (iter.hasNext() && foundMapping==null ) {
            IMapping aMap = (IMapping) iter.next();
            List<String> allTargetServices = aMap.getAllTargetServices();
            
            if (allTargetServices!= null) {
                // loop through all the target services that are mapped to this source identity
                if(aMap != null && aMap.getTargetUserIdentity() != null && aMap.getTargetUserIdentity().getIdentityId()!=null){
	                IAuthRegistry targetIdentityReg = getAuthRegistryByIdentityId(aMap.getTargetUserIdentity().getIdentityId());
	                Iterator<String> itr = allTargetServices.iterator();
	                while (itr.hasNext()) {
	                    
	                    String serv = (String) itr.next();
	                    if (logger.isLoggable(Level.FINER)) {
	                        logger.finer(" target service = "+serv);
	                    }
	                    // A null service entry in any mapping ends the whole lookup with null,
	                    // skipping the shared pass.
	                    if(serv == null) return foundMapping;
	                    // only if the opctxt is found
	                    if (opctxt != null && aMap.getOperationalContext() != null && targetIdentityReg != null){
	                        if (serv.equals(targetService) && aMap.getSourceUserIdentity().getUserPrincipal().equals(srcUserPrincipal)
	                        && aMap.getOperationalContext().equals(opctxt) && targetIdentityReg
	                            .isTargetServiceInRegistry(targetService) && aMap.getTargetUserIdentity().getCredential().getCredentialType()==credType) {                  
	                            foundMapping=aMap;
	                            return foundMapping;
	                        }
	                        
	                 // cannot find the opctxt, just check for the target service and principal
	                        //the credentialType should be strictly matched
	                    }else if (serv.equals(targetService) && aMap.getSourceUserIdentity().getUserPrincipal().equals(srcUserPrincipal)){
	                    	if(aMap.getTargetUserIdentity().getCredential().getCredentialType()==credType){
	                    		foundMapping=aMap;
		                        return foundMapping;
	                    	}
	                    }
	                }
                }else{
                	// Mappings without a usable target identity are deleted here too, as in the
                	// list form of getMapping.
                	if (aMap != null && aMap.getMappingId() != null) {
	                    try {
	                        removeMapping(aMap.getMappingId());
	                    } catch (CTSException ctse){
	                        logger.log(Level.SEVERE, "Exception when removing Invalid mapping: ", ctse);
	                    }
	                }
                	logger.finest("Mapping is invalid. Remove it!");
                }
	        }
        }
        }

        // Shared pass: for each registry carrying the service, service-less mappings whose target
        // belongs to it match on principal and credential type, and on context when both contexts
        // are present. Example: principal "alice", service "svc1", credType 2 finds a service-less
        // mapping from alice whose target, in a registry carrying svc1, has credential type 2.
        List<IAuthRegistry> allAuthRegistriesByTargetService = getAllAuthRegistriesByTargetService(targetService);
        if (allAuthRegistriesByTargetService != null){
	        for (IAuthRegistry registry: allAuthRegistriesByTargetService){
	            List<IMapping> allMappingsByAuthRegistry = getAllMappingsByAuthRegistry(registry);
				if (allMappingsByAuthRegistry!= null){
	                for (IMapping mapping: allMappingsByAuthRegistry) {
	                    if (opctxt != null && mapping.getOperationalContext() != null ){
	                        if (srcUserPrincipal.equals(mapping.getSourceUserIdentity().getUserPrincipal()) && mapping.getOperationalContext().equals(opctxt)
	                        	&& mapping.getAllTargetServices().size() == 0
	                        	&& mapping.getTargetUserIdentity().getCredential().getCredentialType()==credType) {
	                            foundMapping=mapping;
	                            return foundMapping;
	                        }
	                    }
	                    // cannot find the opctxt, just check for the principal
	                    //the credentialType should be strictly matched
	                    else if (srcUserPrincipal.equals(mapping.getSourceUserIdentity().getUserPrincipal()) 
	                    	&& mapping.getAllTargetServices().size() == 0
	                    	&& mapping.getTargetUserIdentity().getCredential().getCredentialType()==credType){
	                        foundMapping=mapping;
	                        return foundMapping;
	                    }
	            	}
				}   
	        }
        }

        if (logger.isLoggable(Level.FINER))
            logger.exiting(CLASS_NAME, methodName);
        
        // Reached only when neither pass matched, so the result is null.
        return foundMapping;

    }



    /**
     * Returns the mapping by the mapping ID
     */
    public IMapping getMappingById(String id) throws CTSException {
        
        // Looks in the cache, then the store, caching a store hit under the given ID; it does not
        // start the full load.
        String methodName = "getMappingById()";
        if (logger.isLoggable(Level.FINER))
            logger.entering(CLASS_NAME, methodName);
        
        if (id == null) {
            throw new CTSException(CTSException.MSGID_PARA_CANNOT_BE_EMPTY_OR_NULL_STRING, new Object[]{CTSMessages.MSGID_INVALID_MAPPING_ID});
        }
        
        IMapping existMapping =null;      
        existMapping = mappings.get(id);
        // On a miss, the result of the database lookup is cached under the given ID; an ID the
        // store does not have gives null.
        if (existMapping==null){
            //Lookup Maping in DB
            existMapping = persistenceManager.getMappingById(id);
            if (existMapping != null) {
                mappings.put(id, existMapping);          
                if (logger.isLoggable(Level.FINER))
                	logger.fine(CLASS_NAME+".getMappingById. "+existMapping.toString());
            }
        }
        
        if (logger.isLoggable(Level.FINER))
            logger.exiting(CLASS_NAME, methodName);
        
        return existMapping;
    }



    /**
     * This method allows to get a mapping credentials that represents
     * the authenticated(same as currently logged-in) user with a 
     * different authentication registry of targetService at opctxt 
     */
    public IIdentity getMyMappedCredential(String targetService, int credType, String opctxt ) throws CTSException {
            
        // Returns the target identity of the first match, using the same direct and shared passes
        // as getMapping with credType, except that the lenient direct branch also needs the target
        // registry to carry the service.
        String methodName = "getMyMappedCredentials(targetService, credType, opctxt)";
        if (logger.isLoggable(Level.FINER))
            logger.entering(CLASS_NAME, methodName);

        IIdentity foundIdentity = null;
        // Read per call, so the result depends on the current thread's security context; unlike
        // getMapping, a missing user throws instead of becoming the ANY principal.
        String srcUserPrincipal = SecurityContext.getCurrent(); 
        
        if (srcUserPrincipal == null) {
            throw new CTSException(CTSException.MSGID_UNABLE_TO_RETRIEVE_CURRENT_USER_FROM_CONTEXT, 
                new Object[]{CTSMessages.MSGID_UNABLE_TO_RETRIEVE_CURRENT_USER_FROM_CONTEXT});
        }

        if (targetService == null) {
            throw new CTSException(CTSException.MSGID_PARA_CANNOT_BE_EMPTY_OR_NULL_STRING, new Object[]{CTSMessages.MSGID_INVALID_TARGETSERVICE});
        }
        
        List<IMapping> mappings = getAllMappings();

        if (mappings != null) {
                Iterator<IMapping> iter = mappings.iterator();
                while (iter.hasNext()) {
                IMapping aMap = (IMapping) iter.next();
                
                // loop through all the target services that are mapped to this source identity
                List<String> allTargetServices = aMap.getAllTargetServices();

                if (allTargetServices != null) {
                // Every mapping with a service list has its target registry resolved here, before
                // any service is compared.
                IAuthRegistry targetIdentityReg = getAuthRegistryByIdentityId(aMap.getTargetUserIdentity().getIdentityId());

                Iterator<String> serviceIterator = allTargetServices.iterator();

                while (serviceIterator.hasNext()){
                        String serv = (String)serviceIterator.next();
                        
                        // only if the opctxt is found
                        if (opctxt != null && aMap.getOperationalContext() != null ){
                
                        if (serv.equals(targetService) && aMap.getSourceUserIdentity().getUserPrincipal().equals(srcUserPrincipal) 
                            && aMap.getOperationalContext().equals(opctxt) && 
                            targetIdentityReg.isTargetServiceInRegistry(targetService) && aMap.getTargetUserIdentity().getCredential().getCredentialType()==credType) {
                            foundIdentity=aMap.getTargetUserIdentity();
                            return foundIdentity;
                            }
                        }
                        // cannot find the opctxt, just check for the target service and principal and reg
                        else if (serv.equals(targetService) && aMap.getSourceUserIdentity().getUserPrincipal().equals(srcUserPrincipal) 
                            && targetIdentityReg.isTargetServiceInRegistry(targetService) && aMap.getTargetUserIdentity().getCredential().getCredentialType()==credType) {                
                                foundIdentity=aMap.getTargetUserIdentity();           
                    return foundIdentity;
                        }
                        
                    }
                }                   
            }// end while loop
        }

        // Shared fallback with the same rules as the one in getMapping with credType.
        List<IAuthRegistry> allAuthRegistriesByTargetService = getAllAuthRegistriesByTargetService(targetService);
        if (allAuthRegistriesByTargetService != null){
	        for (IAuthRegistry registry: allAuthRegistriesByTargetService){
	            List<IMapping> allMappingsByAuthRegistry = getAllMappingsByAuthRegistry(registry);
	            
	            if (allMappingsByAuthRegistry!= null){
	                for (IMapping mapping: allMappingsByAuthRegistry) {
	                    if (opctxt != null && mapping.getOperationalContext() != null) {
	                        if (srcUserPrincipal.equals(mapping.getSourceUserIdentity().getUserPrincipal()) && 
	                        		mapping.getOperationalContext().equals(opctxt)&&
	                        		mapping.getAllTargetServices().size() == 0 && mapping.getTargetUserIdentity().getCredential().getCredentialType()==credType) {
	                            foundIdentity=mapping.getTargetUserIdentity();
	                            return foundIdentity;
	                        }
	                    }
	                    // cannot find the opctxt, just check for the principal
	                    else if (srcUserPrincipal.equals(mapping.getSourceUserIdentity().getUserPrincipal()) && 
	                    		mapping.getAllTargetServices().size() == 0&& mapping.getTargetUserIdentity().getCredential().getCredentialType()==credType)
	                    {                
	                        foundIdentity=mapping.getTargetUserIdentity();
	                        return foundIdentity;
	                    }
	            	}
	            }
	
	        }

        }

        if (logger.isLoggable(Level.FINER))
            logger.exiting(CLASS_NAME, methodName);

        return foundIdentity;

    }
    
    
    /**
     * This method allows to get a mapping credentials that represents
     * the authenticated(same as currently logged-in) user with a 
     * different authentication registry of targetService at opctxt 
     */
    public List<IIdentity> getMyMappedCredentials(String targetService, String opctxt) throws CTSException {
        
        // Collects target identities from every match, with no credential-type filter and no early
        // return. The direct pass needs the mapping to list the service and the shared pass needs
        // an empty list, so no mapping matches in both passes.
        String methodName = "getMyMappedCredentials()";
        if (logger.isLoggable(Level.FINER))
            logger.entering(CLASS_NAME, methodName);

        ArrayList<IIdentity> foundIdentities = new ArrayList<IIdentity>();
        String srcUserPrincipal = SecurityContext.getCurrent(); 
        
        if (srcUserPrincipal == null) {
            throw new CTSException(CTSException.MSGID_UNABLE_TO_RETRIEVE_CURRENT_USER_FROM_CONTEXT, 
            		new Object[]{CTSMessages.MSGID_UNABLE_TO_RETRIEVE_CURRENT_USER_FROM_CONTEXT});
        }

        if (targetService == null) {
            throw new CTSException(CTSException.MSGID_PARA_CANNOT_BE_EMPTY_OR_NULL_STRING, new Object[]{CTSMessages.MSGID_INVALID_TARGETSERVICE});
        }

        logger.finest("Mapping lookup Info : \n\tSrcUserPrincipal: "
        	+ srcUserPrincipal +"\n\tTargetService: "+targetService+"\n\tOprCtxt: "+
        	opctxt);

        List<IMapping> mappings = getAllMappings();

        if (mappings != null) {
                Iterator<IMapping> iter = mappings.iterator();
                while (iter.hasNext()) {
                IMapping aMap = (IMapping) iter.next();
                
                // loop through all the target services that are mapped to this source identity
                List<String> allTargetServices = aMap.getAllTargetServices();

                if (allTargetServices != null) {
                    IAuthRegistry targetIdentityReg = getAuthRegistryByIdentityId(aMap.getTargetUserIdentity().getIdentityId());
                    Iterator<String> serviceIterator = allTargetServices.iterator();
                    while (serviceIterator.hasNext()){
                        String serv = (String)serviceIterator.next();
                        
                        // only if the opctxt is found
                        if (opctxt != null && aMap.getOperationalContext() != null ){
                
                            if (serv.equals(targetService) && aMap.getSourceUserIdentity().getUserPrincipal().equals(srcUserPrincipal) 
                                && aMap.getOperationalContext().equals(opctxt) && 
                                targetIdentityReg.isTargetServiceInRegistry(targetService)) {
                                // A mapping listing the service more than once adds its target
                                // identity once per listing.
                                foundIdentities.add(aMap.getTargetUserIdentity());
                                logger.finest("Found Mapping with ID: "+aMap.getMappingId());
                            }
                        }
                        
                        // cannot find the opctxt, just check for the target service and principal and reg
                        else if (serv.equals(targetService) && aMap.getSourceUserIdentity().getUserPrincipal().equals(srcUserPrincipal) 
                            && targetIdentityReg.isTargetServiceInRegistry(targetService))
                        {                
                                foundIdentities.add(aMap.getTargetUserIdentity());
                                logger.finest("Found Mapping with ID: "+aMap.getMappingId());
                        }
                        
                    }
                }                   
            }// end while loop
        }
        
        
        List<IAuthRegistry> allAuthRegistriesByTargetService = getAllAuthRegistriesByTargetService(targetService);
        if (allAuthRegistriesByTargetService != null){
	        for (IAuthRegistry registry: allAuthRegistriesByTargetService){
	            List<IMapping> allMappingsByAuthRegistry = getAllMappingsByAuthRegistry(registry);
	            
	            if (allMappingsByAuthRegistry!= null){
	                for (IMapping mapping: allMappingsByAuthRegistry) {
	                    List<String> allTargetServices = mapping.getAllTargetServices();
	                    // Here the service list must be non-null for either branch, and a null
	                    // context on either side falls back to the principal-only test.
	                    if (opctxt != null && mapping.getOperationalContext() != null && allTargetServices != null) {
	                        if (srcUserPrincipal.equals(mapping.getSourceUserIdentity().getUserPrincipal()) 
	                        	&& mapping.getOperationalContext().equals(opctxt) && allTargetServices.size() == 0) {
	                            foundIdentities.add(mapping.getTargetUserIdentity());
	                        }
	                    }
	                    // cannot find the opctxt, just check for the principal
	                    else if (srcUserPrincipal.equals(mapping.getSourceUserIdentity().getUserPrincipal()) 
	                    	&& allTargetServices != null && allTargetServices.size() == 0) {                
	                        foundIdentities.add(mapping.getTargetUserIdentity());
	                    }
	            	}
	            }
	
	        }

        }
        
        logger.finest("Returning Credential Mappings of size "+foundIdentities.size());
        if (logger.isLoggable(Level.FINER))
            logger.exiting(CLASS_NAME, methodName);

        return foundIdentities;

    }



    /**
     * Returns all the mappings whose source user principal is the
     * currently logged-in user
     * 
     * @return all mappings of the current user
     */
    public List<IMapping> getMyMappings() throws CTSException {

        // Keeps the mappings whose source principal equals the current user, case-sensitive,
        // whatever their service or context.
        String methodName = "getMyMappings()";
        if (logger.isLoggable(Level.FINER)) logger.entering(CLASS_NAME, methodName);
    
    
        ArrayList<IMapping> foundMappings = new ArrayList<IMapping>();
        
        String srcUserPrincipal = SecurityContext.getCurrent(); 
        
        if (srcUserPrincipal == null) {
             
        throw new CTSException(CTSException.MSGID_UNABLE_TO_RETRIEVE_CURRENT_USER_FROM_CONTEXT, 
        new Object[]{CTSMessages.MSGID_UNABLE_TO_RETRIEVE_CURRENT_USER_FROM_CONTEXT});
        }
    
        List<IMapping> mappings = getAllMappings();
    
        if (mappings != null) {
            Iterator<IMapping> iter = mappings.iterator();
            while (iter.hasNext()) {
                IMapping aMap = (IMapping) iter.next();
                if (aMap.getSourceUserIdentity().getUserPrincipal().equals(srcUserPrincipal)) {
                    foundMappings.add(aMap);
                }
            }
        }
    

        if (logger.isLoggable(Level.FINER))
            logger.exiting(CLASS_NAME, methodName);
        
        return foundMappings;
    }

    /**
     * Cache first, then the identity store, without starting the full load. A store hit is cached,
     * and its cached registry drops any older copy under this ID and takes the fresh one; the
     * registry entry is then removed and put back under the same key.
     */
    public IIdentity getIdentityById(String identityId) throws CTSException {
        
        String methodName = "getIdentityById()";
        if (logger.isLoggable(Level.FINER))
            logger.entering(CLASS_NAME, methodName);
    
        if (identityId == null) {
            throw new CTSException(CTSException.MSGID_PARA_CANNOT_BE_EMPTY_OR_NULL_STRING, new Object[]{CTSMessages.MSGID_INVALID_IDENTITY_ID});
        }
    
        IIdentity idn=null;
        idn=identities.get(identityId);

        if(idn == null){
        	if(logger.isLoggable(Level.FINEST))
        		logger.finest(methodName+". get null identity for "+identityId);
            IIdentity newIdentity = identityPersistenceManager.getIdentityById(identityId);
            
			// return from DB is not empty
			if(newIdentity != null){
				if(logger.isLoggable(Level.FINEST))
					logger.finest(methodName+". new identity from DCM is not null.");
				
				identities.put(identityId, newIdentity);
				IAuthRegistry updatedReg = registries.get(newIdentity.getAuthRegistry().getRegistryId());
				// reset the new identity to new reg
				
				if(updatedReg != null){
					if(logger.isLoggable(Level.FINEST))
						logger.finest(methodName+".Get registry for new identity.");				
					updatedReg.removeIdentity(identityId);				
					updatedReg.addIdentity(newIdentity);
					
					registries.remove(newIdentity.getAuthRegistry().getRegistryId());
					registries.put(updatedReg.getRegistryId(), updatedReg);
				}
				return newIdentity;
			}
			else{
				if(logger.isLoggable(Level.FINEST))
	        		logger.finest(methodName+".return null.");
				return null;
			}
        }
        else{
        	if(logger.isLoggable(Level.FINEST))
        		logger.finest(methodName+".return existing identity.");
        	
        	return idn;
        }

    }


    /**
     * Removes the registry together with its identities and their mappings
     */
    public void removeAuthRegistry(String registryId) throws CTSException {
        
        // Cascades: for each identity of the registry its mappings are deleted, then the identity
        // itself, then the registry leaves cache and store and listeners are told. The ANY
        // registry is refused with only a warning, and an unknown ID is logged and ignored.
        String methodName = "removeAuthRegistry()";
        logger.entering(CLASS_NAME, methodName);

        if (registryId == null) {
            throw new CTSException(CTSException.MSGID_PARA_CANNOT_BE_EMPTY_OR_NULL_STRING, new Object[]{CTSMessages.MSGID_INVALID_REG_ID});
        }
        
        if (!registryId.equals(anyAuthRegGUID)) {
        
            // The registry may come from the store when it is not cached.
            IAuthRegistry registry = getAuthRegistryById(registryId);
        
            if (registry != null) {
                // go thru the list of identities and remove the mapping 
                // according to the identity that is in the registry, 
                // before removing the identity
                List<IIdentity> allIdentities = registry.getAllIdentities();
                
                if (allIdentities != null) {
                    Iterator iter = allIdentities.iterator();
                    while (iter.hasNext()) {
                        IIdentity anIdentity = (IIdentity) iter.next();
                        // The identity is resolved again by ID; when it is unknown,
                        // getIdentityById returns null, getAllMappingsByIdentity then returns
                        // null, and no mapping is removed for it here.
                        List<IMapping> allMappings = getAllMappingsByIdentity(getIdentityById(anIdentity.getIdentityId()));
                        
                        if (allMappings != null){
                            Iterator it = allMappings.iterator(); 
                            while (it.hasNext()){
                                IMapping aMapping = (IMapping) it.next();
                                removeMapping(aMapping.getMappingId());
                            }
                        }
                        
                        //Remove the Identity from the Registry.
                        removeIdentity(anIdentity.getIdentityId());
                    }
                }
                // The registry leaves the cache before the store delete, and listeners are told
                // last.
                registries.remove(registryId);
                persistenceManager.deleteAuthRegistry(registryId);
                if (logger.isLoggable(Level.FINEST))
                	logger.finest("Successfully removed registry Id "+registryId);
                // cache cleanup is done
                CTSNotifier.getInstance().notifyAuthRegistryDelete(registry);
            }
            else {
                if (logger.isLoggable(Level.FINEST))
                	logger.finest("The registry Id "+registryId+" to be removed not found");
            }
        } else {
                if (logger.isLoggable(Level.WARNING))
            logger.log(Level.WARNING, "Trying to remove non-removable any authentication registry");
        }

        if (logger.isLoggable(Level.FINER))
            logger.exiting(CLASS_NAME, methodName);

    }



    /**
     * Remove the identity
     */
    public void removeIdentity(String identityId) throws CTSException {

        // Deletes the identity's mappings, detaches it from its registry, removes it from store
        // and cache, and notifies. The ANY identity is refused with a warning; while its ID is
        // still null, the comparison matches no ID.
        String methodName = "removeIdentity(identityId)";
        IIdentity identity=null;
        if (logger.isLoggable(Level.FINER))
            logger.entering(CLASS_NAME, methodName);

        if (identityId == null) {
            throw new CTSException(CTSException.MSGID_PARA_CANNOT_BE_EMPTY_OR_NULL_STRING, new Object[]{CTSMessages.MSGID_INVALID_IDENTITY_ID});
        }

        if (!identityId.equals(anyIdentityGUID)) {
            // The registry is resolved before the identity; both lookups fall back to the store.
            IAuthRegistry registry=getAuthRegistryByIdentityId(identityId);
            identity=getIdentityById(identityId);
                
            // An identity unknown to cache and store is only logged.
            if (identity != null) {
                 // go throuh the list of mappings, if the mapping uses this identity, remove it.
                 List<IMapping> allMappings = getAllMappingsByIdentity(identity);
                 if (allMappings != null){
				     Iterator iter = allMappings.iterator();
				     while (iter.hasNext()){
				     	IMapping aMapping = (IMapping) iter.next();
				         // Each mapping goes through removeMapping, so each deletion is stored and
				         // announced on its own.
				         removeMapping(aMapping.getMappingId());
				     }
                 }

                 // registry comes from getAuthRegistryByIdentityId. It is null only if the
                 // identity is unknown, in which case this branch is skipped. The identity's copy of it
                 // is read without its identities: the one held in memory loses only this one.
                 registry = getAuthRegistryById(registry.getRegistryId());
                 registry.removeIdentity(identityId);
                 registries.put(registry.getRegistryId(), registry);

                 // Store first, then cache, then the delete notice carrying the identity object
                 // read above.
                 identityPersistenceManager.removeIdentity(identityId);
                 identities.remove(identityId);
				        if (logger.isLoggable(Level.FINEST)) logger.finest("Successfull removed IdentityId: "+identityId);
				        
                 // cache cleanup is done, about the same thing as removeMapping()
                 CTSNotifier.getInstance().notifyIdentityDelete(identity);
   
            }
            else if (logger.isLoggable(Level.FINEST))
            	logger.finest("Identity Id "+identityId+" not found to be removed");
        }
        else{
        	if (logger.isLoggable(Level.WARNING))
            	logger.log(Level.WARNING, "Trying to remove non-removable ANY source Identity");
        }
        if (logger.isLoggable(Level.FINER))
            logger.exiting(CLASS_NAME, methodName);
    }



    public void removeMapping(String mappingId) throws CTSException {
        
        // Removal is driven by the cache: an ID missing from the mapping cache is neither deleted
        // from the store nor announced, only logged.
        String methodName = "removeMapping()";
        if (logger.isLoggable(Level.FINER))
            logger.entering(CLASS_NAME, methodName);

        if (mappingId == null) {
            throw new CTSException(CTSException.MSGID_PARA_CANNOT_BE_EMPTY_OR_NULL_STRING, new Object[]{CTSMessages.MSGID_INVALID_IDENTITY_ID});
        }


        IMapping mapping = mappings.get(mappingId);
        if (mapping != null) {
            // Cache first, store second, notice last.
            mappings.remove(mappingId);
            persistenceManager.deleteMapping(mappingId);
            
            if (logger.isLoggable(Level.FINEST)) logger.finest("Mapping Id : "+mappingId +" removed ");

            // cache cleanup is done
            CTSNotifier.getInstance().notifyMappingDelete(mapping);
        }
        else{
        	if (logger.isLoggable(Level.FINEST))
        		logger.finest("Mapping Id to be removed not found");
        }
        
        if (logger.isLoggable(Level.FINER))
            logger.exiting(CLASS_NAME, methodName);
        
        return;
    }



    public void updateAuthRegistry(String registryId, IAuthRegistry authregistry) throws CTSException {

        // The registry must be cached. For the ANY registry the call returns with no change and no
        // message. Otherwise the new values are validated, the type must equal the old one, and
        // the cached entry is replaced by the copy re-read from the store.
        String methodName = "updateAuthRegistry()";
        if (logger.isLoggable(Level.FINER))
            logger.entering(CLASS_NAME, methodName);

        if (registryId == null) {
            throw new CTSException(CTSException.MSGID_PARA_CANNOT_BE_EMPTY_OR_NULL_STRING, new Object[]{CTSMessages.MSGID_INVALID_REG_ID});
        }

        // Is the old registry loaded as a mem object ??
        IAuthRegistry oldReg = registries.get(registryId);     
    
        if (oldReg == null) {
            throw new CTSException(CTSException.MSGID_REGISTRY_NOT_FOUND, 
            		new Object[]{CTSMessages.MSGID_REG_ID_NOT_FOUND});
        }
   
    
        if (!registryId.equals(anyAuthRegGUID)) {
    	    checkIntegrityForAuthReg(authregistry.getRegistryURL(), authregistry.getPassword(), authregistry.getRegistryType());
    
    	    // the registry type cannot be changed
    	    IAuthRegistry updatedReg;
    	    // A type change throws before anything is stored; the comparison is case-sensitive, so
    	    // "ldap_auth_registry" and "LDAP_AUTH_REGISTRY" count as different.
    	    if (oldReg.getRegistryType().equals(authregistry.getRegistryType())) {
                persistenceManager.updateAuthRegistry(registryId, authregistry);
    	    
        	    updatedReg = persistenceManager.getAuthRegistryById(registryId);    
    		} else {
    			throw new CTSException(CTSException.MSGID_REGISTRY_NOT_SAME_TYPE,
    						new Object[]{CTSMessages.MSGID_REG_NOT_SAME});
    		}
    
            // The cached entry is swapped for the stored copy, keyed by that copy's ID, and
            // listeners then get the change.
            registries.remove(oldReg.getRegistryId());
            registries.put(updatedReg.getRegistryId(), updatedReg);    
        
            // cache cleanup is done
            CTSNotifier.getInstance().notifyAuthRegistryChange(updatedReg);
        }

        if (logger.isLoggable(Level.FINER))
            logger.exiting(CLASS_NAME, methodName);
    }



    public void updateIdentity(String identityId, IIdentity identity) throws CTSException {
    
        // Both arguments are required, and the ANY identity is skipped silently. Otherwise the
        // identity must be cached, must name a cached registry, and must keep the registry ID it
        // had, compared ignoring case.
        String methodName = "updateIdentity()";
        if (logger.isLoggable(Level.FINER))
                logger.entering(CLASS_NAME, methodName);

        if (identityId == null) {
            throw new CTSException(CTSException.MSGID_PARA_CANNOT_BE_EMPTY_OR_NULL_STRING, new Object[]{CTSMessages.MSGID_INVALID_IDENTITY_ID});
        }

        if (identity == null) {
            throw new CTSException(CTSException.MSGID_PARA_CANNOT_BE_EMPTY_OR_NULL_STRING, new Object[]{CTSMessages.MSGID_IDENTITY_OBJECT_CANNOT_BE_NULL});
        }
                        
        if (!identityId.equals(anyIdentityGUID)) {
            IIdentity oldIdentity=identities.get(identityId);
            
            if (oldIdentity == null) {
                throw new CTSException(CTSException.MSGID_IDENTITY_NOT_FOUND, new Object[]{CTSMessages.MSGID_IDENTITY_ID_NOT_FOUND});
            }
        
            if (identity.getAuthRegistry() == null) {
                throw new CTSException(CTSException.MSGID_REGISTRY_NOT_FOUND, new Object[]{CTSMessages.MSGID_REG_ID_NOT_FOUND});
            }
    
            checkIntegrityForIdentity(identity.getUserPrincipal(), identity.getAuthRegistry().getRegistryId());
            
            // the registry of an identity cannot be changed
            if ((oldIdentity != null) && (!oldIdentity.getAuthRegistry().getRegistryId().equalsIgnoreCase(identity.getAuthRegistry().getRegistryId()))) {
                throw new CTSException(CTSException.MSGID_REGISTRY_NOT_SAME_TYPE, new Object[]{CTSMessages.MSGID_IDENTITY_REG_CANNOT_BE_UPDATED});
            }
                        
    
            // Stored first, then re-read; a null re-read leaves caches and listeners untouched.
            identityPersistenceManager.updateIdentity(identityId, identity);
            IIdentity updatedIdentity = identityPersistenceManager.getIdentityById(identityId);
            
            if (updatedIdentity != null) {
                identities.remove(oldIdentity.getIdentityId());
                identities.put(identityId, updatedIdentity);             
                
                // The old identity's cached registry swaps in the re-read copy and is announced as
                // changed, and then the identity change is announced.
                IAuthRegistry updatedReg = registries.get(oldIdentity.getAuthRegistry().getRegistryId());
                if (updatedReg != null){
                    updatedReg.removeIdentity(identityId);
                    updatedReg.addIdentity(updatedIdentity);
                    registries.remove(oldIdentity.getAuthRegistry().getRegistryId());
                    registries.put(updatedReg.getRegistryId(), updatedReg);
				    // cache cleanup is done
				    CTSNotifier.getInstance().notifyAuthRegistryChange(updatedReg);                
                }
                
                // cache cleanup is done
                CTSNotifier.getInstance().notifyIdentityChange(updatedIdentity);
            }
        }

        if (logger.isLoggable(Level.FINER)) logger.exiting(CLASS_NAME, methodName);
    }



    /**
     * Updates an existing mapping
     */
    public void updateMapping(String mappingId, IMapping mapping) throws CTSException {
    
        // Validation of the new content runs before the existence check, so an unknown ID with bad
        // identities reports the identity error. The mapping must be cached; it is stored, re-read
        // and announced.
        String methodName = "updateMapping()";
        if (logger.isLoggable(Level.FINER)) logger.entering(CLASS_NAME, methodName);

        if (mappingId == null) {
            throw new CTSException(CTSException.MSGID_PARA_CANNOT_BE_EMPTY_OR_NULL_STRING, new Object[]{CTSMessages.MSGID_INVALID_MAPPING_ID});
        }

        checkIntegrityForMapping (mapping.getSourceUserIdentity(), mapping.getTargetUserIdentity(), mapping.getAllTargetServices() );
        // Is The Mapping already persisted
        IMapping oldMapping = mappings.get(mappingId);
        
        if (oldMapping == null) {
            throw new CTSException(CTSException.MSGID_MAPPING_NOT_FOUND, new Object[]{CTSMessages.MSGID_MAPPING_ID_NOT_FOUND});
        }

        persistenceManager.updateMapping(mappingId, mapping);
        IMapping updatedMapping = persistenceManager.getMappingById(mappingId);
        
        mappings.remove(oldMapping);
        // Putting under mappingId replaces the cached entry with the re-read copy, which listeners
        // then receive.
        mappings.put(mappingId, updatedMapping);
        // cache cleanup is done
        CTSNotifier.getInstance().notifyMappingChange(updatedMapping);
   
        if (logger.isLoggable(Level.FINER))
                logger.exiting(CLASS_NAME, methodName);
    }
    

    /**
     * Shared identities are those with no target service ID, taken from a snapshot that may start
     * the load.
     */
    public List<IIdentity> getAllSharedIdentities() throws CTSException {
        
        String methodName = "getAllSharedIdentities()";
        if (logger.isLoggable(Level.FINER))
            logger.entering(CLASS_NAME, methodName);


        List<IIdentity> allIdentities = this.getAllIdentities();
        List<IIdentity> sharedIdentities = new ArrayList<IIdentity>();
        
        Iterator iter = allIdentities.iterator();
        while (iter.hasNext()) {
            IIdentity anIdentity = (IIdentity)iter.next();
            //a shared identity has null targetService
            if (anIdentity.getTargetServiceId() == null) { 
                sharedIdentities.add(anIdentity);
            }
        }
            if (logger.isLoggable(Level.FINER))
                logger.exiting(CLASS_NAME, methodName);

            return sharedIdentities;

    
    }



    /**
     * @return all identities that have a target service
     */
    public List<IIdentity> getAllNonSharedIdentities() throws CTSException {
        
        // Non-shared identities are those with a target service ID, taken from a fresh snapshot.
        String methodName = "getAllNonSharedIdentities()";
        if (logger.isLoggable(Level.FINER))
            logger.entering(CLASS_NAME, methodName);
        
            List<IIdentity> allIdentities = this.getAllIdentities();
            List<IIdentity> nonSharedIdentities = new ArrayList<IIdentity>();
            
            Iterator iter = allIdentities.iterator();
            while (iter.hasNext()) {
                IIdentity anIdentity = (IIdentity)iter.next();

                // non-shared  identity has a NOT null targetService
                if (anIdentity.getTargetServiceId() !=  null) { 
                    nonSharedIdentities.add(anIdentity);
                }
            }
        
        if (logger.isLoggable(Level.FINER))
            logger.exiting(CLASS_NAME, methodName);

        return nonSharedIdentities;

    }



    /**
     * Synchronized like the other bulk readers; it starts the load when needed, swallows a failed
     * load, and returns a copy of whatever the identity cache then holds.
     */
    public synchronized List<IIdentity> getAllIdentities() throws CTSException {
        String methodName = "getAllIdentities()";
        
    	if (!loaded) {
    		try {
				loadFromPersistence();
			} catch (CTSException ctsex) {
                if (logger.isLoggable(Level.FINER))
                    logger.warning(CLASS_NAME+methodName+"."+ctsex.getMessage());
			}
    	}
        
        return new ArrayList<IIdentity>(identities.values());
    }



    /**
     * Return all of the target services that are associated with this
     * authentication registry
     * 
 */
    public List<String> getAllTargetServicesByAuthRegistry(String registryId) throws CTSException {
        // Reads the cached registry, else the store, caching a store hit; an ID unknown to the
        // store throws. The services are copied into a new list, so callers cannot change the
        // registry through it.
        String methodName = "getAllTargetServicesByAuthRegistry()";
        if (logger.isLoggable(Level.FINER))
            logger.entering(CLASS_NAME, methodName);
    
        ArrayList<String> allTargetServices = new ArrayList<String>();
        
        if (registryId == null) {
                throw new CTSException(CTSException.MSGID_PARA_CANNOT_BE_EMPTY_OR_NULL_STRING, new Object[]{CTSMessages.MSGID_INVALID_REG_ID});
        }
        IAuthRegistry aReg = registries.get(registryId);
        if (aReg==null && persistenceManager != null){
        	aReg = persistenceManager.getAuthRegistryById( registryId );
        	if (aReg == null) {
        	    throw new CTSException(CTSException.MSGID_REGISTRY_NOT_FOUND, new Object[]{CTSMessages.MSGID_REG_ID_NOT_FOUND});
        	}
	        registries.put(aReg.getRegistryId(), aReg);
        }
        
        allTargetServices.addAll(aReg.getAllTargetServices());

        if (logger.isLoggable(Level.FINER))
            logger.exiting(CLASS_NAME, methodName);
        
        
        return allTargetServices;
    }



    /**
     *  Return all the different types of credentials
     */
    public List<String> getCredentialTypes() throws CTSException {
        
        // Credential types are gathered as strings in a HashSet, so each appears once and in no
        // fixed order. Example: identities with types 1, 1 and 3 give "1" and "3"; identities
        // without a credential are skipped.
        String methodName = "getCredentialTypes()";
        if (logger.isLoggable(Level.FINER))
            logger.entering(CLASS_NAME, methodName);

        Set<String> allCredentialTypes = new HashSet<String>(); 
        List<IIdentity> allIdentities = getAllIdentities();
        Iterator iter = allIdentities.iterator();
        while (iter.hasNext()) {
            IIdentity anIdentity = (IIdentity)iter.next();

            //only return an identity with a non-null credential
            if (anIdentity.getCredential() != null) { 
                allCredentialTypes.add(String.valueOf(anIdentity.getCredential().getCredentialType()));
            }
        }
        
        List<String> allCreds = new ArrayList<String>();
        allCreds.addAll(allCredentialTypes);
        
        if (logger.isLoggable(Level.FINER))
            logger.exiting(CLASS_NAME, methodName);

        return allCreds;

    }



   /**
    * Return all the identities that contains the given credential type
    */
    public List<IIdentity> getIdentitiesByCredentialType(long credType) throws CTSException {

        // A negative type gives null rather than an empty list. The snapshot is put into a
        // HashSet, which drops identities equal to one another and leaves the result in no fixed
        // order.
        String methodName = "getIdentitiesByCredentialType()";
        if (logger.isLoggable(Level.FINER))
            logger.entering(CLASS_NAME, methodName);

        if (credType < 0) {
            return null;
        }

        ArrayList<IIdentity> foundIdentities = new ArrayList<IIdentity>();

        HashSet<IIdentity> allIdentities = new HashSet<IIdentity>(getAllIdentities());
        Iterator iter = allIdentities.iterator();
        while (iter.hasNext()) {
            IIdentity anIdentity = (IIdentity)iter.next();

            //only return an identity with a non-null credential
            if (anIdentity.getCredential() != null) {
                // credType is a long here and is compared numerically with the credential's type.
                if (anIdentity.getCredential().getCredentialType() == credType) { 
                    foundIdentities.add(anIdentity);
                }
            }
        }
        
        if (logger.isLoggable(Level.FINER))
            logger.exiting(CLASS_NAME, methodName);

        return foundIdentities;
    }


}
