/*
 * Keeps a process-wide table of identity persistence managers that plugins contribute to the
 * Eclipse extension point "CTS.identity", keyed by each extension's unique identifier. getInstance
 * lazily builds the single listener, whose constructor loads every extension already present and
 * then subscribes to registry changes in the "CTS" namespace. After that, registryChanged adds or
 * removes entries as extensions come and go. The lookup methods read the same synchronized map by
 * identifier or by type, or return all managers, so they reflect whatever has been registered up
 * to that moment.
 */
package com.ibm.usmi.security.cts;

import com.ibm.usmi.server.security.cts.services.IIdentityPersistenceManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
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

public class IIdentityPersistenceManagerRegistryListener implements IRegistryChangeListener {
    /**
     * The one shared instance. It stays null until the first getInstance call, and reads and
     * writes of it happen under the class lock in getInstance.
     */
    private static IIdentityPersistenceManagerRegistryListener persistenceListener = null;

    public static final String CLASS_NAME = IIdentityPersistenceManagerRegistryListener.class.getName();

    private static final String PACKAGE_NAME = IIdentityPersistenceManagerRegistryListener.class.getPackage().getName();

    static Logger logger = Logger.getLogger(PACKAGE_NAME);

    /**
     * Holds one manager per extension unique identifier. The synchronized wrapper makes each
     * single put, get or remove atomic, so the registry thread and callers can use it at the same
     * time.
     */
    private Map<String, IIdentityPersistenceManager> IdentityPersistenceMap = Collections.synchronizedMap(new HashMap<String, IIdentityPersistenceManager>());

    public static final int ADDED = 0;
    public static final int REMOVED = 1;
    /**
     * Joined with EXT_NAMESPACE as namespace + '.' + id, these give the point name "CTS.identity".
     * The namespace alone is used to scope the change listener.
     */
    public static final String EXT_ID = "identity";
    public static final String EXT_NAMESPACE = "CTS";

    private IIdentityPersistenceManagerRegistryListener()
    {
        if (logger.isLoggable(Level.FINEST))
        {
             logger.log(Level.FINEST, "Constructor called for CTSPersistenceManagerRegistryListener");
        }
        // Runs the initial load and the listener subscription. Because the constructor is only
        // reached inside getInstance's lock, this happens once per instance.
        initialize();
    }

    /**
     * Obtains the handle to the registry manager and extension point.
     */
    private void initialize() {
        String methodName = "initialize()";
        if( logger.isLoggable(Level.FINER) )
        {
            logger.entering(CLASS_NAME , methodName);
        }
        if( logger.isLoggable(Level.FINER) )
        {
            logger.log(Level.FINER, "The extension id is " + getExtensionID());
            logger.log (Level.FINER, "The extension ns is " + getExtensionNamespace());
        }

        IExtensionRegistry reg = Platform.getExtensionRegistry();

        // Get a handle for the extension point
        StringBuffer eName = new StringBuffer(50);
        eName.append(getExtensionNamespace());
        eName.append('.');
        eName.append(getExtensionID());
        String extName = eName.toString();
        // For example "CTS" + '.' + "identity" gives "CTS.identity". The registry returns null
        // when no installed plugin declares that point.
        IExtensionPoint extPoint = reg.getExtensionPoint(extName);

        // A missing point is only logged and nothing is loaded. The listener is still registered
        // below, so extensions that appear later are handled by registryChanged.
        if( extPoint == null )  {
            logger.log(Level.WARNING, "The extension point was not found " +extName);
        } else {
            IExtension[] ext = extPoint.getExtensions();

            if( logger.isLoggable(Level.FINER) )
            {
                 logger.log(Level.FINER, "Number of CTSPersistenceManager store extensions for '" + extName + "' is " + ext.length);
            }
             // Logs every extension point in the registry at INFO, not just this one, so the
             // output grows with the size of the whole registry.
             dumpRegistryInfo();

            String  extID = null;
            for (int i = 0; i < ext.length; i++)
            {
                extID = ext[i].getUniqueIdentifier();
                IConfigurationElement[] ice = ext[i].getConfigurationElements();
                // All configuration elements of one extension are registered under that
                // extension's identifier.
                registerCTSPersistenceManager(extID, ice);
            }
        }

        // Subscribing after the initial scan limits the events this listener receives to the "CTS"
        // namespace. registryChanged then narrows them further to this point.
        Platform.getExtensionRegistry().addRegistryChangeListener(this, getExtensionNamespace());
        if( logger.isLoggable(Level.FINER) )
        {
            logger.exiting(CLASS_NAME , methodName);
        }
    }

