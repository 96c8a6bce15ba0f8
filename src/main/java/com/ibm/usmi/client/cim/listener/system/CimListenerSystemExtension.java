/*
 * Filters incoming CIM indications by class name and maps an indication's source to a numeric OID
 * held in the resource cache. getOid reads the source URL for a "/UUID=" or "/UID=" marker and
 * passes the given identifier to one of three private lookup helpers. Each helper first checks the
 * value with isQuotable, then builds an OR-joined criteria string holding several case and format
 * variants of the value. It queries the caching service obtained from CimListenerPlugin and
 * returns the OID property of the first match, or -1. Apart from the static logger, no state is
 * shared between calls.
 */
package com.ibm.usmi.client.cim.listener.system;

import com.ibm.sysmgmt.resource.caching.ResourceCachingException;
import com.ibm.sysmgmt.resource.collection.Property;
import com.ibm.sysmgmt.resource.collection.ResourceInstance;
import com.ibm.sysmgmt.resource.collection.ResourceListCriteria;
import com.ibm.usmi.client.cim.listener.CimListenerPlugin;
import com.ibm.usmi.client.cim.listener.ICimListenerExtension;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.cim.CIMInstance;

/**
 * 
 * Resolves the managed endpoint of an indication by looking up its UUID or
 * UID in the resource cache.
 * 
 */
public class CimListenerSystemExtension implements ICimListenerExtension {
    // Enable client logging.
    static Logger logger = Logger.getLogger("com.ibm.usmi.client.cim"); //$NON-NLS-1$

    private static final String CLASSNAME = CimListenerSystemExtension.class.getName();

    public CimListenerSystemExtension() {
    }

    /**
     * Returns true for indications that should not be processed; hardware log
     * entry events are ignored.
     */
    public boolean isIgnored(CIMInstance indication, String url) {

        logger.log(Level.FINEST, "isIgnore is called" );

        boolean results = false;
        String className = indication.getClassName();
        // A null class name leaves the result false. The comparison ignores case, so any casing of
        // the hardware log entry class name is ignored.
        if (className != null) {
            if (className.equalsIgnoreCase("IBM_MgmtHwLogEntryEvent")) { //$NON-NLS-1$
                results = true;
            }
        }
        
        return results;
    }

    
    /**
     * Supplies no type string: every indication gets null.
     */
    public String getTypeString(CIMInstance indication, String url) {
        return null;
    }

    /**
     * Returns -1 as the "not found" value in every failure case: a null url or uid, a url with
     * neither marker, a UID of "0", no cache match, or a ResourceCachingException. Such exceptions
     * are logged at SEVERE and swallowed, so callers only ever see -1.
     */
    public long getOid(CIMInstance indication, String url,String uid) {
        // Find the ME by UUID or UID, depending on what the source URL carries
        long oid = -1;
        if (url != null && uid != null) {
            // "/UUID=" is tested first, so a URL that contains both markers is handled as a UUID
            // and never reaches the UID branch.
            if (url.contains("/UUID=")) { //$NON-NLS-1$
                try {
                    oid = findByUUID(uid);
                    logger.log(Level.FINEST, "Indication ME OID: " + oid);
                } catch (ResourceCachingException e) {
                    logger.log(Level.SEVERE, "Could not find ME with UUID: " + uid);
                }
            } else if (url.contains("/UID=")) { //$NON-NLS-1$
                // This is really a UID - try it as a UID
                if (uid.equalsIgnoreCase("0") == false) { //$NON-NLS-1$
                    // Reached only for a UID other than "0" (compared ignoring case); a "0" UID
                    // skips both lookups and returns -1.
                    try {
                        // See if we already know about this one
                        logger.log(Level.FINEST, "Looking up OID based on UID: " + uid);
                        oid = findByUID(uid);
                        logger.log(Level.FINEST, "Indication ME OID: " + oid);
                    } catch (ResourceCachingException e) {
                        logger.log(Level.SEVERE, "Could not find ME with UID: " + uid);
                    }
                    // The UID may contain leading zeros; retry without them
                    if (oid == -1) {
                        // The leading-zero retry runs whenever the first lookup left oid at -1.
                        // That covers both no match and a caught exception, because oid is only
                        // assigned when the call returns.
                        try {
                            // See if we already know about this one
                            logger.log(Level.FINEST, "Looking up OID based on UID: " + uid);
                            oid = findByUIDIgnore0(uid);
                            logger.log(Level.FINEST, "Indication ME OID: " + oid);
                        } catch (ResourceCachingException e) {
                            logger.log(Level.SEVERE, "Could not find ME with UID: " + uid);
                        }
                    }
                }                          
            }
        }
        return oid;
    }
    
    
    /**
     * Matches OperatingSystem.SystemGuid against the all-lower and all-upper forms of the UID. For
     * "Ab12" the filter is "(OperatingSystem.SystemGuid == 'ab12') || (OperatingSystem.SystemGuid
     * == 'AB12')", so a stored value in mixed case matches neither term.
     */
    private long findByUID(String uid) throws ResourceCachingException {
        // A value holding a single quote or backslash would end or escape the quoted literal in
        // the criteria string. Such values return -1 without querying the cache.
        if (!isQuotable(uid)) {
            return -1;
        }
        
        StringBuffer buffer = new StringBuffer();
        buffer.append("(");                                                                        //$NON-NLS-1$
        buffer.append("OperatingSystem");                                                          //$NON-NLS-1$
        buffer.append(".");                                                                        //$NON-NLS-1$
        buffer.append("SystemGuid");                                                               //$NON-NLS-1$
        buffer.append(" == '");                                                                    //$NON-NLS-1$
        buffer.append(uid.toLowerCase());
        buffer.append("')");                                                                       //$NON-NLS-1$
        buffer.append(" || (");                                                                    //$NON-NLS-1$
        buffer.append("OperatingSystem");                                                          //$NON-NLS-1$
        buffer.append(".");                                                                        //$NON-NLS-1$
        buffer.append("SystemGuid");                                                               //$NON-NLS-1$
        buffer.append(" == '");                                                                    //$NON-NLS-1$
        buffer.append(uid.toUpperCase());
        buffer.append("')");                                                                       //$NON-NLS-1$
        
        // The criteria is scoped to the OperatingSystem resource type, with the filter string as
        // its third argument.
        ResourceListCriteria resLC = 
            new ResourceListCriteria("OperatingSystem",                                            //$NON-NLS-1$
                                     null,
                                     buffer.toString());
        
        logger.log(Level.FINEST, "MEPDiscoveryListener.UID Criteria: " + resLC.toString());
        
        // A ResourceCachingException thrown here propagates to getOid, which logs it.
        ResourceInstance[] resources = CimListenerPlugin.getResourceCachingService().getResources(resLC);
        
        if (resources != null && resources.length > 0) {
            // When several resources match, only the first returned is used.
            ResourceInstance instance = resources[0];
            Property property = instance.getProperty("OID");                                       //$NON-NLS-1$
            if (property != null && property.getValueObject() != null) {
                // The cast requires the OID property value to be a Long. Any other type throws
                // ClassCastException, which getOid does not catch.
                return ((Long) property.getValueObject()).longValue();
            }
        }
        return -1;
    }
    
