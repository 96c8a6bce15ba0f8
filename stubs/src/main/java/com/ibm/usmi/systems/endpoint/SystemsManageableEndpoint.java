/*
 * Stand-in for the server's systems managed endpoint: a managed object over an OperatingSystem
 * resource of the resource store. One made without a resource gets a new resource when first
 * saved (under the endpoint's lock, so that the store's listeners find it made), with the address
 * it was given, if any, as its IPv4Address; the properties set on a saved endpoint are written to
 * the store. It keeps its address, OS type, flags and state
 * as given. Its access points are the RemoteServiceAccessPoint resources it is accessedVia (by
 * AccessType or AccessClass); access is denied when it has access points and none is Unlocked.
 * The store's listener registered for endpoints gives them their resource's changed properties.
 * Its management address is the first of its IPv4Address values; a changed address replaces the
 * old one among them; a query's results are set on it as properties, each value as given.
 * Access requests, revokes and queries go to the access point registered for each of its access
 * points' AccessType; its component members are those of the kernel's view of its resource.
 */
package com.ibm.usmi.systems.endpoint;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.ToIntBiFunction;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;

import com.ibm.sysmgmt.resource.caching.BaseResourceCachingService;
import com.ibm.sysmgmt.resource.caching.ResourceCachingException;
import com.ibm.sysmgmt.resource.caching.ResourceCachingListener;
import com.ibm.sysmgmt.resource.caching.ResourceCachingService;
import com.ibm.sysmgmt.resource.collection.Property;
import com.ibm.sysmgmt.resource.collection.RelationshipInstance;
import com.ibm.sysmgmt.resource.collection.ResourceCollection;
import com.ibm.sysmgmt.resource.collection.ResourceCollectionException;
import com.ibm.sysmgmt.resource.collection.ResourceCollectionStatus;
import com.ibm.sysmgmt.resource.collection.ResourceInstance;
import com.ibm.sysmgmt.resource.collection.ResourceListCriteria;
import com.ibm.usmi.services.IActionListener;
import com.ibm.sysmgmt.utils.PropertyHintList;
import com.ibm.usmi.kernel.services.ManageableElement;
import com.ibm.usmi.services.accesspoint.IServiceAccessPoint;
import com.ibm.usmi.services.accesspoint.ServiceAccessPointStatus;
import com.ibm.usmi.services.discovery.IExtendedDiscoveryStatusListener;
import com.ibm.usmi.services.manageablecomponent.IManageableComponent;
import com.ibm.usmi.services.manageablecomponent.IManageableComponentFactory;
import com.ibm.usmi.services.manageableendpoint.IManageableEndpoint;
import com.ibm.usmi.services.relationship.IRelationship;
import com.syrerio.twg.engine.TWGManagedObject;
import com.syrerio.twg.engine.TWGNativeManagedObjectMorph;
import com.syrerio.twg.engine.TWGPersistentObjectSaveException;
import com.syrerio.twg.libs.DataValue;
import com.syrerio.twg.libs.TWGBoolean;
import com.syrerio.twg.libs.TWGByte;
import com.syrerio.twg.libs.TWGByteArray;
import com.syrerio.twg.libs.TWGDate;
import com.syrerio.twg.libs.TWGInteger;
import com.syrerio.twg.libs.TWGIntegerArray;
import com.syrerio.twg.libs.TWGLong;
import com.syrerio.twg.libs.TWGString;
import com.syrerio.twg.libs.TWGStringArray;

public class SystemsManageableEndpoint extends TWGManagedObject implements IManageableEndpoint {

    private static final Logger logger = Logger.getLogger("com.ibm.usmi.systems");

    private static final String ACCESS_POINT_REGISTRY = "com.ibm.usmi.services.accesspoint.serviceAccessPoint";

