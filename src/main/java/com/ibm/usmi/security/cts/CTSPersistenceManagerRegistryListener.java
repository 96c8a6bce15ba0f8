package com.ibm.usmi.security.cts;

import com.ibm.usmi.server.security.cts.services.IPersistenceManager;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionDelta;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IRegistryChangeEvent;
import org.eclipse.core.runtime.IRegistryChangeListener;
import org.eclipse.core.runtime.Platform;

/**
 * Singleton that maps each extension's unique identifier to the IPersistenceManager built from it,
 * for extensions of the CTS.ctspersistence point. The map is filled when the instance is built and
 * then kept current from registry change events.
 */
public class CTSPersistenceManagerRegistryListener implements IRegistryChangeListener 
{
    private static CTSPersistenceManagerRegistryListener persistenceListener = null;

    public final static String CLASSNAME = CTSPersistenceManagerRegistryListener.class.getName();
    private final static String PACKAGE_NAME = CTSPersistenceManagerRegistryListener.class.getPackage().getName(); 
    static Logger logger = Logger.getLogger(PACKAGE_NAME);
    
    // This Map holds the pluggable persistence managers and ID's
    private Map<String, IPersistenceManager>
            persistenceMap = Collections.synchronizedMap(
                    new HashMap<String, IPersistenceManager>());
    
    public static final int ADDED = 0;
    public static final int REMOVED = 1;

    public static final String EXT_ID = "ctspersistence";
    public static final String EXT_NAMESPACE = "CTS";

    /**
     * The constructor.
     */
    private CTSPersistenceManagerRegistryListener() {
        if (logger.isLoggable(Level.FINEST)) {
            logger.log(Level.FINEST, "Constructor called for " 
                    + "CTSPersistenceManagerRegistryListener");
        }
        // initialize uses the registry and registers this object as a listener, so building the
        // instance needs a running extension registry.
        initialize();
    }

    
    /**
     * Initializing the ExtensionRegisterListerners when CTS starts
     */
    
    private void initialize()
    {
        if (logger.isLoggable(Level.FINER)) {
            logger.log(Level.FINER, "The extension id is " + getExtensionID());
            logger.log(Level.FINER, "The extension ns is " + getExtensionNamespace());
        }
         //Read credential store Extensions.
        IExtensionRegistry reg = Platform.getExtensionRegistry();

        StringBuffer extName = new StringBuffer(50);
        extName.append(getExtensionNamespace());
        extName.append('.');
        extName.append(getExtensionID());
        String eName = extName.toString();
        // Example: namespace "CTS" and id "ctspersistence" give the point name
        // "CTS.ctspersistence".
        IExtensionPoint extPoint = reg.getExtensionPoint(eName);
        if (extPoint == null) {
            logger.log(Level.WARNING, "The extension point was not found " + extName );
        } else {
            IExtension ext[] = extPoint.getExtensions();
            if (logger.isLoggable(Level.FINER)) {
                logger.log(Level.FINER,
                "Number of CTSPersistenceManager store extensions for '" 
                + extName + "' is " + ext.length);
            }             
            if (logger.isLoggable(Level.FINE)) {
                this.dumpRegistryInfo();
            }
            String extID = null;
            for (int i = 0; i < ext.length; i++) {
                //The name associated by user for the provider.
                extID = ext[i].getUniqueIdentifier();
                IConfigurationElement[] ice = ext[i].getConfigurationElements();
                registerCTSPersistenceManager(extID, ice);
            } //for each extension
        }
        
        // The listener is registered even when the point is missing, so extensions added later are
        // still picked up. This call takes the point's namespace as its filter, and
        // registryChanged filters again by the full point name.
        Platform.getExtensionRegistry().addRegistryChangeListener(
                this,getExtensionNamespace());
    }
    
    
    /**
     * Get an instance of the CTSPersistenceManagerRegistryListener.
     * 
     * @return CTSPersistenceManagerRegistryListener, an instance of the
     * CTSPersistenceManagerRegistryListener.
     */
    public static CTSPersistenceManagerRegistryListener getInstance() 
    {
        // Locking on the class makes sure only one instance, and one initial scan of the registry,
        // is ever made even when several threads call this at once.
        synchronized(CTSPersistenceManagerRegistryListener.class) {
            if (persistenceListener  == null) {
                persistenceListener = new CTSPersistenceManagerRegistryListener();
            }
        }
        // The read happens after the lock is released, but the field is only ever written inside
        // that lock and is never set back to null.
        return persistenceListener;
    }

   
    /**
     * Return the extension point.
     * 
     * @return extID, extension ID
     */
    private String getExtensionID() 
    {
        return EXT_ID;
    }
    
