/*
 * Stores and reads identities of one credential type as resources through the resource caching
 * service, which the Activator supplies on each call. Saving builds one resource collection
 * holding the identity resource, a "contains" relationship from its authentication registry, and
 * "appliesTo" relationships to those registry access points whose AccessInfo matches the registry
 * URL, then submits it in a single update. Reading fetches the resource by id, turns its
 * properties into a name-to-value map, follows those relationships back to the access point and
 * registry, and builds an IdentityImpl. Subclasses supply the type, the resource name and how a
 * credential maps to and from properties. Caching and collection failures are logged and become
 * null, a partial list or no change.
 */
package com.ibm.usmi.server.security.cts.impl.credential;

import com.ibm.sysmgmt.resource.caching.ResourceCachingException;
import com.ibm.sysmgmt.resource.caching.ResourceCachingService;
import com.ibm.sysmgmt.resource.collection.Property;
import com.ibm.sysmgmt.resource.collection.RelationshipInstance;
import com.ibm.sysmgmt.resource.collection.ResourceCollection;
import com.ibm.sysmgmt.resource.collection.ResourceCollectionException;
import com.ibm.sysmgmt.resource.collection.ResourceInstance;
import com.ibm.sysmgmt.resource.collection.ResourceReference;
import com.ibm.usmi.security.cts.Activator;
import com.ibm.usmi.server.security.cts.impl.AuthRegistryImpl;
import com.ibm.usmi.server.security.cts.impl.IdentityImpl;
import com.ibm.usmi.server.security.cts.services.IAuthRegistry;
import com.ibm.usmi.server.security.cts.services.ICredential;
import com.ibm.usmi.server.security.cts.services.IIdentity;
import com.ibm.usmi.server.security.cts.services.IIdentityPersistenceManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Keeps the identities of one credential type in the resource store, as the SNMPv3 identity
 * persistence manager does: a resource of the credential's type holds the user principal, the
 * search key and the credential's own properties; its authentication registry contains it, and it
 * applies to the registry's access points whose AccessInfo is the registry URL. An identity without
 * a credential (the ANY identity) is kept without credential properties.
 */
public abstract class DCMIdentityPersistenceManager implements IIdentityPersistenceManager {

    private static final String CLASS_NAME = DCMIdentityPersistenceManager.class.getName();
    private static final Logger LOGGER = Logger.getLogger("com.ibm.usmi.server.security.cts");

    private final int type;
    private final String name;
    /**
     * The resource type is the name plus "s"; for example "PasswordCredential" gives
     * "PasswordCredentials", the type under which resources are listed and added to collections.
     */
    private final String resourceType;

    /**
     * @param type the credential type this manager keeps
     * @param name the name of its resources, whose type is the name with an "s"
     */
    protected DCMIdentityPersistenceManager(int type, String name) {
        this.type = type;
        this.name = name;
        this.resourceType = name + "s";
    }

    /** Sets the credential's own properties on its resource. */
    protected abstract void setCredentialProperties(ResourceInstance resource, ICredential credential)
            throws ResourceCollectionException;

    /** Builds the credential from its resource's property values, or null if it holds none. */
    protected abstract ICredential getCredential(String identityId, Map<String, String> properties);

    public int getType() {
        return type;
    }

    public IIdentity getIdentityById(String identityId) {
        try {
            // Returns null both when no resource has this id and when the caching service fails.
            return readIdentity(getResourceCachingService(), identityId);
        } catch (ResourceCachingException e) {
            LOGGER.throwing(CLASS_NAME, "getIdentityById", e);
            return null;
        }
    }

