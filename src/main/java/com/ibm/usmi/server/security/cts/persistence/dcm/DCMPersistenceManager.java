/*
 * Stores authentication registries and credential mappings as resources and relationships in a
 * ResourceCachingService, and rebuilds IAuthRegistry and IMapping objects from them. Each write
 * builds one ResourceCollection and submits it with a single updateResourceCollection call. The
 * collection holds new or changed resource instances, new relationship instances, and relationship
 * or resource instances marked with setExistence(false). Reads go through getAuthRegistryFromDCM
 * and getMappingFromDCM. These read stored properties, follow the accessedVia, definedUsing and
 * contains relationships, and resolve identities through the identity persistence manager from
 * PersistenceManagerFactory. Target services are linked to RemoteServiceAccessPoint resources
 * whose AccessInfo display value equals the service string. ResourceCachingException and, where
 * caught, ResourceCollectionException are logged and swallowed, so callers get null, an empty or
 * partial list, or no change.
 */
package com.ibm.usmi.server.security.cts.persistence.dcm;

import com.ibm.sysmgmt.resource.caching.ResourceCachingException;
import com.ibm.sysmgmt.resource.caching.ResourceCachingService;
import com.ibm.sysmgmt.resource.collection.Property;
import com.ibm.sysmgmt.resource.collection.RelationshipInstance;
import com.ibm.sysmgmt.resource.collection.RelationshipList;
import com.ibm.sysmgmt.resource.collection.ResourceCollection;
import com.ibm.sysmgmt.resource.collection.ResourceCollectionException;
import com.ibm.sysmgmt.resource.collection.ResourceFilter;
import com.ibm.sysmgmt.resource.collection.ResourceInstance;
import com.ibm.sysmgmt.resource.collection.ResourceListCriteria;
import com.ibm.sysmgmt.resource.collection.ResourceReference;
import com.ibm.sysmgmt.utils.Copyright;
import com.ibm.sysmgmt.utils.SecurityContext;
import com.ibm.usmi.server.security.cts.impl.AuthRegistryImpl;
import com.ibm.usmi.server.security.cts.impl.CTSUtil;
import com.ibm.usmi.server.security.cts.impl.MappingImpl;
import com.ibm.usmi.server.security.cts.impl.PersistenceManagerFactory;
import com.ibm.usmi.server.security.cts.services.CTSException;
import com.ibm.usmi.server.security.cts.services.IAuthRegistry;
import com.ibm.usmi.server.security.cts.services.IIdentity;
import com.ibm.usmi.server.security.cts.services.IIdentityPersistenceManager;
import com.ibm.usmi.server.security.cts.services.IMapping;
import com.ibm.usmi.server.security.cts.services.IPersistenceManager;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

/**
 * Singleton IPersistenceManager that reaches the caching service through one lazily cached
 * reference. It keeps no other per-instance state, so every public method builds its own
 * collection and works independently of earlier calls.
 */
@Copyright
public class DCMPersistenceManager implements IPersistenceManager {

    /**
     * Passed as the source class to every entering, exiting and throwing log record, so trace
     * output from all methods groups under this class.
     */
    private static final String CLASS_NAME = DCMPersistenceManager.class.getName();
    /**
     * Shared by all callers and reassigned from PersistenceManagerFactory on every registry or
     * mapping read, just before identities are looked up. No method relies on a value left here by
     * an earlier call.
     */
    private static IIdentityPersistenceManager identityPersistenceManager;
    private static final String LOGGER_NAME = "com.ibm.usmi.server.security.cts";
    static private final Logger LOGGER = Logger.getLogger(LOGGER_NAME);
    /**
     * Null until the first getResourceCachingService call fills it. After that, every method
     * reuses the same service object.
     */
    private ResourceCachingService rcsService;
    /**
     * Held instance returned by getInstance. It stays null if construction ever threw, and then
     * the next getInstance call tries again.
     */
    private static DCMPersistenceManager dcmPerstMgr;

    /**
     * Creates an Authentication Registeries Manager object.
     */
    public static DCMPersistenceManager getInstance() {
        // Locking on the class object lets only one of several concurrent first callers construct
        // the instance. An exception from the constructor is logged at FINEST only, and null is
        // returned to that caller.
        synchronized (DCMPersistenceManager.class) {
            if (dcmPerstMgr == null) {
                try {
                    dcmPerstMgr = new DCMPersistenceManager();
                } catch (Exception e) {
                    LOGGER.finest(e.getMessage());
                }
            }
        }
        return dcmPerstMgr;
    }

    /**
     * Used to Obtain an IMapping from the persistence service by Id.
     * 
     * @param mappingId is the id associated with the credential mapping
     * @return IMapping object from the persistence
     */
    public IMapping getMappingById(String mappingId) {
        final String methodName = "getMappingById";
        if (LOGGER.isLoggable(Level.FINER)) {
            LOGGER.entering(CLASS_NAME, methodName);
        }
        // Every lookup in this class goes through the one cached service, so the first call from
        // any public method triggers the bundle-context lookup.
        ResourceCachingService cachingService = getResourceCachingService();
        IMapping mapping = null;

        // getMappingFromDCM returns null in several cases: the resource is absent, either oid
        // property is missing, or the cache lookup fails. All of these end up as the SEVERE
        // message below, and null is returned to the caller.
        mapping = getMappingFromDCM(cachingService, new ResourceReference("CredentialMapping",
                mappingId, "CredentialMapping"));
        if (mapping != null) {
            if (LOGGER.isLoggable(Level.INFO)) {
                LOGGER.info("Successfully got Mapping");
            }
        } else {
            LOGGER.severe("Unable to retreive mapping ");
        }
        if (LOGGER.isLoggable(Level.FINER)) {
            LOGGER.exiting(CLASS_NAME, methodName);
        }
        return mapping;
    }

    /**
     * Obtain an Authentication Registry object by registry id.
     * 
     * @param id of the authentication registry
     * @return IAuthRegistry authentication registry object based on registry id
     */
    public IAuthRegistry getAuthRegistryById(String id) {
        final String methodName = "getAuthRegistryById";
        if (LOGGER.isLoggable(Level.FINER)) {
            LOGGER.entering(CLASS_NAME, methodName);
        }

        ResourceCachingService cachingService = getResourceCachingService();
        if (LOGGER.isLoggable(Level.FINEST)) {
            LOGGER.finest("getAuthRegistryById " + id);
        }
        IAuthRegistry authregistry = null;
        // Null here means either no AuthenticationRegistry resource has this id or the cache
        // lookup threw. Both are logged only at INFO, unlike a missing mapping, which is logged as
        // SEVERE.
        authregistry = getAuthRegistryFromDCM(cachingService, id);
        if (authregistry != null) {
            if (LOGGER.isLoggable(Level.INFO)) {
                LOGGER.info("Authentication AuthRegistry found ");
            }
        } else {
            if (LOGGER.isLoggable(Level.INFO)) {
                LOGGER.info("Authentication AuthRegistry not found ");
            }
        }
        if (LOGGER.isLoggable(Level.FINER)) {
            LOGGER.exiting(CLASS_NAME, methodName);
        }
        return authregistry;
    }