    /**
     * Return the extension point namespace.
     * 
     * @return extNS, extension namespace
     */
    private String getExtensionNamespace() 
    {
        return EXT_NAMESPACE;
    }
    
   
    /**
     * For debug only.
     */
    public void dumpRegistryInfo() 
    {
        final String methodName = "dumpRegistryInfo";
        if (logger.isLoggable(Level.FINER)) {
            logger.entering(CLASSNAME, methodName);
        }
        IExtensionRegistry reg = Platform.getExtensionRegistry();
        IExtensionPoint[] extpts = reg.getExtensionPoints();
        for (int j = 0; j < extpts.length; j++) {
            logger.fine("extpts include:  " + extpts[j].toString());
            IExtension exts[] = extpts[j].getExtensions();
            for (int e = 0; e < exts.length; e++) {
                logger.fine("   extensions include:  " + exts[e].toString());
            }
            IConfigurationElement ce[] = extpts[j].getConfigurationElements();
            for (int q = 0; q < ce.length; q++) {
                logger.fine("    configuration elements include:  " + ce[q].toString());
            }
        }
        if (logger.isLoggable(Level.FINER)) {
            logger.exiting(CLASSNAME, methodName);
        }

    }

    /* (non-Javadoc)
     * @see org.eclipse.core.runtime.IRegistryChangeListener#registryChanged(org.eclipse.core.runtime.IRegistryChangeEvent)
     */
    public void registryChanged(IRegistryChangeEvent event) 
    {        
        //This listener will listen to changes in the extensions within this namespace and extension point
        String extName =  getExtensionNamespace() + '.' + getExtensionID();  
        IExtensionDelta deltas[] = event.getExtensionDeltas(getExtensionNamespace(), getExtensionID());
        this.dumpRegistryChangeEvent(event);

        for (int i = 0; i < deltas.length; i++) {
            if (logger.isLoggable(Level.FINE)) {
                logger.logp(Level.FINE, CLASSNAME, "registryChanged",
                    "registryChanged: deltas[i].getExtensionPoint() = " + deltas[i].getExtensionPoint()
                    + " extpt = " + extName);                                             
            }

            // Only deltas whose point identifier equals the full name are handled, so changes to
            // other points are ignored.
            if (deltas[i].getExtensionPoint().getUniqueIdentifier().equals(extName)) {
                IConfigurationElement[] ext =
                    deltas[i].getExtension().getConfigurationElements();
                // If there was a change and the extension was added..
                if (deltas[i].getKind() == IExtensionDelta.ADDED) 
                    registerCTSPersistenceManager(deltas[i].getExtension().getUniqueIdentifier(), ext);
                else 
                    deregisterCredential(deltas[i].getExtension().getUniqueIdentifier(), ext);
            }
        }
    }
    
    
    /**
     * dumpRegistryChangeEvent gives debugging information about
     * an Eclipse extension point registry change.
     * 
     */
                                                                                                                                                                                                              