    public String saveIdentity(IIdentity identity) {
        ResourceCachingService cachingService = getResourceCachingService();
        ResourceCollection collection = new ResourceCollection();
        // A new instance with a null resource id; the id returned at the end is read from it only
        // after the collection has been submitted.
        ResourceInstance identityInstance = new ResourceInstance(name, null, resourceType);
        IAuthRegistry registry = identity.getAuthRegistry();
        // The registry is looked up by its id, with "AuthenticationRegistry" as both name and
        // type.
        ResourceReference registryRef = new ResourceReference("AuthenticationRegistry", registry.getRegistryId(),
                "AuthenticationRegistry");
        try {
            setProperties(identityInstance, identity);
            collection.addResourceInstance(resourceType, identityInstance);
            // If the cache does not know the registry, the identity is still saved, just without
            // the contains relationship.
            ResourceReference registryReference = cachingService.getResourceReference(registryRef);
            if (registryReference != null) {
                addRelationship(collection, "contains", registryReference, identityInstance);
            }
            // Only access points reached from the registry whose AccessInfo equals the registry
            // URL get an appliesTo link; with two access points and one matching, one link is
            // added, and with none matching the identity applies to no access point.
            for (ResourceInstance sap : cachingService.getRelatedResources(registryRef, "accessedVia",
                    "RemoteServiceAccessPoint")) {
                Property accessInfo = sap.getProperty("AccessInfo");
                if (accessInfo != null && registry.getRegistryURL().equals(accessInfo.getDisplayValue())) {
                    addRelationship(collection, "appliesTo", identityInstance, sap);
                }
            }
            // The resource and its relationships go to the service in one collection.
            cachingService.updateResourceCollection(collection);
            return identityInstance.getResourceId();
        } catch (ResourceCachingException e) {
            LOGGER.throwing(CLASS_NAME, "saveIdentity", e);
        } catch (ResourceCollectionException e) {
            LOGGER.throwing(CLASS_NAME, "saveIdentity", e);
        }
        // Reached only after a logged failure, so callers get null instead of an id.
        return null;
    }

    public void updateIdentity(String identityId, IIdentity identity) {
        ResourceCachingService cachingService = getResourceCachingService();
        try {
            // An unknown id is ignored without logging.
            ResourceInstance identityInstance = cachingService.getResource(reference(identityId));
            if (identityInstance != null) {
                // Only properties are rewritten and relationships are left alone; properties that
                // setProperties skips (SearchKey when null, credential ones when there is no
                // credential) are not touched here.
                setProperties(identityInstance, identity);
                ResourceCollection collection = new ResourceCollection();
                collection.addResourceInstance(resourceType, identityInstance);
                cachingService.updateResourceCollection(collection);
            }
        } catch (ResourceCachingException e) {
            LOGGER.throwing(CLASS_NAME, "updateIdentity", e);
        } catch (ResourceCollectionException e) {
            LOGGER.throwing(CLASS_NAME, "updateIdentity", e);
        }
    }

    /** Deletes the identity's resource, and with it its relationships. */
    public void removeIdentity(String identityId) {
        ResourceCachingService cachingService = getResourceCachingService();
        try {
            ResourceInstance identityInstance = cachingService.getResource(reference(identityId));
            if (identityInstance != null) {
                // Marking the instance as not existing and submitting it sends the deletion; an
                // unknown id does nothing.
                identityInstance.setExistence(false);
                ResourceCollection collection = new ResourceCollection();
                collection.addResourceInstance(resourceType, identityInstance);
                cachingService.updateResourceCollection(collection);
            }
        } catch (ResourceCachingException e) {
            LOGGER.throwing(CLASS_NAME, "removeIdentity", e);
        }
    }

    public List<IIdentity> restoreAllIdentities() {
        List<IIdentity> identities = new ArrayList<IIdentity>();
        ResourceCachingService cachingService = getResourceCachingService();
        try {
            // Each resource is read again by id through readIdentity; a caching failure stops the
            // loop and returns the identities read so far.
            for (ResourceInstance identityInstance : cachingService.getResources(resourceType)) {
                identities.add(readIdentity(cachingService, identityInstance.getResourceId()));
            }
        } catch (ResourceCachingException e) {
            LOGGER.throwing(CLASS_NAME, "restoreAllIdentities", e);
        }
        return identities;
    }

    public void saveAllIdentities(List<IIdentity> identities) {
        // Each identity is saved on its own; a failed save is logged there and its null id
        // dropped, so earlier saves stay in place.
        for (IIdentity identity : identities) {
            saveIdentity(identity);
        }
    }

    private ResourceReference reference(String identityId) {
        return new ResourceReference(name, identityId, resourceType);
    }