    /**
     * Delete the authentication registry from the persistence service using the registry id.
     * 
     * @param regId associated with the registry
     */
    public void deleteAuthRegistry(String regId) {
        final String methodName = "deleteAuthRegistry";
        if (LOGGER.isLoggable(Level.FINER)) {
            LOGGER.entering(CLASS_NAME, methodName);
        }

        ResourceCachingService cachingService = getResourceCachingService();
        // Collects everything to delete. Nothing reaches the store until updateResourceCollection
        // at the end, so the relationship removals and the resource removal land in one update.
        ResourceCollection authcollection = new ResourceCollection();
        try {
            // The service returns every contains relationship between any registry and any
            // identity. The loop keeps only those whose source id equals regId, so identities of
            // other registries are untouched.
            RelationshipInstance[] authToIdentityRelationship = cachingService.getRelationships(
                    "contains",
                    "AuthenticationRegistry", "Identity");
            
            if (authToIdentityRelationship != null) {
                for (int j = 0; j < authToIdentityRelationship.length; j++) {
                    ResourceReference sourceRefId = authToIdentityRelationship[j].getSourceReference();
                    if (sourceRefId.getResourceId().equals(regId)) {
                        if (LOGGER.isLoggable(Level.INFO)) {
                            LOGGER.info("Adding relationship AuthenticationRegistry contains Identity to collection to remove");
                        }
                        // Marking the fetched instance as non-existent before adding it to the
                        // collection is what turns the update into a removal of that relationship.
                        // The Identity resources themselves are not marked, so only the links go
                        // away.
                        authToIdentityRelationship[j].setExistence(false);
                        authcollection.addRelationshipInstance(authToIdentityRelationship[j].getRelationshipType(),
                                authToIdentityRelationship[j]);
                    }
                }
            }
            
            // Same filtering for accessedVia links to RemoteServiceAccessPoint resources. The
            // access points themselves stay in the store.
            RelationshipInstance[] authToSAPviaRelationship = cachingService.getRelationships(
                    "accessedVia", "AuthenticationRegistry",
                    "RemoteServiceAccessPoint");
            if (authToSAPviaRelationship != null) {
                for (int j = 0; j < authToSAPviaRelationship.length; j++) {
                    ResourceReference sourceRefId = authToSAPviaRelationship[j].getSourceReference();
                    if (sourceRefId.getResourceId().equals(regId)) {
                        if (LOGGER.isLoggable(Level.INFO)) {
                            LOGGER.info("Adding relationship AuthenticationRegistry accessedVia Identity to collection to remove");
                        }
                        authToSAPviaRelationship[j].setExistence(false);
                        authcollection.addRelationshipInstance(authToSAPviaRelationship[j].getRelationshipType(),
                                authToSAPviaRelationship[j]);
                    }
                }
            }
            
            if (LOGGER.isLoggable(Level.FINEST)) {
                LOGGER.finest("Adding resource AuthenticationRegistry to collection to be removed");
            }
            ResourceReference authRegResrcRef = new ResourceReference("AuthenticationRegistry",
                    regId, "AuthenticationRegistry");
            
            // The collection, including the relationship removals gathered above, is submitted
            // only when the registry resource itself is found. For an unknown regId nothing is
            // written.
            ResourceInstance authRegInst = cachingService.getResource(authRegResrcRef);
            if (authRegInst != null) {
                // Adding the registry marked non-existent to the same collection removes the
                // resource in the same update as its links.
                authRegInst.setExistence(false);
                authcollection.addResourceInstance(authRegInst.getResourceType(), authRegInst);
                cachingService.updateResourceCollection(authcollection);
            }
        } catch (ResourceCachingException e) {
            if (LOGGER.isLoggable(Level.FINER)) {
                LOGGER.throwing(CLASS_NAME, methodName, e);
            }
        }
    }

    /**
     * Delete the Mapping from the persistence service using mappingId.
     * 
     * @param mappingId to identify the credential mapping
     */
    public void deleteMapping(String mappingId) {
        final String methodName = "deleteMapping";
        if (LOGGER.isLoggable(Level.FINER)) {
            LOGGER.entering(CLASS_NAME, methodName);
        }
        
        ResourceCachingService cachingService = getResourceCachingService();
        // Holds the mapping marked as non-existent plus the removals of its definedUsing links.
        // The update at the end applies them together.
        ResourceCollection mapcollection = new ResourceCollection();
        
        if (LOGGER.isLoggable(Level.FINEST)) {
            LOGGER.finest("Deleting mappingId: " + mappingId);
        }
        
        try {
            ResourceReference mappingResrcRef = new ResourceReference("CredentialMapping",
                    mappingId, "CredentialMapping");
            
            // An unknown mappingId leaves the store unchanged and logs nothing beyond the FINEST
            // trace.
            ResourceInstance mappingInstance = cachingService.getResource(mappingResrcRef);
            if (mappingInstance != null) {
                mappingInstance.setExistence(false);
                mapcollection.addResourceInstance(mappingInstance.getResourceType(), mappingInstance);
                // Fetches every definedUsing link between any mapping and any access point. The
                // loop keeps those whose source id equals mappingId, and the null check on
                // mappingId keeps equals from being called on null.
                RelationshipInstance[] relmaptosap = cachingService.getRelationships(
                        "definedUsing", "CredentialMapping",
                        "RemoteServiceAccessPoint");
                for (int j = 0; j < relmaptosap.length; j++) {
                    ResourceReference sourceid = relmaptosap[j].getSourceReference();
                    if (mappingId != null && mappingId.equals(sourceid.getResourceId())) {
                        // Links are dropped by calling removeRelationshipInstance on the local
                        // collection with the relationship id, not by adding existence-false
                        // instances as deleteAuthRegistry does.
                        mapcollection.removeRelationshipInstance("definedUsing",
                                "CredentialMapping",
                                "RemoteServiceAccessPoint", relmaptosap[j].getRelationshipId());
                    }
                }
                cachingService.updateResourceCollection(mapcollection);
                if (LOGGER.isLoggable(Level.INFO)) {
                    LOGGER.info("Successfully removed mapping" + mappingId);
                }
            }
        } catch (ResourceCachingException e) {
            LOGGER.severe("Unable to delete mapping ");
            if (LOGGER.isLoggable(Level.FINER)) {
                LOGGER.throwing(CLASS_NAME, methodName, e);
            }
        }
        if (LOGGER.isLoggable(Level.FINER)) {
            LOGGER.exiting(CLASS_NAME, methodName);
        }
    }

    /**
     * Restore all authentication registries from the persistence service.
     * 
     * @return List<IAuthRegistry> containing the authentication registries restored.
     */
    public List<IAuthRegistry> restoreAllAuthRegistries() {
        final String methodName = "restoreAllAuthRegistries";
        if (LOGGER.isLoggable(Level.FINER)) {
            LOGGER.entering(CLASS_NAME, methodName);
        }
        // Returned in every case. It is empty when the service has no registries or the first call
        // fails, and partial if a later call fails.
        List<IAuthRegistry> authlist = new ArrayList<IAuthRegistry>();
        ResourceCachingService cachingService = getResourceCachingService();
        String type = "AuthenticationRegistry";
        if (LOGGER.isLoggable(Level.FINEST)) {
            LOGGER.finest(type);
        }
        try {
            // Only the resource ids are taken from this listing. Each registry is then read again
            // in full by getAuthRegistryFromDCM. A null result from that call is added to the list
            // as is.
            ResourceInstance[] refs = cachingService.getResources(type);
            if (refs != null) {
                for (int i = 0; i < refs.length; i++) {
                    IAuthRegistry auth = getAuthRegistryFromDCM(cachingService, refs[i].getResourceId());
                    authlist.add(auth);
                }
                // The per-entry dump runs only at FINEST and relies on each registry's toString.
                int authlist_size = authlist.size();
                if (LOGGER.isLoggable(Level.FINEST)) {
                    for (int j = 0; j < authlist_size; j++) {
                        LOGGER.finest("[" + j + "] - " + authlist.get(j));
                    }
                }
            }
        } catch (ResourceCachingException e) {
            if (LOGGER.isLoggable(Level.FINER)) {
                LOGGER.throwing(CLASS_NAME, methodName, e);
            }
        }
        return authlist;
    }