    /**
     * Obtains the single instance of this listener, creating it on first use.
     */
    public static IIdentityPersistenceManagerRegistryListener getInstance()
    {
        if( logger.isLoggable(Level.FINER) )
        {
            String methodName = "getInstance()";
            logger.entering(CLASS_NAME , methodName);
        }
        // The null check sits inside the class lock, so two threads making the first call at the
        // same time still create only one instance.
        synchronized(IIdentityPersistenceManagerRegistryListener.class) {
          if (persistenceListener == null){
            persistenceListener = new IIdentityPersistenceManagerRegistryListener();
          }
        }
        return persistenceListener;
    }

    private String getExtensionID()
    {
        if( logger.isLoggable(Level.FINER) )
        {
            String methodName = "getExtensionID()";
            logger.entering(CLASS_NAME , methodName);
        }
        return EXT_ID;
    }

    private String getExtensionNamespace()
    {
        if( logger.isLoggable(Level.FINER) )
        {
            String methodName = "getExtensionNamespace()";
            logger.entering(CLASS_NAME , methodName);
        }
        return EXT_NAMESPACE;
    }

    public void dumpRegistryInfo() {

        String methodName = "dumpRegistryInfo()";
        if (logger.isLoggable(Level.FINER))
        {
          logger.entering( CLASS_NAME, methodName );
        }

        IExtensionRegistry reg = Platform.getExtensionRegistry();

        // dump the registry: every extension point together with its
        // extensions and configuration elements.

        IExtensionPoint[]  extpts = reg.getExtensionPoints();

        // For each point, logs the point itself, then each of its extensions, then each of its
        // configuration elements.
        for( int j=0; j<extpts.length; j++) {
            if (logger.isLoggable(Level.INFO))
            {
                logger.logp( Level.INFO, CLASS_NAME, "dumpRegistryInfo",
                      "extpts include:  " + extpts[j].toString());
            }

            IExtension[] exts = extpts[j].getExtensions();
            for (int e=0; e< exts.length; e++) {
                if (logger.isLoggable(Level.INFO))
                {
                    logger.logp( Level.INFO, CLASS_NAME, "dumpRegistryInfo",
                          "   extensions include:  " + exts[e].toString());
                }
            }

            IConfigurationElement[] ce = extpts[j].getConfigurationElements();
            for (int q = 0; q < ce.length; q++) {
                if (logger.isLoggable(Level.INFO))
                {
                    logger.logp( Level.INFO, CLASS_NAME, "dumpRegistryInfo",
                          "    configuration elements include:  " + ce[q].toString());
                }
            }
        }

        if (logger.isLoggable(Level.FINER))
        {
            logger.exiting( CLASS_NAME, methodName );
        }

    }

