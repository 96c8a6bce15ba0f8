/*
 * Forwards every persistence request for auth registries and mappings to a backing
 * IPersistenceManager store that a CTSPersistenceManagerRegistryListener looks up under one fixed
 * store ID. Every operation follows the same path: trace entry, look up the store, forward the
 * arguments and return its result, then trace exit. The listener is held in a static field that is
 * shared by all instances and set by the constructor. When the lookup finds no store, the
 * operation writes a SEVERE log record instead of throwing. Reads then give null or an empty list,
 * and writes do nothing. getInstance gives a lazily created shared instance.
 */
package com.ibm.usmi.server.security.cts.impl;

import com.ibm.usmi.security.cts.CTSPersistenceManagerRegistryListener;
import com.ibm.usmi.server.security.cts.services.IAuthRegistry;
import com.ibm.usmi.server.security.cts.services.IMapping;
import com.ibm.usmi.server.security.cts.services.IPersistenceManager;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PersistenceManagerImpl implements IPersistenceManager {

    /**
     * Shared instance handed out by getInstance. It stays null until a constructor call succeeds,
     * so a failed construction leaves it null and the next getInstance call tries again.
     */
    private static PersistenceManagerImpl credentialService = null;

    /**
     * Static, so all instances share it, and each constructor call overwrites it. Every delegating
     * method reads it to find the backing store, and nothing here sets it outside the constructor.
     */
    private static CTSPersistenceManagerRegistryListener registryListener = null;

    /**
     * Source class name passed to the entering and exiting trace records of every method.
     */
    private static final String CLASSNAME = PersistenceManagerImpl.class.getName();

    static Logger logger = Logger.getLogger("com.ibm.usmi.server.security.cts.impl");

    /** {@inheritDoc} */
    public void deleteAuthRegistry(String authRegistryId) {
        // The store is looked up again on every call rather than cached. A store that the listener
        // learns about or loses after construction therefore affects the next call. A null result
        // means the listener currently has no store under this ID.
        IPersistenceManager persistenceStore = registryListener.getPersistenceStoreByID("com.ibm.usmi.server.security.cts.persistence.dcm");
        String methodName = "deleteAuthRegistry()";
        if (logger.isLoggable(Level.FINER))
            logger.entering(CLASSNAME, methodName);
        // With no store, the delete is skipped and only a SEVERE record is written. No exception
        // reaches the caller, and the method returns void, so the caller cannot tell whether the
        // removal happened.
        if (persistenceStore != null) {
            logger.finest("here store not null");
            persistenceStore.deleteAuthRegistry(authRegistryId);
            if (logger.isLoggable(Level.FINEST)) {
                logger.log(Level.FINEST, "Successfully removed auth registry");
            }
        } else {
            logger.finest("store is null");
            logger.log(Level.SEVERE, "Could not remove auth registry");
        }
        if (logger.isLoggable(Level.FINER))
            logger.exiting(CLASSNAME, methodName);
    }

    /** {@inheritDoc} */
    public void deleteMapping(String mappingId) {
        String methodName = "deleteMapping()";
        if (logger.isLoggable(Level.FINER))
            logger.entering(CLASSNAME, methodName);
        IPersistenceManager persistenceStore = registryListener.getPersistenceStoreByID("com.ibm.usmi.server.security.cts.persistence.dcm");
        if (persistenceStore != null) {
            logger.finest("here store not null");
            persistenceStore.deleteMapping(mappingId);
            if (logger.isLoggable(Level.FINEST)) {
                logger.log(Level.FINEST, "Successfully removed mapping");
            }
        } else {
            logger.log(Level.SEVERE, "Could not remove  mapping");
        }
        if (logger.isLoggable(Level.FINER))
            logger.exiting(CLASSNAME, "deleteMapping()");
    }

    /**
     * Constructor
     */
    public PersistenceManagerImpl() {
        if (logger.isLoggable(Level.FINEST)) {
            logger.log(Level.FINEST, "Constructor for IdentityPersistenceManagerImpl");
        }
        // Assigning the static field here means that creating any instance, not only the one made
        // by getInstance, replaces the listener used by every existing instance.
        registryListener = CTSPersistenceManagerRegistryListener.getInstance();
    }

    /** {@inheritDoc} */
    public IAuthRegistry getAuthRegistryById(String authRegistryId) {
        String methodName = "deleteMapping()";
        if (logger.isLoggable(Level.FINER))
            logger.entering(CLASSNAME, methodName);
        IPersistenceManager persistenceStore = registryListener.getPersistenceStoreByID("com.ibm.usmi.server.security.cts.persistence.dcm");
        // auth stays null when no store is found. A null return therefore covers both a missing
        // store and whatever the store itself returns for an unknown ID.
        IAuthRegistry auth = null;
        if (persistenceStore != null) {
            if (logger.isLoggable(Level.FINEST))
                logger.finest("here dcm store not null");
            auth = persistenceStore.getAuthRegistryById(authRegistryId);
            if (logger.isLoggable(Level.FINEST)) {
                logger.log(Level.FINEST, "Successfully found  AuthRegistry");
            }
        } else {
            logger.log(Level.SEVERE, "Could not find AuthRegistry");
        }
        if (logger.isLoggable(Level.FINER))
            logger.exiting(CLASSNAME, methodName);
        return auth;
    }

    /** {@inheritDoc} */
    public IMapping getMappingById(String mappingId) {
        String methodName = "getMappingById()";
        if (logger.isLoggable(Level.FINER))
            logger.entering(CLASSNAME, methodName);
        IPersistenceManager persistenceStore = registryListener.getPersistenceStoreByID("com.ibm.usmi.server.security.cts.persistence.dcm");
        // Stays null when the store is missing, so the caller sees the same null as for a mapping
        // the store could not find.
        IMapping map = null;
        if (persistenceStore != null) {
            if (logger.isLoggable(Level.FINEST))
                logger.finest("here dcm store not null");
            map = persistenceStore.getMappingById(mappingId);
            if (logger.isLoggable(Level.FINEST)) {
                logger.log(Level.FINEST, "Successfully found the mapping");
            }
        } else {
            logger.log(Level.SEVERE, "Could not find mapping ");
        }

        if (logger.isLoggable(Level.FINER))
            logger.exiting(CLASSNAME, methodName);

        return map;
    }

    /** {@inheritDoc} */
    public List<IAuthRegistry> restoreAllAuthRegistries() {
        String methodName = "restoreAllAuthRegistries()";
        if (logger.isLoggable(Level.FINER))
            logger.entering(CLASSNAME, methodName);
        IPersistenceManager persistenceStore = registryListener.getPersistenceStoreByID("com.ibm.usmi.server.security.cts.persistence.dcm");
        // This empty list is what the caller gets when no store is found. When a store exists, its
        // result replaces the list entirely, so a null from the store is passed on as null rather
        // than as an empty list.
        List<IAuthRegistry> alist = new ArrayList<IAuthRegistry>();
        if (persistenceStore != null) {
            alist = persistenceStore.restoreAllAuthRegistries();
            if (logger.isLoggable(Level.FINEST)) {
                logger.log(Level.FINEST, "Successfully restored all AuthRegistries");
            }
        } else {
            logger.log(Level.SEVERE, "Could not restore all AuthRegistries");
        }
        if (logger.isLoggable(Level.FINER))
            logger.exiting(CLASSNAME, methodName);
        return alist;
    }

    /** {@inheritDoc} */
    public List<IMapping> restoreAllMappings() {
        String methodName = "restoreAllMappings()";
        if (logger.isLoggable(Level.FINER))
            logger.entering(CLASSNAME, methodName);
        IPersistenceManager persistenceStore = registryListener.getPersistenceStoreByID("com.ibm.usmi.server.security.cts.persistence.dcm");
        // Same fallback as for auth registries: an empty list without a store, otherwise exactly
        // the store's list.
        List<IMapping> maplist = new ArrayList<IMapping>();
        if (persistenceStore != null) {
            maplist = persistenceStore.restoreAllMappings();
            if (logger.isLoggable(Level.FINEST)) {
                logger.log(Level.FINEST, "Successfully restored all Mappings");
            }
        } else {
            logger.log(Level.SEVERE, "Could not restore all Mappings");
        }
        if (logger.isLoggable(Level.FINER))
            logger.exiting(CLASSNAME, methodName);
        return maplist;
    }

    /** {@inheritDoc} */
    public void saveAllMappings(List<IMapping> someMappings) {
        String methodName = "saveAllMappings()";
        if (logger.isLoggable(Level.FINER))
            logger.entering(CLASSNAME, methodName);
        IPersistenceManager persistenceStore = registryListener.getPersistenceStoreByID("com.ibm.usmi.server.security.cts.persistence.dcm");

        // The caller's list is forwarded as is, with no copy, null check or empty check made here.
        // Any handling of a null or empty list is left to the store.
        if (persistenceStore != null) {
            persistenceStore.saveAllMappings(someMappings);
            if (logger.isLoggable(Level.FINEST)) {
                logger.log(Level.FINEST, "Successfully stored all mappings");
            }
        } else {
            logger.log(Level.SEVERE, "Could not save all mappings");
        }
        if (logger.isLoggable(Level.FINER))
            logger.exiting(CLASSNAME, methodName);
    }

    /** {@inheritDoc} */
    public void saveAuthAllRegistries(List<IAuthRegistry> someRegistries) {
        String methodName = "saveAuthAllRegistries()";
        if (logger.isLoggable(Level.FINER))
            logger.entering(CLASSNAME, methodName);
        IPersistenceManager persistenceStore = registryListener.getPersistenceStoreByID("com.ibm.usmi.server.security.cts.persistence.dcm");

        if (persistenceStore != null) {
            // Forwarded unchanged. If no store is registered, the whole batch is dropped, with
            // only the SEVERE record below as a trace.
            persistenceStore.saveAuthAllRegistries(someRegistries);
            if (logger.isLoggable(Level.FINEST)) {
                logger.log(Level.FINEST, "Successfully stored all AuthRegistry");
            }
        } else {
            logger.log(Level.SEVERE, "Could not save all AuthRegistry");
        }
        if (logger.isLoggable(Level.FINER))
            logger.exiting(CLASSNAME, methodName);
    }

    /** {@inheritDoc} */
    public String saveAuthRegistry(IAuthRegistry anAuthRegistry) {
        String methodName = "saveAuthRegistry()";
        if (logger.isLoggable(Level.FINER))
            logger.entering(CLASSNAME, methodName);
        IPersistenceManager persistenceStore = registryListener.getPersistenceStoreByID("com.ibm.usmi.server.security.cts.persistence.dcm");
        // Holds the string the store returns for the saved registry. It stays null when no store
        // is found, so a null result may mean the registry was not saved at all.
        String save = null;

        if (persistenceStore != null) {
            save = persistenceStore.saveAuthRegistry(anAuthRegistry);
            if (logger.isLoggable(Level.FINEST)) {
                logger.log(Level.FINEST, "Successfully stored AuthRegistry");
            }
        } else {
            logger.log(Level.SEVERE, "Could not save AuthRegistry");
        }
        if (logger.isLoggable(Level.FINER))
            logger.exiting(CLASSNAME, methodName);
        return save;

    }

    /** {@inheritDoc} */
    public String saveMapping(IMapping aMapping) {
        String methodName = "saveMapping()";

        if (logger.isLoggable(Level.FINER))
            logger.entering(CLASSNAME, methodName);
        IPersistenceManager persistenceStore = registryListener.getPersistenceStoreByID("com.ibm.usmi.server.security.cts.persistence.dcm");
        // Store result for the saved mapping, or null when no store exists.
        String saveDB = null;

        if (persistenceStore != null) {
            if (logger.isLoggable(Level.FINEST))
                logger.finest("here store not null saveMapping");
            saveDB = persistenceStore.saveMapping(aMapping);
            if (logger.isLoggable(Level.FINEST)) {
                logger.log(Level.FINEST, "Successfully stored AuthRegistry");
            }
        } else {
            if (logger.isLoggable(Level.FINEST))
                logger.finest("store null");
            logger.log(Level.SEVERE, "Could not save AuthRegistry");
        }

        if (logger.isLoggable(Level.FINER))
            logger.exiting(CLASSNAME, "saveMapping()");
        return saveDB;

    }

    /** {@inheritDoc} */
    public void updateAuthRegistry(String anAuthRegistryId, IAuthRegistry anAuthRegistry) {
        String methodName = "updateAuthRegistry()";
        if (logger.isLoggable(Level.FINER))
            logger.entering(CLASSNAME, methodName);

        IPersistenceManager persistenceStore = registryListener.getPersistenceStoreByID("com.ibm.usmi.server.security.cts.persistence.dcm");

        // This call has no isLoggable guard, so the message string is built on every call even
        // when FINEST is off.
        logger.finest("PersistenceManagerImpl'updateAuthRegistry" + anAuthRegistryId);
        if (persistenceStore != null) {
            if (logger.isLoggable(Level.FINEST))
                logger.finest("persistenceStore!=null");

            // The ID and the new object are forwarded as given. This class does not check that
            // they refer to the same registry or that the ID exists.
            persistenceStore.updateAuthRegistry(anAuthRegistryId, anAuthRegistry);

            if (logger.isLoggable(Level.FINEST)) {
                logger.log(Level.FINEST, "Successfully updated AuthRegistry");
            }
        } else {
            if (logger.isLoggable(Level.FINEST))
                logger.finest(("persistenceStore=null"));
            logger.log(Level.SEVERE, "Could not update AuthRegistry");
        }

        if (logger.isLoggable(Level.FINER))
            logger.exiting(CLASSNAME, "updateAuthRegistry()");
    }

    /** {@inheritDoc} */
    public void updateMapping(String aMappingId, IMapping aMapping) {
        String methodName = "updateMapping()";
        if (logger.isLoggable(Level.FINER))
            logger.entering(CLASSNAME, methodName);
        IPersistenceManager persistenceStore = registryListener.getPersistenceStoreByID("com.ibm.usmi.server.security.cts.persistence.dcm");
        if (persistenceStore != null) {
            // Forwarded unchanged. When the store is missing, the update is silently skipped apart
            // from the SEVERE record.
            persistenceStore.updateMapping(aMappingId, aMapping);
            if (logger.isLoggable(Level.FINEST)) {
                logger.log(Level.FINEST, "Successfully updated mapping");
            }
        } else {
            logger.log(Level.SEVERE, "Could not update mapping");
        }

        if (logger.isLoggable(Level.FINER))
            logger.exiting(CLASSNAME, "updateMapping()");
    }

    /**
     * Returns the shared instance, creating it on first use.
     */
    public static PersistenceManagerImpl getInstance() {
        if (logger.isLoggable(Level.FINEST))
            logger.finest("here in getInstance " + CLASSNAME);
        // Locking on the class object makes the null check and the creation one atomic step.
        // Concurrent first callers therefore create at most one instance through this method.
        synchronized (PersistenceManagerImpl.class) {
            if (credentialService == null) {
                // Any exception from the constructor is caught and logged only at FINEST, so the
                // failure is invisible at default log levels. credentialService then stays null.
                try {
                    credentialService = new PersistenceManagerImpl();
                } catch (Exception e) {
                    logger.finest(e.getMessage());
                }
            }
        }
        // This read is outside the lock and only chooses a trace message. It does not change the
        // result.
        if (credentialService == null) {
            if (logger.isLoggable(Level.FINEST))
                logger.finest("PersistenceManagerImpl is null");
        } else {
            if (logger.isLoggable(Level.FINEST))
                logger.finest("PersistenceManagerImpl is not null");
        }
        // The result can be null if construction threw, so callers must handle a null instance.
        return credentialService;
    }
}