    /**
     * Restore all mappings from the persistence service.
     * 
     * @return List<IMapping> - mappings restored
     */
    public List<IMapping> restoreAllMappings() {
        final String methodName = "restoreAllMappings";
        if (LOGGER.isLoggable(Level.FINER)) {
            LOGGER.entering(CLASS_NAME, methodName);
        }
        List<IMapping> maplist = new ArrayList<IMapping>();
        ResourceCachingService cachingService = getResourceCachingService();
        String type = "CredentialMapping";
        try {
            // Each mapping is rebuilt by id through getMappingFromDCM, which reads its properties,
            // its definedUsing access points and both identities.
            ResourceInstance[] refs = cachingService.getResources(type);
            if (LOGGER.isLoggable(Level.FINEST)) {
                LOGGER.finest("DCM persistence.restoreAllMappings() " + refs.length + " type " + type);
            }
            // Mappings that cannot be rebuilt are skipped with a SEVERE log, so the result can be
            // shorter than refs.length. For example, with 5 stored mappings where one lacks a
            // TargetIdentityId property, 4 are returned.
            for (int i = 0; i < refs.length; i++) {
                IMapping map = getMappingFromDCM(cachingService, new ResourceReference(
                        "CredentialMapping", refs[i].getResourceId(),
                        "CredentialMapping"));
                if (map != null) {
                    maplist.add(map);
                } else {
                    LOGGER.severe("DCM persistence.restoreAllMappings() " + refs.length + " type " + type);
                }
            }
        } catch (ResourceCachingException e) {
            if (LOGGER.isLoggable(Level.FINER)) {
                LOGGER.throwing(CLASS_NAME, methodName, e);
            }
        }
        if (LOGGER.isLoggable(Level.FINER)) {
            LOGGER.exiting(CLASS_NAME, methodName);
        }
        return maplist;
    }

    /**
     * Save a list of mappings to the persistence service.
     * 
     * @param mappings list to persist
     */
    public void saveAllMappings(List<IMapping> mappings) {
        final String methodName = "saveAllMappings";
        if (LOGGER.isLoggable(Level.FINER)) {
            LOGGER.entering(CLASS_NAME, methodName);
        }
        // A null list does nothing. Each mapping is saved in its own update, so a failure partway
        // leaves the earlier ones stored, and the ids saveMapping returns are discarded.
        if (mappings != null) {
            int mappings_size = mappings.size();
            for (int j = 0; j < mappings_size; j++) {
                saveMapping(mappings.get(j));
            }
        }
        if (LOGGER.isLoggable(Level.FINER)) {
            LOGGER.exiting(CLASS_NAME, methodName);
        }
    }

    /**
     * Save a list of registries to the persistence service.
     * 
     * @param registries to persist
     */
    public void saveAuthAllRegistries(List<IAuthRegistry> registries) {
        final String methodName = "saveAuthAllRegistries";
        if (LOGGER.isLoggable(Level.FINER)) {
            LOGGER.entering(CLASS_NAME, methodName);
        }
        // Same pattern as saveAllMappings. Each registry gets its own update, and the returned ids
        // are not collected.
        if (registries != null) {
            int registries_size = registries.size();
            for (int j = 0; j < registries_size; j++) {
                saveAuthRegistry(registries.get(j));
            }
        }
        if (LOGGER.isLoggable(Level.FINER)) {
            LOGGER.exiting(CLASS_NAME, methodName);
        }
    }

    /**
     * Save an authentication registry to the persistence store.
     * 
     * @param registry is the authentication registry to save to persistence
     * @return registryId that is defined by the persistence service
     */
    public String saveAuthRegistry(IAuthRegistry registry) {
        final String methodName = "saveAuthRegistry";
        if (LOGGER.isLoggable(Level.FINER)) {
            LOGGER.entering(CLASS_NAME, methodName);
        }
        
        ResourceCachingService cachingService = getResourceCachingService();
        // Holds the new registry resource and its accessedVia links, written together by the
        // single update below.
        ResourceCollection collection = new ResourceCollection();
        String registryId = null;
        String regURL = registry.getRegistryURL();
        String host = "dummyValue";
        String port = "000";
        // Created with a null resource id. registryId is read from this instance only after
        // updateResourceCollection, so the returned value is whatever id the instance holds after
        // that update. It stays null if an exception is caught first.
        ResourceInstance authRegistryInstance = (ResourceInstance) new ResourceInstance(
                "AuthenticationRegistry", null,
                "AuthenticationRegistry");
        try {
            // All properties are set only when the registry has a URL. With a null URL, a registry
            // resource with no properties is still added and saved.
            if (regURL != null) {
                authRegistryInstance.setProperty(new Property("RegistryURL",
                        registry.getRegistryURL(), 1));
                authRegistryInstance.setProperty(new Property("RegistryHostname",
                        host, 1));
                // The fixed port string is turned into a Long here, so RegistryPort is stored as a
                // number while the other properties are stored as strings.
                authRegistryInstance.setProperty(new Property("RegistryPort",
                        new Long(port), 11));
                // The char[] password is turned into a String with String.valueOf.
                // getAuthRegistryFromDCM turns it back with toCharArray.
                authRegistryInstance.setProperty(new Property("RegistryPassword",
                        String.valueOf(registry.getPassword()), 1));
                authRegistryInstance.setProperty(new Property("RegistryType",
                        registry.getRegistryType(), 1));
                // Name repeats the registry URL, so the stored name and RegistryURL always match
                // at save time.
                authRegistryInstance.setProperty(new Property("Name", registry.getRegistryURL(),
                        1));
            }
            if (authRegistryInstance != null) {
                if (LOGGER.isLoggable(Level.FINE)) {
                    LOGGER.fine("Adding  AuthenticationRegistry  ");
                }
                
                // Adding the instance under its type is what makes it part of the single update.
                // The lookup on the next line only feeds the FINEST log.
                collection
                        .addResourceInstance("AuthenticationRegistry", authRegistryInstance);
                ResourceInstance resourceInstance = collection.getResourceInstance(
                        "AuthenticationRegistry", authRegistryInstance.getResourceId());
                if (LOGGER.isLoggable(Level.FINEST)) {
                    LOGGER.finest("Added Registry ResouceInstance with Id:" + resourceInstance.getResourceId());
                }
                if (LOGGER.isLoggable(Level.FINE)) {
                    LOGGER.fine("Adding relationship AuthenticationRegistry accessedVia RemoteServiceAccessPoint");
                }
                
                // For each target service string, every access point whose AccessInfo equals that
                // string becomes the target of an accessedVia link from this registry. A service
                // with no matching access point gets no link and causes no error.
                List<String> servicelist = registry.getAllTargetServices();
                if (servicelist != null) {
                    for (Iterator srvs = servicelist.iterator(); srvs.hasNext();) {
                        String servicename = (String) srvs.next();
                        if (LOGGER.isLoggable(Level.FINEST)) {
                            LOGGER.finest("creating the relationship for target service: "
                                    + servicename);
                        }
                        ResourceInstance[] remoteServiceAccessPointInstance = getServiceAccessPoints(
                                cachingService, servicename);
                        // One relationship object is created per service name. Its target is reset
                        // to each matching access point before it is added to the collection.
                        RelationshipInstance authRegAccessedViaSAP = new RelationshipInstance(null,
                                "accessedVia");
                        authRegAccessedViaSAP.setSourceReference(authRegistryInstance);
                        if (remoteServiceAccessPointInstance != null) {
                            for (int j = 0; j < remoteServiceAccessPointInstance.length; j++) {
                                authRegAccessedViaSAP.setTargetReference(remoteServiceAccessPointInstance[j]);
                                collection.addRelationshipInstance("accessedVia",
                                        authRegAccessedViaSAP);
                            }
                        }
                    }
                }
                // Only accessedVia lists are ever added to this collection, so every list gets
                // registry as source type and access point as target type before the write.
                RelationshipList[] relationshipLists = collection.getRelationshipLists();
                if (relationshipLists != null) {
                    for (int j = 0; j < relationshipLists.length; j++) {
                        relationshipLists[j].setSourceType("AuthenticationRegistry");
                        relationshipLists[j].setTargetType("RemoteServiceAccessPoint");
                    }
                }
                // A ResourceCollectionException from building the collection or a
                // ResourceCachingException from this call ends the method with registryId still
                // null.
                cachingService.updateResourceCollection(collection);
                registryId = authRegistryInstance.getResourceId();
            }
        } catch (ResourceCollectionException e) {
            if (LOGGER.isLoggable(Level.FINEST)) {
                LOGGER.finest(e.getMessage());
            }
            if (LOGGER.isLoggable(Level.FINER)) {
                LOGGER.throwing(CLASS_NAME, methodName, e);
            }
        } catch (ResourceCachingException e) {
            if (LOGGER.isLoggable(Level.FINEST)) {
                LOGGER.finest(e.getMessage());
            }
            if (LOGGER.isLoggable(Level.FINER)) {
                LOGGER.throwing(CLASS_NAME, methodName, e);
            }
        } 
        if (LOGGER.isLoggable(Level.FINER)) {
            LOGGER.exiting(CLASS_NAME, methodName);
        }
        return registryId;
    }

