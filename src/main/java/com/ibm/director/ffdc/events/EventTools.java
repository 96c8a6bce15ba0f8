/*
 * Turns a DirectorIncident into a DefaultEvent for the event router. createEvent builds the event
 * id from the source and probe ids and uses a fixed severity of 3. It also runs
 * detectManagementServerOID on every call, which first asks EndpointUtilities for the management
 * server's operating system and then falls back to resolving each local interface address through
 * getOSoidForSystemName. Lookup failures are logged at FINER and give 0, not an exception.
 * addDetail and getStackTrace turn incident values into event details.
 */
package com.ibm.director.ffdc.events;

import com.ibm.director.ffdc.events.util.EndpointUtilities;
import com.ibm.director.ffdc.events.util.FfdcHelper;
import com.ibm.usmi.kernel.events.DefaultEvent;
import com.ibm.usmi.kernel.events.DefaultEventDetail;
import com.ibm.usmi.services.events.IEvent;
import com.ibm.usmi.services.manageablecomponent.IManageableComponent;
import com.ibm.usmi.services.manageableelement.IManageableElement;
import com.ibm.usmi.services.manageableendpoint.IManageableEndpoint;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Tools to use with incoming FFDC information to generate an event intended for
 * Director
 */
public class EventTools {
	/** We need to have a category to identify our parent */
	private final static String FFDC_COMP_CATEGORY1 = "FFDC_COMP_CATEGORY1";
	/**
	 * The category array is built once, at class load, from the resource string looked up under
	 * the category key.
	 */
	private final static String[] COMP_CATEGORIES = { FfdcHelper.getString(FFDC_COMP_CATEGORY1) };
				
    private static final Logger logger = Logger.getLogger(EventTools.class.getPackage().getName());
    
	/** FFDC Event information */
	private static final String FFDC_COMP_TYPE = "FFDC_COMP_TYPE";
    /** Severity */
    private static final short DEFAULT_SEVERITY = 3;
    /** Event Prepend information */
	private static final String FFDC_EVENT_DESCRIPTION = "FFDC_EVENT_DESCRIPTION";

	/**
	 * Log records from this class carry EventGenerator's class name, not EventTools'.
	 */
	private static final String CLASS = EventGenerator.class.getName() ;
    /**
     * Detect the Management Server's OSoid
     * @return  The management server's OSoid
     */
    private static final long detectManagementServerOID() {
        if (logger.isLoggable(Level.FINER)) {
            logger.entering(CLASS, "detectManagementServerOID");
        }
        // 0 means "not found"; every later fallback tests against 0 before returning.
        long oid = 0;
        // Any exception here is caught below and leaves oid at 0, so the interface scan still
        // runs.
        try {
            IManageableComponent os = EndpointUtilities.getOperatingSystemForComputerSystem(EndpointUtilities.getManagementServer());
            			
            if (os != null) {
            	oid = os.getObjectID();
            }
        } catch (Exception ex) { 
            if(logger.isLoggable(Level.FINER)) {
                logger.logp(Level.FINER, CLASS, "detectManagementServerOID", "detectManagementServerOID()", ex);
            }
        }
        
        if (oid != 0) {
            logger.exiting(CLASS, "detectManagementServerOID", oid);
        	return oid;  
        }

        // Get network interface for server
		Enumeration nets = null;
		// If the interfaces cannot be listed, the method gives up and returns 0 without trying
		// name or address lookups.
		try {
			nets = NetworkInterface.getNetworkInterfaces();
		} catch (SocketException e) {
            if(logger.isLoggable(Level.FINER)) {
                logger.logp(Level.FINER, CLASS, "detectManagementServerOID", "detectManagementServerOID()", e);
            }
            logger.exiting(CLASS, "detectManagementServerOID", 0) ;
			return 0;
		}
		// Get IP address(es) for server.
		List localInetAddresses=new ArrayList();
		//We want to get all the ip addresses
		while(nets.hasMoreElements()){
			NetworkInterface temp =(NetworkInterface)nets.nextElement();
			Enumeration addresses = temp.getInetAddresses();
			while(addresses.hasMoreElements()){
				try {
					// Addresses from every interface are gathered into one list; the list's order
					// decides which match wins in the two passes below.
					localInetAddresses.add(addresses.nextElement());
				} catch (Exception e) {
		            if(logger.isLoggable(Level.FINER)) {
		                logger.log(Level.FINER, "localInetAddresses.add()", e);
		            }
				}
			}
		}
        // First look for a name that can be resolved by the IP address
        for (int counter = 0; counter < localInetAddresses.size(); counter ++) {
    		// First pass: the host name of each address, which may need a reverse lookup. The
    		// first nonzero id returned ends the search; for example, if the first address yields
    		// 0 and the second yields 57, the result is 57.
    		oid = getOSoidForSystemName(
    				((InetAddress) localInetAddresses.get(counter)).getHostName());
            if(oid != 0){
                logger.exiting(CLASS, "detectManagementServerOID", oid) ;
            	return oid ;
        	}
        }
        // Then look for the IP address
        for (int counter = 0; counter < localInetAddresses.size(); counter++) {
    		// Second pass: only reached when no host name matched, it retries with the literal
    		// address strings.
    		oid = getOSoidForSystemName(
    				((InetAddress) localInetAddresses.get(counter)).getHostAddress());
            if(oid != 0){
                logger.exiting(CLASS, "detectManagementServerOID", oid) ;
            	return oid ;
        	}
        }
    	
        logger.exiting(CLASS, "detectManagementServerOID", 0) ;
        return 0;
    }
	
