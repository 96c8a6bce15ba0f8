/*
 * Handles an asynchronous ping that arrives as a property list. It checks the UniqueID, finds the
 * cached OperatingSystem resource whose SystemGuid matches, and then finds the manageable element
 * by that resource's id. It compares the ping's IPv4 addresses with the cached ones. If the
 * current management IP is no longer reported, it tries the newly reported addresses over TCP on
 * the CAS port and moves the endpoint and agent registration to the first one that answers. It
 * then updates the endpoint through its CAS access point, queues a notify event for
 * manageable-endpoint elements, and may start a lite query whose listener only logs completion.
 */
package com.ibm.usmi.client.cas.usmiimpl.asynch.ping;

import com.ibm.sysmgmt.resource.caching.ResourceCachingException;
import com.ibm.sysmgmt.resource.collection.Property;
import com.ibm.sysmgmt.resource.collection.ResourceCollectionStatus;
import com.ibm.sysmgmt.resource.collection.ResourceInstance;
import com.ibm.sysmgmt.resource.collection.ResourceListCriteria;
import com.ibm.sysmgmt.utils.Copyright;
import com.ibm.sysmgmt.utils.IpAddrUtil;
import com.ibm.sysmgmt.utils.PropertyHintList;
import com.ibm.usmi.client.cas.asynch.ping.ICasPingClient;
import com.ibm.usmi.client.cas.usmiimpl.CasClientPlugin;
import com.ibm.usmi.kernel.events.USMSEvent;
import com.ibm.usmi.kernel.events.USMSEventException;
import com.ibm.usmi.kernel.events.USMSEventType;
import com.ibm.usmi.kernel.manageableendpoint.DefaultSAPManageableEndpoint;
import com.ibm.usmi.services.accesspoint.ServiceAccessPointStatus;
import com.ibm.usmi.services.discovery.IExtendedDiscoveryStatusListener;
import com.ibm.usmi.services.events.IEvent;
import com.ibm.usmi.services.manageableelement.IManageableElement;
import com.ibm.usmi.services.manageableendpoint.IManageableEndpoint;
import com.ibm.usmi.systems.endpoint.SystemsManageableEndpoint;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Handles asynchronous pings received from CAS agents.
 */

@Copyright("\n\nLicensed Materials - Property of Example Corp.\n\n(C) Copyright Example Corp. 2007, 2010 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nExample Corp.\n\n\n")
public class CasPingClient implements ICasPingClient 
{
	/**
	 * Instance logger, also used by the inner listener class, which reaches it through the
	 * enclosing instance.
	 */
	private Logger logger = Logger.getLogger("com.ibm.usmi.client.cas");

	private static final String CLASSNAME = CasPingClient.class.getName();

    /**
     * Set as the sender of every event built by getAsyncPingEvent.
     */
    private static final String ASYNC_SENDER       = "ASYNC_SENDER";
    private static final String ASYNC_DETAIL       = "ASYNC_DETAIL";
    
    /**
     * Attribute name read from the ping; the value "CallLiteQuery" starts a lite query, and any
     * other non-null value is only logged.
     */
    public static final String PROPID_AGENT_QUERY_EXT   = "AgentQueryChange";

    public static final int    PROPTYPE_AGENT_QUERY_EXT = 1;
    
    /**
     * Serves both as the event's message key and as the keyword looked up in the bundle named
     * below.
     */
    private static final String CAS_PING_EVENT_Key =
        "CAS.PING.EVENT.Key";
    
    private static final String SYSTEM_RESOURCES_BUNDLENAME = "com.ibm.usmi.systems.SystemsResource";
    
    public CasPingClient()
    {
    }
    