    private static final ResourceCachingListener changes = new ResourceCachingListener() {
        public void resourcesChanged(ResourceInstance[] oldResources, ResourceInstance[] newResources) {
            for (ResourceInstance resource : newResources) {
                for (TWGManagedObject object : getAllManagedObjects()) {
                    if (object instanceof SystemsManageableEndpoint && resource.getResourceId().equals(object.getGUID())) {
                        for (Property property : resource.getProperties()) {
                            object.getResourceInstance().setProperty(property);
                        }
                    }
                }
            }
        }

        public void resourcesAdded(ResourceInstance[] resources) {
        }

        public void resourcesRemoved(ResourceInstance[] resources) {
        }

        public void relationshipsAdded(RelationshipInstance[] relationships) {
        }

        public void relationshipsChanged(RelationshipInstance[] oldRelationships, RelationshipInstance[] newRelationships) {
        }

        public void relationshipsRemoved(RelationshipInstance[] relationships) {
        }
    };

    protected InetAddress inetAddress;
    protected int osType;

    private volatile boolean accessRequestSupported;
    private volatile boolean shutdownSupported;
    private volatile boolean powerdownSupported;
    private volatile boolean restartSupported;
    private volatile boolean consoleDeletable;
    private volatile boolean consoleRenamable;
    private volatile int agentTimezoneOffset;
    private volatile int state;
    private final List<Integer> objectTypes = new ArrayList<Integer>();

    /** An endpoint of a new OperatingSystem resource, put in the store when first saved. */
    public SystemsManageableEndpoint() {
        this(null);
    }

    public SystemsManageableEndpoint(ResourceInstance resource) {
        super(resource != null ? resource : new ResourceInstance(null, UUID.randomUUID().toString(), "OperatingSystem"), resource != null);
    }

    public static void registerResourceCachingListeners(ResourceCachingService store) {
        try {
            store.registerListener(changes, new ResourceListCriteria("OperatingSystem"), 1);
        } catch (ResourceCachingException e) {
            logger.log(Level.WARNING, "Cannot register the endpoints' listener", e);
        }
    }

    @Override
    public String getElementType() {
        return IManageableEndpoint.class.getName();
    }

    public ResourceCachingService getRCSService() {
        return BaseResourceCachingService.getInstance();
    }

    @Override
    public void save() throws TWGPersistentObjectSaveException {
        String id = getGUID();
        TWGNativeManagedObjectMorph morph = TWGNativeManagedObjectMorph.getInstance();
        ReentrantLock lock = morph.getMEPLock(id);
        lock.lock();
        try {
            ResourceInstance resource = new ResourceInstance(getName(), id, getResourceType());
            for (Property property : getResourceInstance().getProperties()) {
                resource.setProperty(property);
            }
            if (isValid()) {
                getRCSService().changeResource(resource);
            } else {
                if (inetAddress != null && resource.getProperty("IPv4Address") == null) {
                    resource.setProperty(new Property("IPv4Address", new String[] {inetAddress.getHostAddress()}, 20));
                }
                ResourceCollection collection = new ResourceCollection();
                collection.addResourceInstance(getResourceType(), resource);
                getRCSService().updateResourceCollection(collection);
                ResourceInstance stored = getRCSService().getResource(resource);
                makeKnown(stored, (Long) stored.getProperty("OID").getValueObject());
            }
        } catch (ResourceCachingException | ResourceCollectionException e) {
            logger.log(Level.SEVERE, "Cannot save " + this, e);
            throw new TWGPersistentObjectSaveException();
        } finally {
            lock.unlock();
            morph.returnMEPLock(id);
        }
        super.save();
    }

    @Override
    public void setProperty(Property property) {
        super.setProperty(property);
        if (isValid()) {
            ResourceInstance change = new ResourceInstance(getName(), getGUID(), getResourceType());
            change.setProperty(property);
            try {
                getRCSService().changeResource(change);
            } catch (ResourceCachingException e) {
                logger.log(Level.WARNING, "Cannot write " + property.getName() + " of " + this + " to the store", e);
            }
        }
    }