    /**
     * Same query as findByUID, but the UID is first normalised by a round trip through a base-16
     * long.
     */
    private long findByUIDIgnore0(String uid) throws ResourceCachingException {
    	// Sometimes there are leading zeros, we just want to ignore any possible zeros.
        if (!isQuotable(uid)) {
            return -1;
        }
        String matched_uid = uid; 
        try{
        	// Parsing and re-printing drops leading zeros and lowercases the value: "000A1F"
        	// parses to 2591 and prints as "a1f". The query terms are then 'a1f' and 'A1F'. A
        	// value that is not hex or does not fit in a signed long throws, and the original UID
        	// is kept unchanged.
        	matched_uid=Long.toHexString(Long.parseLong(uid, 16));
        }catch (NumberFormatException e) {
        	// Not a hex number that fits in a long; use the UID as given
        }      
    	StringBuffer buffer = new StringBuffer();
    	buffer.append("(");                                                                        //$NON-NLS-1$
    	buffer.append("OperatingSystem");                                                          //$NON-NLS-1$
    	buffer.append(".");                                                                        //$NON-NLS-1$
    	buffer.append("SystemGuid");                                                               //$NON-NLS-1$
    	buffer.append(" == '");                                                                    //$NON-NLS-1$
    	buffer.append(matched_uid.toLowerCase());
        buffer.append("')");                                                                       //$NON-NLS-1$
        buffer.append(" || (");                                                                    //$NON-NLS-1$
        buffer.append("OperatingSystem");                                                          //$NON-NLS-1$
        buffer.append(".");                                                                        //$NON-NLS-1$
        buffer.append("SystemGuid");                                                               //$NON-NLS-1$
        buffer.append(" == '");                                                                    //$NON-NLS-1$
        buffer.append(matched_uid.toUpperCase());
	        buffer.append("')");                                                                       //$NON-NLS-1$
	        
	        // From here the query and result handling are the same as in findByUID.
	        ResourceListCriteria resLC = 
	            new ResourceListCriteria("OperatingSystem",                                            //$NON-NLS-1$
	                                     null,
	                                     buffer.toString());
	        
	        logger.log(Level.FINEST, "MEPDiscoveryListener.UID Criteria: " + resLC.toString());
	        
	        ResourceInstance[] resources = CimListenerPlugin.getResourceCachingService().getResources(resLC);
	        
	        // Only the first match's OID is returned, under the same Long-cast requirement as the
	        // other lookups.
	        if (resources != null && resources.length > 0) {
	            ResourceInstance instance = resources[0];
	            Property property = instance.getProperty("OID");                                       //$NON-NLS-1$
	            if (property != null && property.getValueObject() != null) {
	                return ((Long) property.getValueObject()).longValue();
	            }
	        }
	        return -1;
    }