    private void setProperties(ResourceInstance identityInstance, IIdentity identity) throws ResourceCollectionException {
        // The principal is stored twice, as UserPrincipal and as Name.
        identityInstance.setProperty(new Property("UserPrincipal", identity.getUserPrincipal(), 1));
        identityInstance.setProperty(new Property("Name", identity.getUserPrincipal(), 1));
        identityInstance.setProperty(new Property("CredentialType", type, 10));
        if (identity.getSearchKey() != null) {
            identityInstance.setProperty(new Property("SearchKey", identity.getSearchKey(), 1));
        }
        // The subclass hook runs only for identities that report a credential.
        if (identity.hasCredential()) {
            setCredentialProperties(identityInstance, identity.getCredential());
        }
    }

    private static void addRelationship(ResourceCollection collection, String relationshipType, ResourceReference source,
            ResourceReference target) {
        // The relationship gets a null id, and the collection groups relationships by their type.
        RelationshipInstance relationship = new RelationshipInstance(null, relationshipType);
        relationship.setSourceReference(source);
        relationship.setTargetReference(target);
        collection.addRelationshipInstance(relationshipType, relationship);
    }

    private IIdentity readIdentity(ResourceCachingService cachingService, String identityId) throws ResourceCachingException {
        ResourceReference identityRef = reference(identityId);
        ResourceInstance identityInstance = cachingService.getResource(identityRef);
        if (identityInstance == null) {
            return null;
        }
        Map<String, String> properties = values(identityInstance);
        String targetServiceId = null;
        // If several access points are linked, the last one returned wins; with none, the target
        // service id stays null.
        for (ResourceInstance sap : cachingService.getRelatedResources(identityRef, "appliesTo", "RemoteServiceAccessPoint")) {
            targetServiceId = sap.getResourceId();
        }
        IAuthRegistry registry = null;
        // The registry follows the same rule: the last contains link found is used, and without
        // one the registry is null.
        for (ResourceInstance registryInstance : cachingService.getRelatedResources(identityRef, "contains",
                "AuthenticationRegistry")) {
            registry = readRegistry(cachingService, registryInstance);
        }
        IdentityImpl identity = new IdentityImpl(identityId, properties.get("UserPrincipal"),
                getCredential(identityId, properties), registry, targetServiceId);
        identity.setSearchKey(properties.get("SearchKey"));
        // OID is optional; when present it must parse as a long, or NumberFormatException leaves
        // this method, which getIdentityById does not catch.
        if (properties.get("OID") != null) {
            identity.setOid(Long.parseLong(properties.get("OID")));
        }
        // The level check avoids building the message when FINEST is off.
        if (LOGGER.isLoggable(Level.FINEST)) {
            LOGGER.finest("Read " + name + " identity " + identityId);
        }
        return identity;
    }

    /** The registry with its URL, password, type and target services, without its identities. */
    private static IAuthRegistry readRegistry(ResourceCachingService cachingService, ResourceInstance registryInstance)
            throws ResourceCachingException {
        Map<String, String> properties = values(registryInstance);
        List<String> targetServices = new ArrayList<String>();
        // Target services are the AccessInfo display values of every access point the registry is
        // accessed via, in the order the service returns them.
        for (ResourceInstance sap : cachingService.getRelatedResources(registryInstance, "accessedVia",
                "RemoteServiceAccessPoint")) {
            targetServices.add(sap.getProperty("AccessInfo").getDisplayValue());
        }
        // A missing RegistryPassword gives a null char array rather than an empty one.
        String password = properties.get("RegistryPassword");
        return new AuthRegistryImpl(registryInstance.getResourceId(), properties.get("RegistryURL"),
                password == null ? null : password.toCharArray(), properties.get("RegistryType"), targetServices);
    }

    private static Map<String, String> values(ResourceInstance resource) {
        Map<String, String> values = new HashMap<String, String>();
        for (Property property : resource.getProperties()) {
            // Keys are property names and values their raw values, not display values; a repeated
            // name keeps the last value.
            values.put(property.getName(), property.getValue());
        }
        return values;
    }

    private static ResourceCachingService getResourceCachingService() {
        // The service is asked for on every call rather than held in a field.
        return Activator.getResourceCachingService();
    }
}