    /** The property this endpoint holds. */
    protected Property getPropertyInternal(String name) {
        return getResourceInstance().getProperty(name);
    }

    /** The address set, else the one of the resource's PrimaryHostname (null if none resolves). */
    public InetAddress getInetAddress() {
        Property host = getPropertyInternal("PrimaryHostname");
        if (inetAddress == null && host != null && host.getValueObject() != null) {
            try {
                inetAddress = InetAddress.getByName(host.getValue());
            } catch (UnknownHostException e) {
                logger.log(Level.FINE, "Cannot resolve " + host.getValue(), e);
            }
        }
        return inetAddress;
    }

    public void setUid(String uid) {
        try {
            setProperty(new Property("UniqueID", uid, 1));
        } catch (ResourceCollectionException e) {
            logger.log(Level.WARNING, "Cannot set the unique ID of " + this, e);
        }
    }

    public List<ResourceInstance> getServiceAccessPoints() {
        List<ResourceInstance> found = new ArrayList<ResourceInstance>();
        if (isValid()) {
            try {
                for (ResourceInstance sap : getRCSService().getRelatedResources(getResourceReference(), "accessedVia",
                    "RemoteServiceAccessPoint")) {
                    found.add(sap);
                }
            } catch (ResourceCachingException e) {
                logger.log(Level.WARNING, "Cannot read the access points of " + this, e);
            }
        }
        return found;
    }

    /** The access points whose AccessType is the type, whatever its case. */
    public List<ResourceInstance> getServiceAccessPoints(String accessType) {
        return accessPoints("AccessType", accessType);
    }

    /** The access points whose AccessClass is the class. */
    public List<ResourceInstance> getServiceAccessPointsForType(String accessClass) {
        return accessPoints("AccessClass", accessClass);
    }

    private List<ResourceInstance> accessPoints(String property, String value) {
        List<ResourceInstance> found = new ArrayList<ResourceInstance>();
        for (ResourceInstance sap : getServiceAccessPoints()) {
            Property held = sap.getProperty(property);
            if (held != null && value.equalsIgnoreCase(held.getValue())) {
                found.add(sap);
            }
        }
        return found;
    }

    /** The access points of any weight. */
    public Collection<ResourceInstance> getServiceAccessPointsForUse(int weightType) {
        return getServiceAccessPoints();
    }

    /** Whether an access point of the type is Unlocked. */
    public boolean isSAPUnlocked(String accessType) {
        for (ResourceInstance sap : getServiceAccessPoints(accessType)) {
            if (unlocked(sap)) {
                return true;
            }
        }
        return false;
    }

    public boolean isAccessDenied() {
        List<ResourceInstance> saps = getServiceAccessPoints();
        for (ResourceInstance sap : saps) {
            if (unlocked(sap)) {
                return false;
            }
        }
        return !saps.isEmpty();
    }

    private static boolean unlocked(ResourceInstance sap) {
        Property state = sap.getProperty("AccessState");
        return state != null && "Unlocked".equalsIgnoreCase(state.getValue());
    }

    private String[] addresses() {
        Property property = getPropertyInternal("IPv4Address");
        return property == null || property.getValueObject() == null ? new String[0] : ((String[]) property.getValueObject()).clone();
    }

    public String getManagementIPAddress() {
        String[] addresses = addresses();
        return addresses.length == 0 ? null : addresses[0];
    }

    public void changedIPAddress(String oldAddress, String newAddress) {
        String[] addresses = addresses();
        for (int i = 0; i < addresses.length; i++) {
            if (addresses[i].equals(oldAddress)) {
                addresses[i] = newAddress;
            }
        }
        set("IPv4Address", addresses);
    }

    public void updateAfterQuery(List<PropertyHintList> results, List<ServiceAccessPointStatus> statuses, int overallStatus) {
        for (PropertyHintList result : results) {
            for (String id : result.getAttributeIdSet()) {
                set(id, result.getAttributeValue(id));
            }
        }
    }