    /**
     * Save the mapping to the persistence store.
     * 
     * @param mapping - is the mapping to be saved to the persistence service
     * @return mapId representing the id defined by the persistence service
     */
    public String saveMapping(IMapping mapping) {
        final String methodName = "saveMapping";
        if (LOGGER.isLoggable(Level.FINER)) {
            LOGGER.entering(CLASS_NAME, methodName);
        }
        
        ResourceCachingService cachingService = getResourceCachingService();
        // Holds the new mapping resource and its definedUsing links, written together below.
        ResourceCollection mapcollection = new ResourceCollection();
        String mapid = null;
        
        if (LOGGER.isLoggable(Level.FINEST)) {
            // The trace dereferences both identities, but only when FINEST is enabled. The
            // property code below dereferences them as well.
            LOGGER.finest("Saving mapping \n\t" + "SrcId:   " + mapping.getSourceUserIdentity().getIdentityId() + "\n\t"
                    + "TrgtId:  " + mapping.getTargetUserIdentity().getIdentityId() + "\n\t" + "TrgSrv:  "
                    + mapping.getAllTargetServices() + "\n\t" + "Opxtxt:  " + mapping.getOperationalContext() + "\n\t"
                    + "Creator: " + mapping.getMappingCreator());
        }
        
        // Created with a null id. mapid is read from the instance only after the update, as in
        // saveAuthRegistry.
        ResourceInstance mappingInstance = (ResourceInstance) new ResourceInstance(
                "CredentialMapping", null, "CredentialMapping");

        try {
            // The creator is the current security context user. When there is none, the fixed
            // value "SystemContext" is stored and a warning is logged.
            String user = SecurityContext.getCurrent();
            
            if (user != null) {
                mappingInstance.setProperty(new Property("Creator", user, 1));
            } else {
                LOGGER.warning("SecurityContext.getCurrent() is null");
                mappingInstance.setProperty(new Property("Creator", "SystemContext",
                        1));
            }
            mappingInstance.setProperty(new Property("OperationalContext", mapping
                    .getOperationalContext(), 1));
            // Name is built as the two user principals joined by " : ", so a mapping from svcuser
            // to admin is named "svcuser : admin".
            mappingInstance.setProperty(new Property("Name", mapping.getSourceUserIdentity()
                    .getUserPrincipal() + " : " + mapping.getTargetUserIdentity().getUserPrincipal(),
                    1));
            
            // The identities are stored by oid, not by identity id. getMappingFromDCM reverses
            // this with extractIdentityId, which searches Identity resources by OID.
            mappingInstance.setProperty(new Property("SourceIdentityId", mapping
                    .getSourceUserIdentity().getOid(), 11));
            mappingInstance.setProperty(new Property("TargetIdentityId", mapping
                    .getTargetUserIdentity().getOid(), 11));
            mapcollection.addResourceInstance("CredentialMapping", mappingInstance);
            
            // Iterated directly below, so the mapping must supply a non-null target service list.
            // An empty list stores the mapping with no definedUsing links.
            List<String> allServices = mapping.getAllTargetServices();
            
            if (LOGGER.isLoggable(Level.FINEST)) {
                LOGGER.finest("Number of targetService(s) to save: " + allServices.size());
            }
            
            for (Iterator allServiceIter = allServices.iterator(); allServiceIter.hasNext();) {
                String servicename = (String) allServiceIter.next();
                if (LOGGER.isLoggable(Level.FINEST)) {
                    LOGGER.finest("AccessInfo " + servicename);
                }
                
                // Every access point whose AccessInfo equals the service string is linked. For
                // example, a service string matching two access points yields two definedUsing
                // entries for this mapping.
                ResourceInstance[] remoteServiceAccessPointInstance = getServiceAccessPoints(cachingService, servicename);
                
                if (remoteServiceAccessPointInstance != null) {
                    
                    if (LOGGER.isLoggable(Level.FINEST)) {
                        LOGGER.finest("Number of ServiceAccessPoint:" + remoteServiceAccessPointInstance.length);
                    }
                    
                    // One relationship object per service, with its target switched to each
                    // matching access point before each add. This mirrors saveAuthRegistry.
                    RelationshipInstance mapdefrsap = new RelationshipInstance(null,
                            "definedUsing");
                    mapdefrsap.setSourceReference(mappingInstance); // credential mapping

                    for (int j = 0; j < remoteServiceAccessPointInstance.length; j++) {
                        
                        if (LOGGER.isLoggable(Level.FINEST)) {
                            LOGGER.finest(remoteServiceAccessPointInstance[j].getResourceType());
                        }
                        
                        //Update relationship
                        mapdefrsap.setTargetReference(remoteServiceAccessPointInstance[j]);
                        mapcollection.addRelationshipInstance("definedUsing", mapdefrsap);
                    }
                }
            }//end for

            // The mapping and all its links go in one update. An exception here leaves mapid null,
            // and the caller cannot tell which step failed.
            cachingService.updateResourceCollection(mapcollection);
            
            mapid = mappingInstance.getResourceId();
            
            if (LOGGER.isLoggable(Level.FINEST)) {
                LOGGER.finest("Successfully saved mapping with Id:" + mapid);
            }
        } catch (ResourceCollectionException e) {            
            if (LOGGER.isLoggable(Level.FINEST)) {
                LOGGER.finest(e.getMessage());
            }
            if (LOGGER.isLoggable(Level.FINER)) {
                LOGGER.throwing(CLASS_NAME, methodName, e);
            }
        } catch (ResourceCachingException e) {
            if (LOGGER.isLoggable(Level.FINEST)) {
                LOGGER.finest(e.getMessage());
            }
            if (LOGGER.isLoggable(Level.FINER)) {
                LOGGER.throwing(CLASS_NAME, methodName, e);
            }
        } 
        if (LOGGER.isLoggable(Level.FINER)) {
            LOGGER.exiting(CLASS_NAME, methodName);
        }
        return mapid;
    }
    
