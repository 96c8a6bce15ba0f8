package com.ibm.usmi.server.security.cts.impl;

import com.ibm.usmi.server.security.cts.services.IIdentityPersistenceManager;
import com.ibm.usmi.server.security.cts.services.IPersistenceManager;

import java.util.logging.Logger;

/**
 * This class is used to allow clients of persistence manager to get access to a 
 * persistence manager. This returns an instance of the PersistenceManagerImpl. 
 * 
 * @see 	com.ibm.usmi.server.security.cts.services.IPersistenceManager
 */


public class PersistenceManagerFactory {

    /**
     * Declared but not used in the methods shown.
     */
    private static final String CLASSNAME = PersistenceManagerFactory.class.getName();
    /**
     * Named after this class, unlike the package-wide loggers elsewhere in the package.
     */
    static Logger logger = Logger.getLogger("com.ibm.usmi.server.security.cts.impl.PersistenceManagerFactory");
    
	/**
	 * This gets an instance of the persistence manager which holds the registry and 
	 * mappings data (both for default persistence manager). 
	 * 
	 * @return IPersistenceManager
	 * @see com.ibm.usmi.server.security.cts.services.IPersistenceManager
	 */
    
    public static IPersistenceManager getPersistenceManager() {
        
        // Returns the shared PersistenceManagerImpl singleton, which holds the default registry
        // and mapping data.
        return PersistenceManagerImpl.getInstance(); 
    }

    /**
     * This gets an instance of the identity persistence manager which holds identity store 
     * data (plugin persistence manager only).
     *  
     * @return IIdentityPersistenceManager
     * @see com.ibm.usmi.server.security.cts.services.IIdentityPersistenceManager
     */
    
    public static IIdentityPersistenceManager getIdentityPersistenceManager() {
        
        // Can return null when the singleton's construction failed, since getInstance swallows the
        // exception.
        return IdentityPersistenceManagerImpl.getInstance(); 
    }
}