    private void set(String name, Object value) {
        try {
            setProperty(new Property(name, value, 11));
        } catch (ResourceCollectionException e) {
            logger.log(Level.WARNING, "Cannot set " + name + " of " + this, e);
        }
    }

    /** The capabilities of the endpoint's management software; the store holds none here. */
    public ResourceInstance[] getMgmtSoftwareCapabilities() {
        return new ResourceInstance[0];
    }

    /** Each access point asks for access; the listener is told 0 if one grants it, else the last answer (2 with none). */
    public void requestAccess(String userId, String password, String requestId, IActionListener listener) {
        listener.actionResultNotification(requestId,
            eachAccessPoint((accessPoint, accessInfo) -> accessPoint.requestAccess(accessInfo, userId, password, new PropertyHintList())));
    }

    /** Each access point revokes the access; the listener is told 0 if one did, else the last answer (2 with none). */
    public void revokeAccess(String requestId, IActionListener listener) {
        listener.actionResultNotification(requestId, eachAccessPoint((accessPoint, accessInfo) -> accessPoint.revokeAccess(accessInfo)));
    }

    /** The action's answers for each access point: 0 if one of them is 0, else the last (2 with none). */
    private int eachAccessPoint(ToIntBiFunction<IServiceAccessPoint, String> action) {
        int result = 2;
        for (Map.Entry<String, IServiceAccessPoint> accessPoint : registeredAccessPoints().entrySet()) {
            int answer = action.applyAsInt(accessPoint.getValue(), accessPoint.getKey());
            result = result == 0 ? 0 : answer;
        }
        return result;
    }

    /** Each access point queries at the level; the listener is told the first online (5) status, else the last (3 with none). */
    public void query(int level, String requestId, IExtendedDiscoveryStatusListener listener) {
        ResourceCollectionStatus status = new ResourceCollectionStatus();
        status.setOverallStatus(3);
        for (Map.Entry<String, IServiceAccessPoint> accessPoint : registeredAccessPoints().entrySet()) {
            ResourceCollectionStatus answer = accessPoint.getValue().query(accessPoint.getKey(), level, new PropertyHintList());
            status = status.getOverallStatus() == 5 ? status : answer;
        }
        listener.discoveryComplete(requestId, status);
    }

    /** The AccessInfo of each access point, with the access point registered for its AccessType. */
    private Map<String, IServiceAccessPoint> registeredAccessPoints() {
        Map<String, IServiceAccessPoint> found = new LinkedHashMap<String, IServiceAccessPoint>();
        Collection<IServiceAccessPoint> registered = getServiceAccessPointRegistryListener().getAllAccessPoints();
        for (ResourceInstance sap : getServiceAccessPoints()) {
            Property type = sap.getProperty("AccessType");
            Property info = sap.getProperty("AccessInfo");
            for (IServiceAccessPoint accessPoint : registered) {
                if (type != null && info != null && type.getValue().equalsIgnoreCase(accessPoint.getProtocol())) {
                    found.put(info.getValue(), accessPoint);
                }
            }
        }
        return found;
    }

    /** The component members of the endpoint are those of the kernel's view of its resource. */
    private ManageableElement component() {
        return new ManageableElement(getResourceInstance());
    }

    public String getManageableComponentType() {
        return component().getManageableComponentType();
    }

    public List<IRelationship> getAllRelationships() {
        return component().getAllRelationships();
    }

    public List<IRelationship> getRelationships(List<String> relationshipTypes) {
        return component().getRelationships(relationshipTypes);
    }

    public List<IManageableComponent> getRelatedComponents(List<String> relationshipTypes, List<String> componentTypes) {
        return component().getRelatedComponents(relationshipTypes, componentTypes);
    }

    public IManageableComponentFactory getFactory() {
        return component().getFactory();
    }

    /** The access points contributed to the registry's point. */
    public AccessPointRegistry getServiceAccessPointRegistryListener() {
        return new AccessPointRegistry();
    }

    /** The service access points contributed to the extension registry. */
    public static class AccessPointRegistry {