    /**
     * Update the authentication registry to the persistence store.
     * 
     * @param regId  is the id of the registry to be updated
     * @param newregistry  is the new authentication registry
     */
    public void updateAuthRegistry(String regId, IAuthRegistry newregistry) {
        final String methodName = "updateAuthRegistry";
        if (LOGGER.isLoggable(Level.FINER)) {
            LOGGER.entering(CLASS_NAME, methodName);
        }
        ResourceCachingService cachingService = getResourceCachingService();
        // Collects the changed registry resource, new accessedVia and contains links, and removals
        // of dropped links. It is written once at the end.
        ResourceCollection authcollection = new ResourceCollection();
        IAuthRegistry oldauthreg = null;
        try {

            ResourceReference authRegResrcRef = new ResourceReference("AuthenticationRegistry",
                    regId, "AuthenticationRegistry");
            // The stored instance is edited in place, and the rebuilt registry is used only to
            // compare old and new values.
            ResourceInstance oldAuthRegInstance = cachingService.getResource(authRegResrcRef);
            
            if (oldAuthRegInstance != null) {
                // Rebuilding the old registry gives its target services and identities as lists
                // that can be diffed against the new registry.
                oldauthreg = getAuthRegistryFromDCM(cachingService, regId);
                
                if (LOGGER.isLoggable(Level.FINEST)) {
                    LOGGER.finest("AuthRegistry was found from persistence");
                }
                
                // The new registry must have a non-null URL. The property is replaced only when
                // the URL differs from the stored one.
                if (!newregistry.getRegistryURL().equals(oldauthreg.getRegistryURL())) {
                    
                    if (LOGGER.isLoggable(Level.FINEST)) {
                        LOGGER.finest("updating reg url.....");
                    }
                    
                    oldAuthRegInstance.setProperty(new Property("RegistryURL", newregistry
                            .getRegistryURL(), 1));
                }
                
                // A null password keeps the stored password. Any non-null one overwrites it, even
                // if it is unchanged.
                if (newregistry.getPassword() != null) {
                    
                    if (LOGGER.isLoggable(Level.FINEST)) {
                        LOGGER.finest("updating reg pwd....");
                    }
                    
                    oldAuthRegInstance.setProperty(new Property("RegistryPassword",
                            String.valueOf(newregistry.getPassword()), 1));
                }
                
                // The registry resource is added even when no property changed, so the final
                // update always includes it.
                authcollection.addResourceInstance(oldAuthRegInstance.getResourceType(), oldAuthRegInstance);
            }
            // An unknown regId, or a registry that could not be rebuilt, ends the method without
            // writing anything.
            if (oldauthreg == null) {
                return;
            }
            
            // Target services are diffed as plain strings. For example, old [a, b] and new [b, c]
            // add links for c and remove the link for a, while b is left alone.
            List<String> oldTrgtSrvs = oldauthreg.getAllTargetServices();
            List<String> newTrgtSrvs = newregistry.getAllTargetServices();
            
            for (Iterator iter = newTrgtSrvs.iterator(); iter.hasNext();) {
                String newTrgtSrv = (String) iter.next();
                
                // A null old list skips every addition. A service already present in the old list
                // is left as it is.
                if ((oldTrgtSrvs != null) && !oldTrgtSrvs.contains(newTrgtSrv)) {
                    
                    if (LOGGER.isLoggable(Level.FINEST)) {
                        LOGGER.finest("Target Service has been added to the registry. Updating....");
                        LOGGER.finest("TargetService to be added: " + newTrgtSrv);
                    }
                    
                    ResourceInstance[] remoteServiceAccessPointInstance = getServiceAccessPoints(
                            cachingService, newTrgtSrv);
                    
                    if (remoteServiceAccessPointInstance != null) {
                        
                        // An empty result means no access point has this AccessInfo. The service
                        // is then removed from the caller's newregistry object, and no link is
                        // created for it.
                        if (remoteServiceAccessPointInstance.length == 0) {
                            
                            try {
                                newregistry.removeTargetService(newTrgtSrv);
                                LOGGER.severe("Removing the invalid RSAP from Registry Cache ");
                            } catch (CTSException e) {
                                LOGGER.severe(e.getMessage());
                            }
                        }
                        
                        for (int i = 0; i < remoteServiceAccessPointInstance.length; i++) {
                            // A separate relationship object is created for each matching access
                            // point, each with the stored registry instance as its source.
                            RelationshipInstance relav = new RelationshipInstance(null,
                                    "accessedVia");
                            relav.setSourceReference(oldAuthRegInstance);
                            relav.setTargetReference(remoteServiceAccessPointInstance[i]);
                            authcollection.addRelationshipInstance(relav.getRelationshipType(), relav);
                            
                            if (LOGGER.isLoggable(Level.FINEST)) {
                                LOGGER.finest("Created relationship ->AuthenticationRegistry accessedVia RemoteServiceAccessPoint");
                            }
                        }
                    }
                }
            }
            
            String trgtSrvId = null;
            
            for (Iterator iterator = oldTrgtSrvs.iterator(); iterator.hasNext();) {
                String oldTrgtSrv = (String) iterator.next();
                
                // Runs for each old service missing from the new list. The removal happens in two
                // steps: first find the access point id, then find the link to it.
                if ((newTrgtSrvs != null) && !newTrgtSrvs.contains(oldTrgtSrv)) {
                    
                    if (LOGGER.isLoggable(Level.FINEST)) {
                        LOGGER.finest("\nTarget service has been removed from the registry. Updating....\n");
                        LOGGER.finest("Target service to be removed: " + oldTrgtSrv);
                    }
                    
                    // get resourceinstance   
                    ResourceInstance[] sapInstances = cachingService.getRelatedResources(
                            authRegResrcRef, "accessedVia",
                            "RemoteServiceAccessPoint");
                    // get id
                    if (sapInstances != null) {
                        
                        for (int i = 0; i < sapInstances.length; i++) {
                            Property srvAccessInfoProp = sapInstances[i]
                                    .getProperty("AccessInfo");
                            
                            if (srvAccessInfoProp != null) {
                                String srvAccessInfo = srvAccessInfoProp.getDisplayValue();
                                
                                if ((srvAccessInfo != null) && srvAccessInfo.equals(oldTrgtSrv)) {
                                    trgtSrvId = sapInstances[i].getResourceId();
                                    
                                    if (LOGGER.isLoggable(Level.FINEST)) {
                                        LOGGER.finest("The RemoteServiceAccessPoint Id  be removed: " + trgtSrvId);
                                    }
                                    
                                    break;
                                }
                            }
                        }
                    }
                        
                    // Then all accessedVia links in the store are scanned for the one whose target
                    // is trgtSrvId and whose source is regId.
                    RelationshipInstance[] authToSAPviaRelationship =
                        cachingService.getRelationships(
                            "accessedVia", "AuthenticationRegistry",
                            "RemoteServiceAccessPoint");
                    
                    if (authToSAPviaRelationship != null) {
                        
                        for (int j = 0; j < authToSAPviaRelationship.length; j++) {
                            ResourceReference trgtRef = authToSAPviaRelationship[j].getTargetReference();
                            
                            if (trgtRef.getResourceId().equals(trgtSrvId)
                                    && authToSAPviaRelationship[j].getSourceReference().getResourceId().equals(regId)) {
                                
                                if (LOGGER.isLoggable(Level.INFO)) {
                                    LOGGER.info("Adding RemoteServiceAccessPoint to be removed");
                                }
                                
                                // The first such link is marked non-existent and added, and the
                                // break stops the scan. At most one link is removed per dropped
                                // service.
                                authToSAPviaRelationship[j].setExistence(false);
                                authcollection.addRelationshipInstance(
                                        authToSAPviaRelationship[j].getRelationshipType(), authToSAPviaRelationship[j]);
                                break;
                            }
                        }
                    }
                }
            }
            
            // Identities are keyed by identity id, so set membership decides additions and
            // removals. Hashtable rejects null keys, and a repeated id keeps the last identity.
            Hashtable<String, IIdentity> oldIdentities = new Hashtable<String, IIdentity>();
            Hashtable<String, IIdentity> newIdentities = new Hashtable<String, IIdentity>();
            
            for (IIdentity aIden : oldauthreg.getAllIdentities()) {
                oldIdentities.put(aIden.getIdentityId(), aIden);
            }
            
            for (IIdentity aIden : newregistry.getAllIdentities()) {
                newIdentities.put(aIden.getIdentityId(), aIden);
            }
            
            // process adding
            for (String id : newIdentities.keySet()) {
                
                if (oldIdentities.keySet().contains(id)) {
                    continue;
                } else {
                    IIdentity iden = newIdentities.get(id);
                    
                    if (LOGGER.isLoggable(Level.FINEST)) {
                        LOGGER.finest("Identity has been added to the registry. Updating....");
                        LOGGER.finest("Identity to be added Id: " + iden.getIdentityId());
                    }
                    
                    // The resource instance for the identity comes from CTSUtil, which is given
                    // the same cached caching service.
                    ResourceInstance IdentityResourceInst = new CTSUtil().getIdentityResourceInstance(iden,
                            getResourceCachingService());
                    RelationshipInstance authRegContainsIdentity = new RelationshipInstance(null,
                            "contains");
                    
                    if (LOGGER.isLoggable(Level.FINEST)) {
                        LOGGER.finest("Creating relationship ->AuthenticationRegistry contains Identity");
                    }
                    
                    authRegContainsIdentity.setSourceReference(oldAuthRegInstance);
                    authRegContainsIdentity.setTargetReference(IdentityResourceInst);
                    authcollection.addRelationshipInstance(authRegContainsIdentity.getRelationshipType(),
                            authRegContainsIdentity);
                    
                    if (LOGGER.isLoggable(Level.FINEST)) {
                        LOGGER.finest("Created relationship ->AuthenticationRegistry contains Identity Id: "
                                + authRegContainsIdentity.getRelationshipId());
                    }
                }
            }
            
            // For each identity id present only in the old registry, the matching contains link is
            // dropped.
            for (String id : oldIdentities.keySet()) {
                
                if (!newIdentities.keySet().contains(id)) {
                    IIdentity oldIden = oldIdentities.get(id);
                    
                    if (LOGGER.isLoggable(Level.FINEST)) {
                        LOGGER.finest("Identity has been removed from the registry. Updating....");
                        LOGGER.finest("Identity to be removed id: " + oldIden.getIdentityId());
                    }
                    
                    // The scan matches on the target identity id alone and stops at the first hit.
                    // The relationship is marked non-existent, then removed from the local
                    // collection by its id.
                    RelationshipInstance[] authregContainsIden = cachingService.getRelationships(
                            "contains", "AuthenticationRegistry",
                            "Identity");
                    
                    if (authregContainsIden != null) {
                        
                        for (int i = 0; i < authregContainsIden.length; i++) {
                            
                            if (authregContainsIden[i].getTargetReference().getResourceId().equals(
                                    oldIden.getIdentityId())) {
                                
                                if (LOGGER.isLoggable(Level.FINEST)) {
                                    LOGGER.finest("removing relationship ->AuthenticationRegistry contains Identity");
                                }
                                
                                authregContainsIden[i].setExistence(false);
                                authcollection.removeRelationshipInstance(authregContainsIden[i].getRelationshipType(),
                                        authregContainsIden[i].getRelationshipId());
                                
                                if (LOGGER.isLoggable(Level.FINEST)) {
                                    LOGGER.finest("removed relationship ->AuthenticationRegistry contains Identity with Id: "
                                            + oldIden.getIdentityId());
                                }
                                break;
                            }
                        }
                    }
                }
            }
            
            // Every addition and removal gathered above is written in this one update. An
            // exception before this point means none of them are stored.
            cachingService.updateResourceCollection(authcollection);
        } catch (ResourceCachingException e) {
            if (LOGGER.isLoggable(Level.FINER)) {
                LOGGER.throwing(CLASS_NAME, methodName, e);
            }
        } catch (ResourceCollectionException e) {
            if (LOGGER.isLoggable(Level.FINER)) {
                LOGGER.throwing(CLASS_NAME, methodName, e);
            }
        } 
        if (LOGGER.isLoggable(Level.FINER)) {
            LOGGER.exiting(CLASS_NAME, methodName);
        }
    }