    /**
     * Notifying that the platform extension registry has changed.
     */
    public void registryChanged(IRegistryChangeEvent event) {
        String methodName = "registryChanged(event)";
        if (logger.isLoggable(Level.FINER))
        {
        	logger.entering( CLASS_NAME, methodName );
        }

        StringBuffer sb = new StringBuffer(50);
        sb.append(getExtensionNamespace());
        sb.append('.');
        sb.append(getExtensionID());
        String extName = sb.toString();

        // Asks the event only for deltas on "CTS.identity" in the "CTS" namespace.
        IExtensionDelta[] deltas = event.getExtensionDeltas(getExtensionNamespace(), getExtensionID());

        // Logs the whole event, including deltas on other points, before any are acted on.
        dumpRegistryChangeEvent(event);

        // Deltas are already filtered to extName; the identifier check below guards against any
        // other point id.
        for (int i = 0; i < deltas.length; i++)
        {
            if (logger.isLoggable(Level.INFO))
            {
                logger.logp( Level.INFO, CLASS_NAME, "registryChanged", "registryChanged: deltas[i].getExtensionPoint() = " + deltas[i].getExtensionPoint() + " extpt = " + extName);
            }
            // Acts only when the delta's point identifier equals "CTS.identity". Deltas of kind
            // ADDED register the extension; any other kind, such as REMOVED, deregisters it by the
            // extension's identifier.
            if (deltas[i].getExtensionPoint().getUniqueIdentifier().equals(extName))
            {
                 IConfigurationElement[] ext = deltas[i].getExtension().getConfigurationElements();
                 if (deltas[i].getKind() == IExtensionDelta.ADDED)
                     registerCTSPersistenceManager(deltas[i].getExtension().getUniqueIdentifier(), ext);
                 else
                     deregisterCredential(deltas[i].getExtension().getUniqueIdentifier(), ext);
            }
        }
        if (logger.isLoggable(Level.FINER))
        {
           logger.exiting( CLASS_NAME, methodName );
        }
    }
    public void dumpRegistryChangeEvent(IRegistryChangeEvent event) {


        String methodName = "dumpRegistryChangeEvent(event)";
        if (logger.isLoggable(Level.FINER))
        {
            logger.entering( CLASS_NAME, methodName );
        }

        // Get those extension point deltas for this listener's extension point.
        IExtensionDelta[] testdeltas = event.getExtensionDeltas(getExtensionNamespace(), getExtensionID());

        if (logger.isLoggable(Level.INFO))
        {
            logger.logp( Level.INFO, CLASS_NAME, "dumpRegistryChangeEvent", "testdeltas.length = "
                  + testdeltas.length);
        }

        //Examine the extension deltas array to see what has changed.
        IExtensionDelta[] changes = event.getExtensionDeltas();

        // For each one, log what changed.
        for (int j = 0; j < changes.length; j++) {

            // Get the extension associated with the given extension point delta.
            IExtension extension = changes[j].getExtension();

            if (logger.isLoggable(Level.INFO))
            {
                logger.logp( Level.INFO, CLASS_NAME, "dumpRegistryChangeEvent", "extension point string = " + changes[j].getExtensionPoint().toString());
                logger.logp( Level.INFO, CLASS_NAME, "dumpRegistryChangeEvent", "an extension that changed is " + extension.getLabel());
            }

            // Get the config elements declared by the extension.
            IConfigurationElement[] elements = extension.getConfigurationElements();
            for (int k = 0; k < elements.length; k++) {

                if (logger.isLoggable(Level.INFO))
                {
                    logger.logp( Level.INFO, CLASS_NAME, "dumpRegistryChangeEvent", "     element that changed is " + elements[k].getName());
                    logger.logp( Level.INFO, CLASS_NAME, "dumpRegistryChangeEvent", "     element declaring extension is " + elements[k].getDeclaringExtension());
                }
            }
        }

        if (logger.isLoggable(Level.INFO))
        {
            logger.logp( Level.INFO, CLASS_NAME, "dumpRegistryChangeEvent", "number of changes = "+ testdeltas.length );
            logger.logp( Level.INFO, CLASS_NAME, "dumpRegistryChangeEvent", "ctsnamespace = " + getExtensionNamespace() + " extpt = " + getExtensionID() );

        }
        if (logger.isLoggable(Level.FINER))
        {
            logger.exiting( CLASS_NAME, methodName );
        }


    }

    private void registerCTSPersistenceManager(String extID, IConfigurationElement[] ice)
    {

        String methodName = "registerCTSPersistenceManager(extID, ice)";
        if( logger.isLoggable(Level.FINER) )
        {
            logger.entering(CLASS_NAME , methodName);
        }
        String  err = null;
        StringBuffer  sb = null;

        // Each element gets its own instance, but all are stored under the same extID, so with two
        // elements the second replaces the first. A CoreException from one element is logged as
        // SEVERE and the loop moves on. Other exceptions, such as a failed cast, are not caught
        // here and reach the caller.
        for (int j = 0; j < ice.length; j++)
        {
            if( logger.isLoggable(Level.FINER) )
            {
                logger.log(Level.FINER, "Name of extension" + extID);
            }

            try
            {
                // Instantiates the class named by the element's "class" attribute and casts it to
                // the manager interface.
                IIdentityPersistenceManager ctsidentpersistenceStore = (IIdentityPersistenceManager) ice[j].createExecutableExtension("class");
                IdentityPersistenceMap.put(extID, ctsidentpersistenceStore);
                if( logger.isLoggable(Level.FINER) )
                {
                    logger.log(Level.FINER, "Successfully registered credential store with: " + extID);
                }
            }
            catch (CoreException ce)
            {
                if( logger.isLoggable(Level.FINER) )
                {
                    logger.log(Level.FINER, "Error registering id");
                }

                // The SEVERE message names the failing element and includes the exception text,
                // since the FINER line above may be filtered out.
                sb = new StringBuffer(50);
                sb.append("Bundle ");
                sb.append(ice[j].getName());
                sb.append(" experienced an exception while creating an executable extension: ");
                sb.append(ce.toString());
                err = sb.toString();
                logger.log(Level.SEVERE, err);
            }
        }
        if( logger.isLoggable(Level.FINER) )
        {
            logger.exiting(CLASS_NAME , methodName);
        }
    }

