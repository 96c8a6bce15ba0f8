/*
 * Stand-in for the engine's managed object factory: one is made for a managed object class (which
 * must exist) and is found by that class's name; it keeps its settings (name resource, discovery,
 * ping type, add-object title, create filter, the factories it morphs with). Processing all
 * immediate discoveries runs the network manager's IPC discovery pass, then starts a discovery
 * pass on each factory that supports discovery (the last made of each factory class; several may
 * serve one managed object class).
 */
package com.syrerio.twg.engine;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import com.syrerio.twg.log.TWGRas;
import com.syrerio.twg.netipc.TWGNetMgrServiceNode;

public class TWGManagedObjectFactory extends TWGPersistentObject {

    private static final Map<String, TWGManagedObjectFactory> factories = new ConcurrentHashMap<String, TWGManagedObjectFactory>();
    private static final Map<Class<?>, TWGManagedObjectFactory> byFactoryClass = new ConcurrentHashMap<Class<?>, TWGManagedObjectFactory>();

    private final String managedObjectClassName;
    private final List<TWGManagedObjectFactory> morphFactories = new CopyOnWriteArrayList<TWGManagedObjectFactory>();
    private volatile boolean discoverySupported;
    private volatile boolean createFilterEnabled;
    private volatile int pingType;
    private volatile String addObjectTitleKey;
    private volatile String addObjectBundle;
    private volatile String nameKey;
    private volatile String nameBundle;

    public TWGManagedObjectFactory(String managedObjectClassName) throws ClassNotFoundException {
        Class.forName(managedObjectClassName);
        this.managedObjectClassName = managedObjectClassName;
        factories.put(managedObjectClassName, this);
        byFactoryClass.put(getClass(), this);
    }

    public static TWGManagedObjectFactory GetFactoryForManagedObject(String managedObjectClassName) {
        return factories.get(managedObjectClassName);
    }

    public static void ProcessAllImmedDiscovery() {
        TWGNetMgrServiceNode.ProcessDiscovery();
        for (TWGManagedObjectFactory factory : byFactoryClass.values()) {
            if (factory.discoverySupported) {
                try {
                    factory.StartDiscoveryPass();
                } catch (ManagedObjectFactoryDiscoverException e) {
                    TWGRas.error(4L, "Discovery pass of " + factory + " failed", e);
                }
            }
        }
    }

    /** Starts a discovery pass; a factory that discovers nothing of its own does nothing. */
    public void StartDiscoveryPass() throws ManagedObjectFactoryDiscoverException {
    }

    /** Whether the object is of this factory's kind: 2 if it is, 3 if not. */
    public byte instanceOf(TWGMofInstanceOf mofInstanceOf, TWGManagedObject mo) {
        return mo.getClass().getName().equals(managedObjectClassName) ? (byte) 2 : (byte) 3;
    }

    /** The address record of the object that the engine sends to consoles; none by default. */
    protected byte[] getOurAddressEntryRecord(TWGManagedObject managedObject) {
        return null;
    }

    public void addMorphMOF(TWGManagedObjectFactory factory) {
        morphFactories.add(factory);
    }

    public void SetDiscoverySupported(boolean discoverySupported) {
        this.discoverySupported = discoverySupported;
    }

    public void setCreateFilterEnabled(boolean createFilterEnabled) {
        this.createFilterEnabled = createFilterEnabled;
    }

    public void setPingType(int pingType) {
        this.pingType = pingType;
    }

    public void setAddObjectClassname(String titleKey, String bundle) {
        this.addObjectTitleKey = titleKey;
        this.addObjectBundle = bundle;
    }

    public void setName(String nameKey, String nameBundle) {
        this.nameKey = nameKey;
        this.nameBundle = nameBundle;
    }

    @Override
    public String toString() {
        return getClass().getName() + " for " + managedObjectClassName + " (" + nameKey + " in " + nameBundle
            + ", discovery " + discoverySupported + ", ping type " + pingType + ", create filter " + createFilterEnabled
            + ", add object " + addObjectTitleKey + " in " + addObjectBundle + ", morphs with " + morphFactories.size() + ")";
    }
}