        public Collection<IServiceAccessPoint> getAllAccessPoints() {
            List<IServiceAccessPoint> accessPoints = new ArrayList<IServiceAccessPoint>();
            for (IConfigurationElement element : Platform.getExtensionRegistry().getConfigurationElementsFor(ACCESS_POINT_REGISTRY)) {
                try {
                    accessPoints.add((IServiceAccessPoint) element.createExecutableExtension("class"));
                } catch (CoreException e) {
                    logger.log(Level.WARNING, "Cannot make the access point " + element.getAttribute("class"), e);
                }
            }
            return accessPoints;
        }
    }

    /** The property's value as the engine's attribute value (null for a type it has none of). */
    protected DataValue propToDataValue(Property property) {
        Object value = property.getValueObject();
        if (value instanceof String) {
            return new TWGString((String) value);
        } else if (value instanceof String[]) {
            return new TWGStringArray((String[]) value);
        } else if (value instanceof Long) {
            return new TWGLong((Long) value);
        } else if (value instanceof Integer) {
            return new TWGInteger((Integer) value);
        } else if (value instanceof int[]) {
            return new TWGIntegerArray((int[]) value);
        } else if (value instanceof Boolean) {
            return new TWGBoolean((Boolean) value);
        } else if (value instanceof Byte) {
            return new TWGByte((Byte) value);
        } else if (value instanceof byte[]) {
            return new TWGByteArray((byte[]) value);
        } else if (value instanceof Date) {
            return new TWGDate((Date) value);
        }
        return null;
    }

    /** Whether the endpoint's resource is a virtual system (its Virtual property is true). */
    public boolean isVirtual() {
        Property virtual = getPropertyInternal("Virtual");
        return virtual != null && "true".equalsIgnoreCase(virtual.getValue());
    }

    /** The server would tell those who follow the endpoint's addresses; it is only logged here. */
    protected void ipAddressChangeNotify(TWGManagedObject endpoint, String[] oldAddresses, String[] newAddresses) {
        logger.log(Level.FINE, endpoint + " changed its addresses from " + String.join(",", oldAddresses) + " to "
            + String.join(",", newAddresses));
    }

    /** Deletes the endpoint and its resource from the store. */
    public void delete(boolean revokeFirst) {
        ResourceInstance gone = new ResourceInstance(getName(), getGUID(), getResourceType());
        gone.setExistence(false);
        ResourceCollection collection = new ResourceCollection();
        collection.addResourceInstance(getResourceType(), gone);
        try {
            getRCSService().updateResourceCollection(collection);
        } catch (ResourceCachingException e) {
            logger.log(Level.WARNING, "Cannot delete " + this + " from the store", e);
        }
        Delete();
    }

    public void setAccessRequestSupported(boolean supported) {
        accessRequestSupported = supported;
    }

    public void setShutdownSupported(boolean supported) {
        shutdownSupported = supported;
    }

    public void setPowerdownSupported(boolean supported) {
        powerdownSupported = supported;
    }

    public void setRestartSupported(boolean supported) {
        restartSupported = supported;
    }

    public void setConsoleDeletable(boolean deletable) {
        consoleDeletable = deletable;
    }

    public void setConsoleRenamable(boolean renamable) {
        consoleRenamable = renamable;
    }

    public void setAgentTimezoneOffset(int offset) {
        agentTimezoneOffset = offset;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }

    public synchronized void addObjectType(int objectType) {
        objectTypes.add(objectType);
    }

    @Override
    public String toString() {
        return super.toString() + " (state " + state + ", OS type " + osType + ", at " + inetAddress + ", object types "
            + objectTypes + ", time zone offset " + agentTimezoneOffset + ", access request " + accessRequestSupported
            + ", shutdown " + shutdownSupported + ", powerdown " + powerdownSupported + ", restart " + restartSupported
            + ", deletable " + consoleDeletable + ", renamable " + consoleRenamable + ")";
    }
}