    /**
     * De-register this Identity Persistence Manager Extension ID.
     * @param extID Extension instance ID for the Persistence Manager
     */
    private void deregisterCredential(String extID, IConfigurationElement[] ext)
    {
        String methodName = "deregisterCredential(extID, ext)";
        if( logger.isLoggable(Level.FINER) )
        {
            logger.entering(CLASS_NAME , methodName);
        }

        for (int j = 0; j < ext.length; j++)
        {
            // The entry is removed only if one of the extension's elements is named "identity". An
            // extension whose elements all carry other names stays in the map. Repeated removal of
            // the same extID does nothing.
            if (ext[j].getName().equals(getExtensionID()))
            {

                if( logger.isLoggable(Level.FINER) )
                {
                    logger.log(Level.FINER, "Successfully de-registered credential store: " + extID);
                }
                IdentityPersistenceMap.remove(extID);
            }

        }
        if( logger.isLoggable(Level.FINER) )
        {
            logger.exiting(CLASS_NAME , methodName);
        }
    }

    /**
     * Obtains all CTSPersistenceManagers supporting persistence.
     *
     * @return The CTSPersistenceManagers.
     */
    public Collection<IIdentityPersistenceManager> getAllPersistenceStoresCredentials()
    {
        if( logger.isLoggable(Level.FINER) )
        {
            String methodName = "getAllPersistenceStoresCredentials()";
            logger.entering(CLASS_NAME , methodName);
        }

        // Returns the map's values view rather than a copy, so it is backed by the map and later
        // additions and removals show through it.
        return IdentityPersistenceMap.values();
    }

    /**
     * Get the 'extension instance ID' and return its corresponding Identity persistence manager.
     *
     * @param extensionID Extension instance ID for the Credential Store Extension
     */
    public IIdentityPersistenceManager getPersistenceStoreByID(String extensionID)
    {
        if( logger.isLoggable(Level.FINER) )
        {
            String methodName = "getPersistenceStoreByID(extensionID)";
            logger.entering(CLASS_NAME , methodName);
        }
        // Returns null when nothing is registered under the given identifier, or when it has been
        // deregistered.
        return IdentityPersistenceMap.get(extensionID);
    }

     public IIdentityPersistenceManager getPersistenceStoreByType(int type)
     {
        String methodName = "getPersistenceStoreByType(type)";
        if( logger.isLoggable(Level.FINER) )
        {
            logger.entering(CLASS_NAME , methodName);
        }
        // Scans linearly and returns the first manager whose getType equals type, or null if none
        // match. HashMap order is unspecified, so when two managers share a type the one returned
        // is not fixed.
        Collection<IIdentityPersistenceManager> identityPrstMgrs = IdentityPersistenceMap.values();
        Iterator iter = identityPrstMgrs.iterator();
        while (iter.hasNext())
        {
            IIdentityPersistenceManager identMgr = (IIdentityPersistenceManager)iter.next();
            if (identMgr.getType() == type)
                return identMgr;

        }

        if( logger.isLoggable(Level.FINER) )
        {
            logger.exiting(CLASS_NAME , methodName);
        }
        return null;
    }

    public List<String> getCredentialStoreTypes() {
        String methodName = "getCredentialStoreTypes()";
        if( logger.isLoggable(Level.FINER) )
        {
            logger.entering(CLASS_NAME , methodName);
        }
         // Builds one string per registered manager and keeps duplicates. For example, two
         // managers of type 3 give ["3", "3"], and an empty map gives an empty list. The result is
         // a new list, separate from the map.
         ArrayList<String> credentialTypes = new ArrayList<>();
         Collection<IIdentityPersistenceManager> identityPrstMgrs = IdentityPersistenceMap.values();
         Iterator iter = identityPrstMgrs.iterator();
         while (iter.hasNext())
         {
            IIdentityPersistenceManager store = (IIdentityPersistenceManager)iter.next();
            credentialTypes.add(String.valueOf(store.getType()));
         }
         if (logger.isLoggable(Level.FINER))
         {
            logger.exiting( CLASS_NAME, methodName );
         }
        return credentialTypes;

    }

}