    public void dumpRegistryChangeEvent(IRegistryChangeEvent event) 
    {
       IExtensionDelta[] testdeltas = event.getExtensionDeltas( getExtensionNamespace(), getExtensionID());
       if (logger.isLoggable(Level.FINEST)) 
       {
           logger.logp(Level.FINEST, CLASSNAME, "dumpRegistryChangeEvent",
                    "testdeltas.length = " + testdeltas.length  );
       }                                                                                                                                                                             
       // use this method to get the "difference" in the event   
       IExtensionDelta[] changes = event.getExtensionDeltas();
                                                                                                                                                                                                              
       for (int j=0; j<changes.length; j++)
       {
           // get the extension that changed
           IExtension extension = changes[j].getExtension();
           // get the name of the individual extension point that changed
           if (logger.isLoggable(Level.FINE)) {
                logger.logp(
                    Level.FINE, CLASSNAME, "dumpRegistryChangeEvent",
                    "extension point string = " + changes[j].getExtensionPoint().toString());
                logger.logp(
                    Level.FINE, CLASSNAME, "dumpRegistryChangeEvent",
                    "an extension that changed is " + extension.getLabel());
            }                          
           // get the element that changed
           IConfigurationElement[] elements = extension.getConfigurationElements();
                                                                                                                                                                                                              
           // dump each element
           for (int k=0; k<elements.length; k++)
           {
                if (logger.isLoggable(Level.FINE)) {
                    logger.logp(
                        Level.FINE, CLASSNAME, "dumpRegistryChangeEvent",
                        "     element that changed is " + elements[k].getName());
                    logger.logp(
                        Level.FINE, CLASSNAME, "dumpRegistryChangeEvent",
                         "     element declaring extension is " + elements[k].getDeclaringExtension());
                }
           }
                                                                                                                                                                                                              
        }
       if (logger.isLoggable(Level.FINE)) {
           logger.logp(
                Level.FINE, CLASSNAME, "dumpRegistryChangeEvent",
                "number of changes = " + testdeltas.length);
           logger.logp(
                Level.FINE, CLASSNAME, "dumpRegistryChangeEvent",
                "ctsnamespace = " + getExtensionNamespace() + " extpt = " + getExtensionID());
       }
   }
    
    
    
    /** 
     * Creates the persistence manager of each configuration element and
     * stores it under the extension ID.
     * 
     * @param extID, the uniqueID of the extension that is registering itself
     * @param ice, the configuration elements of the extension
     */
    private void registerCTSPersistenceManager(String extID, IConfigurationElement[] ice) {
        // One manager is created for each configuration element, but all of them go under the same
        // extID, so when an extension has several elements only the last one that loads is kept.
        for (int j = 0; j < ice.length; j++) { // need to do this per name
                if (logger.isLoggable(Level.FINER)) {
                    logger.log(Level.FINER, "Name of extension " + extID);
                }
            try {
                // The element's "class" attribute names the class to load. An instance of the
                // wrong type throws ClassCastException here, which is not caught and stops the
                // loop for the rest of this extension.
                IPersistenceManager ctspersistenceStore = (IPersistenceManager)ice[j].createExecutableExtension("class");
                persistenceMap.put(extID, ctspersistenceStore);
                if (logger.isLoggable(Level.FINEST)) {
                    // The check tests FINEST but logs at FINER, so the message appears only when
                    // FINEST is enabled.
                    logger.log(Level.FINER, 
                        "Successfully registered credential store with: " + extID);
                }
            } catch (CoreException ce) {
                if (logger.isLoggable(Level.FINER)) {
                    logger.log(Level.FINER, "Error registering id");
                }
                StringBuffer sb = new StringBuffer(50);
                sb.append("Bundle ");
                sb.append(ice[j].getName());
                sb.append(" experienced an exception while creating an executable extension: ");
                sb.append(ce.toString());

                String err = sb.toString();
                logger.log(Level.SEVERE, err);
            }
        }
    }

    /**
     * Remove the credential store when the extension is removed.
     * 
     * @param ext, the configuration elements of the extension that is removing itself.
     * @param extID, the uniqueID that is removing itself
     */
    private void deregisterCredential(String extID, IConfigurationElement[] ext) {
        for (int j = 0; j < ext.length; j++) {
            // The manager is removed only when an element's name matches the extension id
            // "ctspersistence". For an extension with no such element, the entry stays in the map
            // after the extension is gone.
            if (ext[j].getName().equals(getExtensionID())) {
                if (logger.isLoggable(Level.FINER)) {
                    logger.log(Level.FINER, 
                        "Successfully de-registered credential store: " + extID);
                }
                persistenceMap.remove(extID);
            }
        }
    }
    
    
    /**
     * Get a Collection of all CTSPersistence stores.
     * 
     * @return Collection, the collection of IPersistenceManagers.
     */
    public Collection<IPersistenceManager> getAllPersistenceStoresCredentials() {
        // This is a live view of the synchronized map; code that iterates over it must hold the
        // map's lock, or a registry change during the iteration can throw
        // ConcurrentModificationException.
        return persistenceMap.values();
    }
    
    /**
     * Get a IPersistenceManager with the designated extentionID.
     * 
     * @return IPersistenceManager, the IPersistenceManagers that matches the extension
     */
    public IPersistenceManager getPersistenceStoreByID(String extensionID) {
        // Returns null when no extension is registered under that id.
        return persistenceMap.get(extensionID);
    }
}