    /**
     *  Updates the managed endpoint identified by the ping's UniqueID.
     */
    public boolean sendAsyncPing(PropertyHintList propertyList)
    {
    	// A null list fails at once, before anything is logged or looked up.
    	if(propertyList == null)
    	{
    		logger.log(Level.FINE, "Property list was null, failing");
    		return false;
    	}
    	logger.log(Level.FINEST, "SendAsyncPing\n" + propertyList.toString());
    	
    	
    	//	Get the GUID string name of the CAS Endpoint
        Object value = propertyList.getAttributeValue("UniqueID");
        // UniqueID is required; the cast that follows assumes it is a String.
        if(value == null) {
      		logger.log(Level.SEVERE, "No UID was specified");
       	    return false;
        }
        String uniqueID = (String)value;
        // The ID is placed between single quotes in the query, so a quote would end the literal
        // early; for example "ab'c" would give SystemGuid='ab'c'.
        if(uniqueID.indexOf('\'') >= 0) {
            logger.log(Level.SEVERE, "UID contains a quote character and cannot be used in a query: " + uniqueID);
            return false;
        }

        
        //get resources with this GUID
        String queryString = "SystemGuid='" + uniqueID + "'";
        logger.log(Level.FINEST,
                        "CasPingClient received notification from " + uniqueID);
        ResourceInstance[] resources; //list of resources from cache
	    // A caching failure is printed and reported as false; nothing else is changed.
	    try 
	    {
	        // get server resource
	        resources = CasClientPlugin.getResourceCachingService()
	            .getResources(
	                new ResourceListCriteria("OperatingSystem", null,
	                    queryString));
	    } catch (ResourceCachingException e) 
	    {
	        e.printStackTrace();
	        return false;
	    }    
	    
	    //get resources and ip address lists
	    if (resources != null && resources.length > 0) 
	    {
	        // Both arrays default to empty, so the loops below run zero times when either side has
	        // no IPv4Address attribute.
	        String[] ipaddresses = new String[0];
	        Object ipvalue=propertyList.getAttributeValue("IPv4Address");
	        if(ipvalue != null) ipaddresses = (String[]) ipvalue;
	        String[] ipsfromresource = new String[0];
	        Property p = resources[0].getProperty("IPv4Address");
	        if(p!=null) ipsfromresource =(String[]) p.getValueObject();
	        // Addresses are normalized first, and any that normalize to null are dropped. The
	        // retain/remove steps then leave only the differences. For example, ping {A,B} and
	        // cache {B,C} give common {B}, newips {A} and oldips {C}.
	        Set<String> newips = new HashSet<String>();
	        Set<String> oldips = new HashSet<String>();
	        Set<String> commonips = new HashSet<String>();
	        for (int i=0; i<ipaddresses.length; i++){
	              String normalizedIP = IpAddrUtil.getManageableIPAddress(ipaddresses[i]);
	               if (normalizedIP!=null) {
	                    newips.add(normalizedIP);
	                    commonips.add(normalizedIP);
	                } 
	        }
	        for (int i=0; i< ipsfromresource.length; i++) {
	                String normalizedIP = IpAddrUtil.getManageableIPAddress(ipsfromresource[i]);
	                if (normalizedIP!=null)  oldips.add(normalizedIP);
	        }
	        commonips.retainAll(oldips);
	        newips.removeAll(commonips);
	        oldips.removeAll(commonips);

	        // Only the first matching resource is used; its resource id is the GUID for the
	        // manageable element lookup.
	        String guid  = resources[0].getResourceId();
	        List<IManageableElement> mes = CasClientPlugin.getMEService().getByGUID(guid);
	        if (mes!=null && mes.size()>0) {
	        	logger.log(Level.FINEST, "Found MEP");

	        	IManageableElement me = mes.get(0);
	        	// The cast requires the first element found to be a SystemsManageableEndpoint, or
	        	// a ClassCastException is thrown.
	        	SystemsManageableEndpoint smp = (SystemsManageableEndpoint) me;
	        	String amID = CasClientPlugin.getCasClient().getDefaultAgentManager();
	        	//Change CAS ip address
	        	String mgmtIP = smp.getManagementIPAddress();
	        	// Failover is tried only when the management IP is among the addresses no longer
	        	// reported. With no new addresses, the loop does nothing.
	        	if (oldips.contains(mgmtIP)) {
	        		//adding and removing ip address
	        		for (String candidateIP: newips) { 
	        			// The port of the CAS access point bound to the old management IP is
	        			// reused for the probe and the new agent. 9510 is kept when there is no
	        			// such access point or no Port value.
	        			List<ResourceInstance> casRsaps = smp.getServiceAccessPoints("CAS");
	    		        Collection<ResourceInstance> mgmtRsaps = DefaultSAPManageableEndpoint.getServiceAccessPointsForIP(mgmtIP, casRsaps, false);
	    	        	//try to get the CAS RSAP for the management ip in order to try to reuse the cas port (self discovery)
	    		        int casPort=9510;
	    		        if (mgmtRsaps.size()>0) {
	    		        	ResourceInstance mgmtRSAP = mgmtRsaps.iterator().next();
	    		        	Property casPortProp = mgmtRSAP.getProperty("Port");
	    		        	if (casPortProp!=null) {
	    		        		Integer casPortObj = (Integer)casPortProp.getValueObject();
	    		        		if (casPortObj!=null) casPort=casPortObj;
	    		        	} 

	    		        } else {
	    		        	logger.log(Level.WARNING, "No CAS RSAP with mgmt ip for uniqueid: {0}, using default 9510 port for new CAS management IP", new Object[]{uniqueID});
	    		        }
	        			try {
	        				InetAddress addr = InetAddress.getByName(candidateIP);
	        				// The first reachable candidate wins. The endpoint's IP is changed, an
	        				// agent is added at the new IP under the default agent manager, and
	        				// the old agent is removed. The break stops further probing.
	        				if (isReachable(addr, casPort)) {
	        					logger.log(Level.FINE,"We got a new valid IP("+candidateIP+") to replace the old management IP("+mgmtIP+")");
	        					smp.changedIPAddress(mgmtIP, candidateIP);
	        					CasClientPlugin.getCasClient().addAgent(candidateIP, casPort, amID);
	        					CasClientPlugin.getCasClient().removeAgent(mgmtIP, casPort);
	        					break;
	        				}
	        			} catch (UnknownHostException e){
	        				// A candidate that cannot be resolved is skipped and the next one is
	        				// tried.
	        				logger.log(Level.WARNING, "This candidate IP "+candidateIP+" is not a valid ip address", e);
	        			} 
	        		}
	        	}
	            ArrayList<PropertyHintList> propLists = new ArrayList<PropertyHintList>();
	            // The caller's list is changed in place; the flag and the SAPAccessInfo added
	            // below stay on it and are carried into the event built later.
	            propertyList.addAttribute("IS_CAS_ASYNC_PING",	new PropertyHintList.AttributeHint(15, Boolean.TRUE, ""));
	            propLists.add(propertyList);
	        	// Read again because the failover above may have changed the management IP.
	        	mgmtIP = smp.getManagementIPAddress();
	        	List<ResourceInstance> casRsaps = smp.getServiceAccessPoints("CAS");
		        Collection<ResourceInstance> mgmtRsaps = DefaultSAPManageableEndpoint.getServiceAccessPointsForIP(mgmtIP, casRsaps, false);

		        if (mgmtRsaps.size()>0) {
		            ResourceInstance mgmtRSAP = mgmtRsaps.iterator().next();
		            
		        	// The AccessInfo property is assumed to be present on the access point; its
		        	// value identifies the access point in the status passed on.
		        	String accessInfo = mgmtRSAP.getProperty("AccessInfo").getValue();
		            propertyList.addAttribute("SAPAccessInfo", new PropertyHintList.AttributeHint(1, accessInfo, ""));
		            logger.log(Level.FINEST,"AccessInfo from CasPingClient: {0}", new Object[]{accessInfo});
		            logger.log(Level.FINEST,"PropertyHintList from CasPingClient\n" + propertyList);
		            ResourceCollectionStatus overallRCStatus = new ResourceCollectionStatus();
		            // The same status value 5 is given both to the access point's collection
		            // status and as the overall status argument.
		            overallRCStatus.setOverallStatus(5);
		            ServiceAccessPointStatus sapStatus = new ServiceAccessPointStatus(accessInfo, overallRCStatus);
		            List<ServiceAccessPointStatus> sapsStatus = Arrays.asList(new ServiceAccessPointStatus[] {sapStatus}); 
		            int overallstatus = 5;
		            // The endpoint receives one property list and one access point status, both
		            // built from this ping.
		            smp.updateAfterQuery(propLists, sapsStatus, overallstatus);
		        } else {
		        	logger.log(Level.WARNING, "No CAS RSAP with mgmt ip for unqiueid: {0}", new Object[]{uniqueID});
		        }
	            
	            // The event and the optional query apply only to elements whose type string names
	            // IManageableEndpoint; other elements still return true.
	            if(me.getElementType().equals("com.ibm.usmi.services.manageableendpoint.IManageableEndpoint")) {
	            	
	            	logger.log(Level.FINEST,
	                        "CasPingClient received notification from! " + me.getObjectID());
	    	        // Errors in building or queuing the event are only recorded through
	    	        // logger.throwing and do not stop the query handling below.
	    	        try
	    	        {
	    	            IEvent event = getAsyncPingEvent(propertyList, me.getObjectID());
	    	            logger.log(Level.FINEST,
	                            "Queueing event "  + event.toString());
	    	            CasClientPlugin.getEventService().queueEvent(event);
	    	        }
	    	        catch (Exception e)
	    	        {
	    	            logger.throwing(CLASSNAME, "sendPing", e);
		            }
	
		
		            //Get and handle additional option to run query
		            Object result = propertyList.getAttributeValue(PROPID_AGENT_QUERY_EXT);
		            if(result != null) {
		            	// The cast requires the attribute to be a String; the comparison itself
		            	// uses the raw value.
		            	String queryExtResults = (String)result;
		            	if("CallLiteQuery".equals(result)==true) {
			            	//Start a lite query; the listener logs its completion
		                	String reqID = "CasPingClient_" + me.getObjectID() + "_" + System.currentTimeMillis();
	                	    logger.log(Level.FINEST,
		                               "Running lite query for "+reqID);
		                	((IManageableEndpoint)me).query(2, reqID, new CasPingClientListener(reqID));
		            	
		            	} else {
			            	logger.log(Level.FINEST, "Query type not supported");
			            
		            	}
		            }
		 
	            } 
	            // True means an element was found; it holds even if no CAS access point was found
	            // or the event could not be queued.
	            return true;
	        } else
	        {
		        logger.log(Level.SEVERE, "No MEP with that GUID was found: " + guid);
		        return false;
	        }
		} else
        {
	        logger.log(Level.SEVERE, "No MEP with the UID was found: " + uniqueID);
	        return false;
        }

    }

    
    /**
     * Listener for the lite query started by sendAsyncPing.
     */
    private class CasPingClientListener implements IExtendedDiscoveryStatusListener
    {