    /**
     * Update the mapping to the persistence store.
     * 
     * @param mappingId - is the id of the mapping to be updated
     * @param newMapping is the new mapping
     */
    public void updateMapping(String mappingId, IMapping newMapping) {
        final String methodName = "updateMapping(mappingId, newMapping)";
        if (LOGGER.isLoggable(Level.FINER)) {
            LOGGER.entering(CLASS_NAME, methodName);
        }
        
        // Holds the edited mapping resource plus definedUsing additions and removals for the
        // single update below.
        ResourceCollection mapcollection = new ResourceCollection();
        ResourceCachingService cachingService = getResourceCachingService();
        
        IMapping oldmapping = null;
        
        try {
            ResourceReference mappingResrcRef = new ResourceReference("CredentialMapping",
                    mappingId, "CredentialMapping");
            // Both the raw instance and the rebuilt mapping are needed: the instance is edited,
            // and the rebuilt mapping supplies the old values to compare. If either is missing,
            // nothing is written.
            ResourceInstance oldMappingInst = cachingService.getResource(mappingResrcRef);
            oldmapping = getMappingFromDCM(cachingService, mappingResrcRef);
            if ((oldMappingInst == null) || (oldmapping == null)) {
                return;
            }
            
            // The source identity is compared by identity id, but the new value is stored as its
            // oid, matching how saveMapping stores it. A null new identity or id keeps the stored
            // one.
            if ((newMapping.getSourceUserIdentity() != null)
                    && (newMapping.getSourceUserIdentity().getIdentityId() != null)
                    && !oldmapping.getSourceUserIdentity().getIdentityId()
                            .equals(newMapping.getSourceUserIdentity().getIdentityId())) {
                oldMappingInst.setProperty(new Property("SourceIdentityId", newMapping
                        .getSourceUserIdentity().getOid(), 11));
            }
            
            // Same rule for the target identity. It changes only when a non-null new identity id
            // differs from the stored one.
            if ((newMapping.getTargetUserIdentity() != null)
                    && (newMapping.getTargetUserIdentity().getIdentityId() != null)
                    && !oldmapping.getTargetUserIdentity().getIdentityId().equals(
                            newMapping.getTargetUserIdentity().getIdentityId())) {
                oldMappingInst.setProperty(new Property("TargetIdentityId", newMapping
                        .getTargetUserIdentity().getOid(), 11));
            }
            
            // A null new operational context keeps the stored one. The old mapping's context must
            // be non-null for the comparison.
            if ((newMapping.getOperationalContext() != null)
                    && !oldmapping.getOperationalContext().equals(newMapping.getOperationalContext())) {
                
                if (LOGGER.isLoggable(Level.FINEST)) {
                    LOGGER.finest("Updating the mapping operational context with : "
                            + newMapping.getOperationalContext());
                }
                
                oldMappingInst.setProperty(new Property("OperationalContext", newMapping
                        .getOperationalContext(), 1));
            }
            
            // The mapping resource is added even when no property changed, so the update always
            // rewrites it.
            mapcollection.addResourceInstance(oldMappingInst.getResourceType(), oldMappingInst);

            // Update relationship
            List<String> oldTrgtSrvs = oldmapping.getAllTargetServices();
            // These traces and the ones below call the logger without a level check, so their
            // message strings are built even when FINEST is off.
            LOGGER.finest("The oldMapping trgtServices: " + oldTrgtSrvs);
            List<String> newTrgtSrvs = newMapping.getAllTargetServices();
            LOGGER.finest("The newMapping trgtServices: " + newTrgtSrvs);
            
            // Each new service not in the old list gets one definedUsing link per access point
            // with that AccessInfo. For example, old [a] and new [a, b] add links to every access
            // point for b.
            for (Iterator iter = newTrgtSrvs.iterator(); iter.hasNext();) {
                String newTrgtSrv = (String) iter.next();
                
                if (!oldTrgtSrvs.contains(newTrgtSrv)) {
                    LOGGER.finest("Updating mapping... adding target service : " + newTrgtSrv);
                    //get the target service id based on the target service added
                    ResourceInstance[] remoteServiceAccessPointInstance = 
                        getServiceAccessPoints(cachingService, newTrgtSrv);
                    
                    if (remoteServiceAccessPointInstance != null) {
                        
                        for (int j = 0; j < remoteServiceAccessPointInstance.length; j++) {
                            RelationshipInstance mappingDefUsingSAPRelation = 
                                new RelationshipInstance(null, "definedUsing");
                            LOGGER.finest("Creating the relationship : " + newTrgtSrv);
                            mappingDefUsingSAPRelation.setSourceReference(oldMappingInst);
                            mappingDefUsingSAPRelation.setTargetReference(remoteServiceAccessPointInstance[j]);
                            mapcollection.addRelationshipInstance(
                                    mappingDefUsingSAPRelation.getRelationshipType(), mappingDefUsingSAPRelation);
                        }
                    }
                }
            }
            
            // process removing
            for (Iterator iterator = oldTrgtSrvs.iterator(); iterator.hasNext();) {
                // Each old service not in the new list has its links removed. Unlike
                // updateAuthRegistry, no first-match break is taken.
                String oldTrgtSrv = (String) iterator.next();
                
                if (!newTrgtSrvs.contains(oldTrgtSrv)) {
                    LOGGER.finest("Target service to be removed: " + oldTrgtSrv);
                    
                    // All definedUsing links in the store are fetched once for each dropped
                    // service, then matched against that service's access points.
                    RelationshipInstance[] mappingDefUsingSAP = cachingService.getRelationships(
                            "definedUsing", "CredentialMapping",
                            "RemoteServiceAccessPoint");
                    
                    LOGGER.finest("--mappingDefUsingSAP size: " + mappingDefUsingSAP.length);
                    //get the target service id
                    ResourceInstance[] oldSAPInstance = 
                        getServiceAccessPoints(cachingService, oldTrgtSrv);
                    if (oldSAPInstance != null) {
                        LOGGER.finest("--oldSAPInstance size: " + oldSAPInstance.length);
                        
                        for (int i = 0; i < oldSAPInstance.length; i++) {
                            
                            for (int j = 0; j < mappingDefUsingSAP.length; j++) {
                                
                                // A link is dropped when its target is one of the dropped
                                // service's access points and its source is this mapping. Every
                                // such pair is removed.
                                if (mappingDefUsingSAP[j].getTargetReference().getResourceId().equals(
                                        oldSAPInstance[i].getResourceId())
                                        && mappingDefUsingSAP[j].getSourceReference().getResourceId().equals(mappingId)) {
                                    LOGGER.finest("removing relationship ->CredentialMapping definedUsing RemoteServiceAccessPoint Id: "
                                            + mappingDefUsingSAP[j].getRelationshipId());
                                    mappingDefUsingSAP[j].setExistence(false);
                                    mapcollection.removeRelationshipInstance(
                                            mappingDefUsingSAP[j].getRelationshipType(), mappingDefUsingSAP[j].getRelationshipId());
                                }
                            }
                        }
                    }
                }
            }
            // All edits are written at once. The related-resources lookup that follows only feeds
            // the trace count of remaining links.
            cachingService.updateResourceCollection(mapcollection);
            ResourceInstance[] mappingServAsso = cachingService.getRelatedResources(
                    mappingResrcRef, "definedUsing", 
                    "RemoteServiceAccessPoint");
            LOGGER.finest(" After update ResourceInstance size: " + mappingServAsso.length);
            LOGGER.finest("Successfully updated mapping with Id: " + mappingId);
        } catch (ResourceCachingException e) {
            LOGGER.throwing(CLASS_NAME, methodName, e);
        } catch (ResourceCollectionException e) {
            LOGGER.throwing(CLASS_NAME, methodName, e);
        } 
        LOGGER.exiting(CLASS_NAME, methodName);
    }