    /**
     * Matches Server.SystemBoardUUID against four variants: the trimmed UUID and its
     * dashed/undashed counterpart, each in lower and upper case. For
     * "12345678123412341234123456789abc" the counterpart is
     * "12345678-1234-1234-1234-123456789abc", giving four OR-joined terms.
     */
    private long findByUUID(String uid) throws ResourceCachingException {
        if (!isQuotable(uid)) {
            return -1;
        }
        // The quote check above ran on the untrimmed value; surrounding whitespace is removed only
        // here, before building the terms.
        String uuid = uid.trim();
        // If formatUUID cannot convert the value, it returns it unchanged. The last two terms then
        // repeat the first two.
        String oppositeFormatUUID = formatUUID(uid.trim());

        StringBuffer buffer = new StringBuffer();
        buffer.append("(");                                                                                        //$NON-NLS-1$
        buffer.append("Server");                                                                                   //$NON-NLS-1$
        buffer.append(".");                                                                                        //$NON-NLS-1$
        buffer.append("SystemBoardUUID");                                                                          //$NON-NLS-1$
        buffer.append(" == '");                                                                                     //$NON-NLS-1$
        buffer.append(uuid.toLowerCase());
        buffer.append("')");                                                                                        //$NON-NLS-1$
        buffer.append(" || (");                                                                                    //$NON-NLS-1$
        buffer.append("Server");                                                                                   //$NON-NLS-1$
        buffer.append(".");                                                                                        //$NON-NLS-1$
        buffer.append("SystemBoardUUID");                                                                          //$NON-NLS-1$
        buffer.append(" == '");                                                                                     //$NON-NLS-1$
        buffer.append(uuid.toUpperCase());
        buffer.append("')");                                                                                        //$NON-NLS-1$
        buffer.append(" || (");                                                                                    //$NON-NLS-1$
        buffer.append("Server");                                                                                   //$NON-NLS-1$
        buffer.append(".");                                                                                        //$NON-NLS-1$
        buffer.append("SystemBoardUUID");                                                                          //$NON-NLS-1$
        buffer.append(" == '");                                                                                     //$NON-NLS-1$
        buffer.append(oppositeFormatUUID.toLowerCase());
        buffer.append("')");                                                                                        //$NON-NLS-1$
        buffer.append(" || (");                                                                                    //$NON-NLS-1$
        buffer.append("Server");                                                                                   //$NON-NLS-1$
        buffer.append(".");                                                                                        //$NON-NLS-1$
        buffer.append("SystemBoardUUID");                                                                          //$NON-NLS-1$
        buffer.append(" == '");                                                                                     //$NON-NLS-1$
        buffer.append(oppositeFormatUUID.toUpperCase());
        buffer.append("')");                                                                                        //$NON-NLS-1$
        
        ResourceListCriteria resLC = 
            new ResourceListCriteria("Server",                                                                     //$NON-NLS-1$
                                     null,
                                     buffer.toString());
        
        // The guard skips building the criteria string for the log message when FINEST logging is
        // off.
        if ( logger.isLoggable(Level.FINEST) ) {
            logger.log(Level.FINEST, "MEPDiscoveryListener.UID Criteria: " + resLC.toString());
        }
        
        // Exceptions from the cache propagate to getOid, which logs them and keeps -1.
        ResourceInstance[] resources = CimListenerPlugin.getResourceCachingService().getResources(resLC);
        
        if (resources != null && resources.length > 0) {
            ResourceInstance instance = resources[0];
            Property property = instance.getProperty("OID");                                                       //$NON-NLS-1$
            if (property != null && property.getValueObject() != null) {
                // The cast requires the OID property value to be a Long, as in the other two
                // lookups.
                return ((Long) property.getValueObject()).longValue();
            }
        }
        return -1;
    }
    
    // Returns true if the value can be placed between single quotes in a criteria expression
    private boolean isQuotable(String value) {
        // Null is not quotable, so each lookup helper returns -1 for a null identifier.
        return value != null && value.indexOf('\'') < 0 && value.indexOf('\\') < 0;
    }

    // Converts a UUID between the dashed and the undashed form
    private String formatUUID(String uuid) {
        // Only a 32-character value without dashes gets dashes added, at the 8-4-4-4-12 positions.
        // The length test runs before the trim, so surrounding spaces stop this branch from
        // matching.
        if (uuid != null && uuid.length() == 32 && uuid.indexOf('-') < 0) {
            uuid = uuid.trim();
            uuid = uuid.substring(0, 8) + "-" + uuid.substring(8, 12) + "-"                                            //$NON-NLS-1$ //$NON-NLS-2$
                   + uuid.substring(12, 16) + "-" + uuid.substring(16, 20) + "-" + uuid.substring(20, 32);     //$NON-NLS-1$ //$NON-NLS-2$

        } else if (uuid != null && uuid.indexOf('-') > 0) {
            // Any value whose first dash is past index 0 has all its dashes removed. A value that
            // starts with a dash, or that has no dash and is not 32 characters long, falls through
            // unchanged.
            uuid = uuid.trim();
            uuid = uuid.replaceAll("-", "");        //$NON-NLS-1$   //$NON-NLS-2$
        }
        return uuid;
    }
}