    	/**
    	 * Discovery identifier this listener reports on; it is set once by the constructor.
    	 */
    	private String reqID = null;
    	
    	public CasPingClientListener(String reqID) {
    		this.reqID = reqID;
    	}
    	
    	/**
         * Status update for the asynchronous discovery; ignored.
         * @param discoveryIdentifier - String Identifier for discovery request used to call query 
         * @param status - Status of discovery
         */
    	public void discoveryProgressUpdate(String discoveryIdentifier, ResourceCollectionStatus status) {}
    	
    	/**
    	 * Completion of other discovery requests passed to this listener is ignored.
    	 */
    	public void discoveryComplete(String discoveryIdentifier, ResourceCollectionStatus status) 
    	{
    		if(discoveryIdentifier.equals(this.reqID) == true) {
    			logger.log(Level.FINEST,
    					"CasPingClient finished lite query for "+this.reqID+" with result " 
    					+ (status.getOverallStatus()));
    		}
    		
    	}
    }
    
    

    /**
     * Create an async ping event for the given managed endpoint.
     * @param propertyList - Property List with Query Attributes set.
     * @param oid - UID of MEP 
     * @return IEvent - the Event Object to handle
     * @throws USMSEventException Thrown whenever something goes wrong with the creation of the event
     */
    private IEvent
        getAsyncPingEvent(PropertyHintList propertyList, long oid)
            throws USMSEventException
    {
        // Severity, category and flags are fixed for every ping event; flags is not passed to the
        // event.
        short severity = 4;
        int category = 1;
        int flags = 1;
        String state = "Notify";
        // set to "Director" new eventType
        String family = "Director";
        // The qualifiers produce the event type Director/Topology/Notify, using the default
        // locale.
        String[] qualifiers = new String[]{"Topology", state};
        USMSEventType type =
            new USMSEventType(family, qualifiers, Locale.getDefault(), null);
        // add oid
        List<String> subvars = new ArrayList<String>();
        // The element's object ID is the only substitution variable and is also passed as the
        // event's object reference.
        subvars.add(Long.toString(oid)); 
        USMSEvent event = new USMSEvent(type,
        
            severity,
            
            category,
            
            0,
            
            0,
            
            oid,
            CAS_PING_EVENT_Key,
            subvars,
            null);
        event.setSender(ASYNC_SENDER);
        // The keyword is resolved against the systems resource bundle rather than a bundle of this
        // client.
        event.setTextKeywordAndBundleName(CAS_PING_EVENT_Key, SYSTEM_RESOURCES_BUNDLENAME);
        
        
        String compType = "OperatingSystem";
        // The component category lists an OperatingSystem resource's classes from the general to
        // the specific.
        String[] compCat = { "ManagedElement", "ManagedSystemElement", "LogicalElement",  "System" };
        event.setComponentCategory(compCat);
        event.setComponentType(compType);
        //Set the condition type
        event.setConditionType("NotifyState");
        // The condition value repeats the "Notify" state used in the type qualifiers.
        event.setConditionValue(state);
        
        return event;
        
    }

    /**
     * Reachable means a TCP connection to the port could be opened. No connect timeout is set, so
     * an address that does not answer blocks until the platform's connection timeout, and any
     * IOException counts as unreachable.
     */
    private boolean isReachable(InetAddress inetAddr, int port) { 
		boolean reachable = false; 
		try { 
			//Try to open a socket on the given address and port
			Socket s = new Socket(inetAddr, port); 
			s.close(); 
			logger.log(Level.FINE, "Able to connect to "+inetAddr); 
			reachable = true; 
		} catch (IOException ioe) { 
			logger.log(Level.WARNING, "Could not connect to "+inetAddr); 
		} 
		return reachable; 
	}

}