    /**
     * The first call looks up the ResourceCachingService through the bundle context from Activator
     * and keeps the result. Later calls return the kept object without another lookup.
     */
    private ResourceCachingService getResourceCachingService() {
        if (rcsService == null) {
            BundleContext ctx = Activator.getBundleContext();
            ServiceReference ref = ctx.getServiceReference(ResourceCachingService.class.getName());
            rcsService = (ResourceCachingService) ctx.getService(ref);
        }
        return rcsService;
    }

    /**
     * Scans every RemoteServiceAccessPoint resource and keeps those whose AccessInfo display value
     * exactly equals accessInfo. For example, access points with "svc1", "svc2" and "svc1" and
     * accessInfo "svc1" give an array of two.
     */
    private ResourceInstance[] getServiceAccessPoints(ResourceCachingService cachingService, String accessInfo)
            throws ResourceCachingException {
        ResourceInstance[] saps = cachingService.getResources("RemoteServiceAccessPoint");
        // Null from the service is passed on as null. No match, or a null accessInfo, gives an
        // empty array instead, and updateAuthRegistry treats the empty case as an unknown service.
        if (saps == null) {
            return null;
        }
        List<ResourceInstance> matches = new ArrayList<ResourceInstance>();
        for (int i = 0; i < saps.length; i++) {
            Property accessInfoProp = saps[i].getProperty("AccessInfo");
            if (accessInfoProp != null && accessInfo != null
                    && accessInfo.equals(accessInfoProp.getDisplayValue())) {
                matches.add(saps[i]);
            }
        }
        return matches.toArray(new ResourceInstance[matches.size()]);
    }

    /**
     * Obtain the mapping from the persistence service
     * 
     * @param cachingService service
     * @param mappingResrcRef - Id of the mapping to obtain
     * @return IMapping - the mapping obtained from the persistence store
     */
    private IMapping getMappingFromDCM(ResourceCachingService cachingService, ResourceReference mappingResrcRef) {

        final String methodName = "getMappingFromDCM";
        // Unlike most methods here, the entering record is logged without a level check.
        LOGGER.entering(CLASS_NAME, methodName);

        ResourceInstance mappingInstance = null;
        IMapping aMapping = null;

        String mapId = null;
        IIdentity srcUserIdentity = null;
        IIdentity trgtIdentity = null;
        List<String> trgtServices = new ArrayList<String>();
        String opctxt = null;
        String mapCreator = null;
        // -1 marks an oid property that was not found. The checks further down refuse to build a
        // mapping while either oid is still -1.
        long srcOid = -1;
        long trgOid = -1;

        try {
            mappingInstance = cachingService.getResource(mappingResrcRef);
            if (mappingInstance != null) {
                mapId = mappingResrcRef.getResourceId();
                // Property values are read with getValue here, while access point AccessInfo is
                // read with getDisplayValue below.
                Property[] mapprop = mappingInstance.getProperties();

                for (int i = 0; i < mapprop.length; i++) {
                    String name = mapprop[i].getName();
                    String value = mapprop[i].getValue();
                    if (name != null) {
                        if (name.equals("Creator")) {
                            mapCreator = value;
                        } else if (name.equals("OperationalContext")) {
                            opctxt = value;
                        } else if (name.equals("SourceIdentityId")) {
                            // The oid properties are parsed as longs. A non-numeric value raises
                            // NumberFormatException, which this method's catch does not cover.
                            srcOid = Long.parseLong(value);
                        } else if (name.equals("TargetIdentityId")) {
                            trgOid = Long.parseLong(value);
                        }
                    }
                }

                // Target services are the AccessInfo strings of the access points linked by
                // definedUsing. Access points without that property are skipped.
                trgtServices = new ArrayList<String>();
                ResourceInstance[] mappingServAsso = cachingService.getRelatedResources(
                        mappingResrcRef, "definedUsing", 
                        "RemoteServiceAccessPoint");

                if (mappingServAsso != null) {
                    if (LOGGER.isLoggable(Level.FINEST)) {
                        LOGGER.finest("ResourceInstance size: "
                                + mappingServAsso.length);
                    }

                    for (int i = 0; i < mappingServAsso.length; i++) {
                        Property srvAccessInfoProp = mappingServAsso[i]
                                .getProperty("AccessInfo");

                        if (srvAccessInfoProp != null) {
                            String srvAccessInfo = srvAccessInfoProp.getDisplayValue();

                            if (srvAccessInfo != null) {
                                trgtServices.add(srvAccessInfo);
                            }
                        }
                    }
                }
            }

            if (LOGGER.isLoggable(Level.FINEST)) {
                LOGGER.finest("Restore IMapping: \n\t"//$NON-NLS-1$
                        + " MappingId: " + mapId + "\n\t"//$NON-NLS-1$
                        + " SrcIdenityId: " + srcOid + "\n\t"//$NON-NLS-1$
                        + " trgtIdentityId: " + trgOid + "\n\t"//$NON-NLS-1$
                        + " targetServices: " + trgtServices + "\n\t"//$NON-NLS-1$
                        + " Opctxt: " + opctxt + "\n\t"//$NON-NLS-1$
                        + " MapCreator: " + mapCreator + "\n");
            }
            // The identity lookups run before the mapId and oid checks, so they also run for a
            // missing mapping with both oids still -1.
            identityPersistenceManager = PersistenceManagerFactory.getIdentityPersistenceManager();
            // Each oid is first turned into an identity id by searching Identity resources, then
            // that id is passed to the identity persistence manager.
            srcUserIdentity = identityPersistenceManager.getIdentityById(extractIdentityId(cachingService, srcOid));
            trgtIdentity = identityPersistenceManager.getIdentityById(extractIdentityId(cachingService, trgOid));

            // Only the presence of mapId and both oid properties decides whether a mapping is
            // built. The identity objects are passed to MappingImpl as returned by the lookups.
            if (mapId != null) {
                if (srcOid != -1) {
                    if (trgOid != -1) {
                        aMapping = new MappingImpl(mapId, srcUserIdentity, trgtIdentity, trgtServices, opctxt,
                                mapCreator);
                    } else {
                        LOGGER.severe("trgtIdentity == null, mapId: " + mapId); //$NON-NLS-1$
                    }
                } else {
                    LOGGER.severe("srcUserIdentity == null, mapId: " + mapId); //$NON-NLS-1$
                }
            } else {
                LOGGER.severe("mapId == null "); //$NON-NLS-1$
            }
        } catch (ResourceCachingException e) {
            LOGGER.severe("Unable to retrieve mapping data from persistence "); //$NON-NLS-1$
            if (LOGGER.isLoggable(Level.FINER)) {
                LOGGER.throwing(CLASS_NAME, methodName, e);
            }
        }
        if (LOGGER.isLoggable(Level.FINER)) {
            LOGGER.exiting(CLASS_NAME, methodName);
        }
        return aMapping;
    }