	/**
	 * Method providing the correct OSoid for the system name
	 * 
	 * @param systemName
	 *            The name of a system
	 * @return The operating system OSoid for the system name (0 if none found)
	 */
	public static final long getOSoidForSystemName(String systemName) {
        if(logger.isLoggable(Level.FINER)) {
        	logger.entering(CLASS, "getOSoidForSystemName", systemName) ;
		}

        IManageableEndpoint sys = null;
		try {
			// Any exception from the lookup or from using its result is logged at FINER and ends
			// in a return of 0.
			sys = EndpointUtilities.lookupSystem(systemName);
			String resourceType = sys.getResourceType();
			
			// An OperatingSystem endpoint gives its own object id, and a Server is mapped to its
			// operating system's id. Any other resource type, or a Server with no operating
			// system, falls through to 0.
			if("OperatingSystem".equals(resourceType)){
                long objectID = sys.getObjectID();
	            logger.exiting(CLASS, "getOSoidForSystemName", objectID) ;
				return objectID ;
			} else if ("Server".equals(resourceType)){
				IManageableElement os = EndpointUtilities.getOperatingSystemForTarget(sys);
				if(os != null){
					long objectID = os.getObjectID();
		            logger.exiting(CLASS, "getOSoidForSystemName", objectID) ;
					return objectID;
				}
			}
        } catch (Exception ex) {
            if(logger.isLoggable(Level.FINER)) {
                logger.logp(Level.FINER, CLASS, "getOSoidForSystemName", "getOSoidForSystemName()", ex);
            }
        }
        logger.exiting(CLASS, "getOSoidForSystemName", 0) ;
        return 0 ;
	}

    /**
     * Create an event to handoff
     * @param incident
     * @return The event to be created
     */
    public synchronized static IEvent createEvent(DirectorIncident incident) {
        if(logger.isLoggable(Level.FINER)) {
        	logger.entering(CLASS, "createEvent", incident) ;
        }

        String probeID  = incident.getProbeId();  
        String sourceID = incident.getSourceId();       
        String EVENT_ID = null;
        // Example: source "a.B" and probe "7" give "a.B:7". A null source with a non-null probe
        // gives "null:7", because string concatenation renders null as "null".
        EVENT_ID = sourceID + ":" + probeID;

        // With no probe id the event id is just the source id. If that is also null, it becomes
        // "Unknown", and that value is also stored in the SourceID detail.
        if (probeID == null) {
        	if (sourceID == null) {
        		sourceID = "Unknown";
        	}
        	EVENT_ID = sourceID;
        }
        // create the event
        DefaultEvent event =
            new DefaultEvent(COMP_CATEGORIES,
                             FfdcHelper.getString(FFDC_COMP_TYPE), 
                             EVENT_ID,
                             DEFAULT_SEVERITY,
                             detectManagementServerOID(), 0);      
       
        addDetail(event, "ExceptionName", incident.getExceptionName());
        addDetail(event, "SourceID", sourceID);
        addDetail(event, "ProbleID", probeID);
        addDetail(event, "FfdcIncidentUri", incident.getIncidentFilename());
        addDetail(event, "FfdcExtendedDataUri","");
        // The template has one placeholder, filled by the single substitution variable set next.
        event.setTextTemplate("{0}");
        // getDescription ignores the label and always returns the configured description resource
        // string.
        event.setSubVars(new String[]{ getDescription(incident.getLabel()) });
        addDetail(event, "DateOfFirstOccurence", incident.getDateOfFirstOccurrence());
        addDetail(event,"StackTrace", getStackTrace(incident.getThrowable()));
        logger.exiting(CLASS, "createEvent", event) ;
    
        return event;
    }
    
    private static String getDescription(String filename){
    	String description = FfdcHelper.getString(FFDC_EVENT_DESCRIPTION);
    	return description;
    }
    /**
     * Cuts at the last dot only when the dot is past index 0, so "dir/File.txt" becomes "dir/File"
     * while ".cfg" stays ".cfg". A null path gives "", and the result is trimmed.
     */
    private static String removeExtension(String fullPath){
    	String className ="";
    	if(fullPath !=null){
    		className = fullPath;
    		
    		int idx = fullPath.lastIndexOf('.');
    		if(idx > 0){//Means there is an extension in the fullPath string
    			className = fullPath.substring(0, idx) ; 
    		}
    	}
    	return className.trim();
    }
    
    /**
     * A null throwable gives an empty string, so the StackTrace detail is always present.
     */
    private static Object getStackTrace(Throwable t) {
    	if (t == null) {
    		return "";
    	}
    	// printStackTrace writes the full trace, including causes, into the in-memory writer, and
    	// the flushes make sure all of it reaches the buffer before it is read.
    	StringWriter sw = new StringWriter();
    	PrintWriter pw = new PrintWriter(sw);
    	t.printStackTrace(pw);
    	pw.flush();
    	sw.flush();
    	return sw.toString();
    }


    /**
     * A null value is stored as an empty string. Integers are stored as int and other types as
     * their string form.
     */
    private static void addDetail(IEvent event, String key, Object value) {
    	DefaultEventDetail detail = null;
		// The type is checked in order Date, Integer, String. Dates keep their Date form, and any
		// other non-null object is stored through toString.
		if(value instanceof Date){
			Date myDate = (Date)value;
			detail = new DefaultEventDetail(key, myDate);
		}else if(value instanceof Integer){
			Integer myInteger =(Integer)value;
			detail = new DefaultEventDetail(key, myInteger.intValue());
		}else if(value instanceof String){
			String myString = (String)value;
			detail = new DefaultEventDetail(key, myString);
		}else{
			String myValue = (value == null) ? "" : value.toString();
			detail = new DefaultEventDetail(key, myValue);
		}
		if(detail !=null){
			event.getDetails().add(detail);
		}
    }

}