    /**
     * Obtain the authentication registry from persistence
     * 
     * @param cachingService
     * @param id - reg Id of the registry
     * @return IAuthRegistry - the registry obtained
     */
    private IAuthRegistry getAuthRegistryFromDCM(ResourceCachingService cachingService, String id) {

        final String methodName = "getAuthRegistryFromDCM";
        if (LOGGER.isLoggable(Level.FINER)) {
            LOGGER.entering(CLASS_NAME, methodName);
        }
        ResourceInstance authregistryInstance;
        List<String> trgtServices = new ArrayList<String>();
        List<String> identities = new ArrayList<String>();
        IAuthRegistry authRegistry = null;

        String regId = null;
        String regURL = null;
        char[] password = null;
        String regType = null;

        try {
            ResourceReference authRegResrcRef = new ResourceReference("AuthenticationRegistry",
                    id, "AuthenticationRegistry");
            authregistryInstance = cachingService.getResource(authRegResrcRef);
            // An unknown id skips all reads and returns null. regId is set only when the resource
            // exists.
            if (authregistryInstance != null) {
                regId = id;
                Property[] authregprop = authregistryInstance.getProperties();

                if (LOGGER.isLoggable(Level.FINEST)) {
                    LOGGER.finest("authreg properties size" + authregprop.length); //$NON-NLS-1$
                }

                // Unlike the mapping read, name is not checked for null here, and a
                // RegistryPassword value is turned back into the char[] form that saveAuthRegistry
                // stored as a String.
                for (int i = 0; i < authregprop.length; i++) {
                    String name = authregprop[i].getName();
                    String value = authregprop[i].getValue();
                    if (name.equals("RegistryURL")) {
                        regURL = value;
                    }
                    if (name.equals("RegistryType")) {
                        regType = value;
                    }
                    if (name.equals("RegistryPassword")) {
                        password = value.toCharArray();
                    }
                }

                // Target services are the AccessInfo display values of the access points linked by
                // accessedVia. Each linked access point is expected to carry that property.
                ResourceInstance[] trgServsAssoc = cachingService.getRelatedResources(
                        authRegResrcRef, "accessedVia",
                        "RemoteServiceAccessPoint");
                
                if (trgServsAssoc != null) {
                    
                    for (int i = 0; i < trgServsAssoc.length; i++) {
                        if (LOGGER.isLoggable(Level.FINEST)) {
                            LOGGER.finest("The target service associated with registry is "
                                    + trgServsAssoc[i]);
                        }
                        trgtServices.add(trgServsAssoc[i].getProperty(
                                "AccessInfo").getDisplayValue());
                    }
                }

                // Only the ids of the contained Identity resources are collected here. The
                // identities themselves are loaded after the registry object is built.
                ResourceInstance[] identitiesAssoc = cachingService.getRelatedResources(
                        authRegResrcRef, "contains",
                        "Identity");
                if (identitiesAssoc != null) {
                    for (int i = 0; i < identitiesAssoc.length; i++) {
                        if (LOGGER.isLoggable(Level.FINEST)) {
                            LOGGER.finest("The identity associated with registry is "
                                    + identitiesAssoc[i]);
                        }
                        identities.add(identitiesAssoc[i].getResourceId());
                    }
                }
                
                identityPersistenceManager = PersistenceManagerFactory.getIdentityPersistenceManager();
                
                // The registry object is built before identities are added. A CTSException raised
                // while adding them is caught below, and the partly filled registry is still
                // returned.
                authRegistry = new AuthRegistryImpl(regId, regURL, password, regType, trgtServices);
                
                for (String identityId : identities) {
                    IIdentity aIden = identityPersistenceManager.getIdentityById(identityId);
                    
                    // An identity linked by contains is added only if its own registry id equals
                    // this registry's id, so links to identities owned by another registry are
                    // ignored.
                    if (regId.equals(aIden.getAuthRegistry().getRegistryId())) {
                        authRegistry.addIdentity(aIden);
                    }
                }
            }
        } catch (ResourceCachingException e) {
            LOGGER.throwing(CLASS_NAME, methodName, e);
        } catch (CTSException cts_ex) {
            LOGGER.throwing(CLASS_NAME, methodName, cts_ex);
        }
        if (LOGGER.isLoggable(Level.FINER)) {
            LOGGER.exiting(CLASS_NAME, methodName);
        }
        if (LOGGER.isLoggable(Level.FINEST)) {
            LOGGER.finest("Returning an Authregistry");
        }
        return authRegistry;
    }

    /**
     * Convert oid to identity id
     * 
     * @param rcs cachingservice
     * @param oid - object id of the identity
     * @return Id
     */
    private String extractIdentityId(ResourceCachingService rcs, long oid) {
        final String methodName = "extractIdentityId";

        ResourceReference identityRef = null;
        String id = null;

        // Builds a filter string from the oid; for example, oid 42 gives "OID=42". The search is
        // limited to Identity resources.
        ResourceFilter serverFilt = new ResourceFilter("Identity");
        serverFilt.setFilterString("OID=" + oid);

        ResourceListCriteria criteria = new ResourceListCriteria();
        criteria.addResourceFilter(serverFilt);
        try {
            // The first matching reference supplies the id, and further matches are ignored. No
            // match gives null.
            ResourceReference[] ris = rcs.getResourceReferences(criteria);
            if (ris.length != 0) {
                identityRef = ris[0];
            }
            if (identityRef != null) {
                id = identityRef.getResourceId();
            }
        } catch (Exception e) {
            LOGGER.throwing(CLASS_NAME, methodName, e);
        }
        return id;
    }
}
