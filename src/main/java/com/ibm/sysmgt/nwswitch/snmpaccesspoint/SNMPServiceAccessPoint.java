package com.ibm.sysmgt.nwswitch.snmpaccesspoint;

import com.ibm.sysmgmt.resource.caching.ResourceCachingException;
import com.ibm.sysmgmt.resource.collection.Property;
import com.ibm.sysmgmt.resource.collection.ResourceCollectionCriteria;
import com.ibm.sysmgmt.resource.collection.ResourceCollectionException;
import com.ibm.sysmgmt.resource.collection.ResourceCollectionStatus;
import com.ibm.sysmgmt.utils.PropertyHintList;
import com.ibm.usmi.client.services.IUsmiClientService;
import com.ibm.usmi.server.security.cts.impl.credential.snmp.SNMPCredential;
import com.ibm.usmi.server.security.cts.services.ICredential;
import com.ibm.usmi.server.security.cts.services.IIdentity;
import com.ibm.usmi.services.accesspoint.IServiceAccessPoint;
import com.ibm.usmi.services.discovery.IExtendedDiscoveryStatusListener;
import com.ibm.usmi.snmp.client.SNMP;
import com.ibm.usmi.snmp.client.SNMPAddressBlock;
import com.ibm.usmi.snmp.client.SNMPContext;
import com.ibm.usmi.snmp.client.SNMPDeviceData;
import com.ibm.usmi.snmp.client.SNMPEntity;
import com.ibm.usmi.snmp.client.SNMPPDU;
import com.ibm.usmi.snmp.client.TWGSNMPNewDevice;
import com.ibm.usmi.snmp.client.TWGSNMPNewDeviceCheck;
import com.ibm.usmi.snmp.client.helpers.SNMPResourceHelper;

import java.net.InetAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExecutableExtension;

/**
 * The SNMP Service Access Point implements a service that can check and authenticate against SNMP-enabled endpoints.
 */
public class SNMPServiceAccessPoint implements IServiceAccessPoint, IExecutableExtension {
    // Provide capability for storing SNMP port in DiscoveryCache in ResourceCachingService
    public static final String PROPID_SNMP_PORT = "SNMPPort"; //$NON-NLS-1$
    
    // Define a new int value and associate with SNMP port
    public static final int PROPTYPE_SNMP_PORT = 7;

    // Register the SNMP port with the caching service
    static final String[] PROP_KEYS = { PROPID_SNMP_PORT };   

    // Protocol name; replaced by the value given in plugin.xml.
    private static String PROTOCOL_NAME = "SNMP" ; //$NON-NLS-1$
    
    private static String ACCESS_TYPE = "SNMP"; //$NON-NLS-1$
    
    //Weight is defined in plugin.xml
    private static int PROTOCOL_WEIGHT = -1;
    
    public static final String CLASSNAME = SNMPServiceAccessPoint.class.getName();
    static Logger logger = Logger.getLogger("com.ibm.sysmgt.nwswitch");
    public static final int DEFAULT_PORT = 161;
    public static final int DEFAULT_TIMEOUT = 40000;
    public List<String> preDefinedNames = null;
    /**
     * no argument constructor required for IExecutableExtension
     */
    public SNMPServiceAccessPoint() {
        
    }

    /**
     * Constructor
     * @param communityNames - a list of valid community names
     */
    public SNMPServiceAccessPoint(List<String> communityNames) {
        preDefinedNames = communityNames;
    }

    /* 
     * (non-Javadoc)
     * @see com.ibm.usmi.services.accesspoint.IServiceAccessPoint#getProtocol()
     */
    public String getProtocol() {
        return PROTOCOL_NAME;
    }
    
    /*
     * (non-Javadoc)
     * @see com.ibm.usmi.services.accesspoint.IServiceAccessPoint#getWeighting(int)
     */
    public int getWeighting(int weightingType) {
        return PROTOCOL_WEIGHT;
    }

    // Default SNMP port as reported by the SNMP client.
    public int getDefaultPort() {
        return SNMP.getInstance().getDefaultPort();
    }

    /*
     * (non-Javadoc)
     * @see com.ibm.usmi.services.accesspoint.IServiceAccessPoint#query(java.lang.String, int, com.ibm.sysmgmt.utils.PropertyHintList)
     */
    public ResourceCollectionStatus query(String accessInfo, int queryLevel, PropertyHintList propertyList) {
        // Throws NullPointerException when propertyList is null, before any logging happens.
        String sourceMethod = "query( " + accessInfo + "," + queryLevel + "," + propertyList.toString() + ")";
        logger.entering(CLASSNAME, sourceMethod);

        // This will be the status returned.
        ResourceCollectionStatus stat = new ResourceCollectionStatus();
        // Starts at 5, which is also what a query level other than 1 or 2 returns, so unsupported
        // levels report the same as a success.
        stat.setOverallStatus(5);

        // Levels 1 and 2 both reduce to a community name check; a result of 0 from requestAccess
        // maps to status 5, anything else to 3.
        if (queryLevel == 1 || queryLevel == 2) {
            // Only the access info is used; the name, password and property list arguments are not
            // passed on.
            int result = requestAccess(accessInfo, null, null, null);
            if (logger.isLoggable(Level.FINE))
                logger.logp(Level.FINE, CLASSNAME, sourceMethod, "result is : " + result);
            if (result == 0)
                stat.setOverallStatus(5);
            else
                stat.setOverallStatus(3);

        } else if (queryLevel == 3) {
            logger.log(Level.FINE, "Not supported yet");
        } else {
            logger.log(Level.FINE, "Query level is not valid");
        }

        return stat;
    }
    
    /*
     * (non-Javadoc)
     * @see com.ibm.usmi.services.accesspoint.IServiceAccessPoint#query(com.ibm.sysmgmt.resource.collection.ResourceCollectionCriteria, java.lang.String, com.ibm.usmi.services.discovery.IExtendedDiscoveryStatusListener)
     */
    public void query(ResourceCollectionCriteria criteria, String reqID, IExtendedDiscoveryStatusListener listener) {
    }

    /*
     * (non-Javadoc)
     * @see com.ibm.usmi.services.accesspoint.IServiceAccessPoint#requestAccess(java.lang.String, java.lang.String, java.lang.String, com.ibm.sysmgmt.utils.PropertyHintList)
     */
    public int requestAccess(String access, String name, String password, PropertyHintList properties) {
        
        // Returns 0 when a community name worked and 5 otherwise.
        int requestResult = 0;
        // The password is masked so it never reaches the log.
        final String sourceMethod = "requestAcess(" + access + "," + name + "," + (password != null ? "****" : null) + "," + properties + ")";

        long startAccess = System.currentTimeMillis();

        if (logger.isLoggable(Level.FINE)) {
            logger.entering(CLASSNAME, sourceMethod);
            logger.fine("Starting SNMP request access for " + access + " at " + startAccess);
        }

        // The lock is only used for notifyAll in the listener; nothing waits on it, because
        // AccessRequest does all its checking synchronously in its constructor.
        Object sem = new Object();

        // Listener that receives the result of the access request.
        PDUResponseListener listener = new PDUResponseListener(sem);

        if (logger.isLoggable(Level.FINEST)) {
            logger.log(Level.FINEST, "Constructing access request for " + access);
        }

        // The constructor itself probes the device, first with stored credentials and then with
        // preDefinedNames, so this call blocks on network checks.
        AccessRequest accessRequest = new AccessRequest(access, preDefinedNames, listener);

        // Report the result of the access request to the listener.
        accessRequest.sendAccessRequest();

        // The ping result is 5 only when AccessRequest found a working community name.
        if (listener.getPingResult() == 5) {
            requestResult = 0;
            
            boolean incts = accessRequest.getInCTS();
            String communityName = accessRequest.getCommunity();
            // A name found among the pre-defined ones is saved so the next request finds it in CTS
            // first.
            if(!incts && communityName != null) {
                updateCTS(communityName, access);
            }
        }else {
            requestResult = 5;
        }
        

        if (logger.isLoggable(Level.FINE)) {
            logger.logp(Level.FINE, CLASSNAME, sourceMethod, " request result = " + requestResult);
            logger.fine("Total request access time for " + access + " is: " + (System.currentTimeMillis() - startAccess));
        }

        return requestResult;
    }
    
    //Adds credential info to CTS
    private void updateCTS(String communityName, String access){
        final String sourceMethod = "updateCTS"; //$NON-NLS-1$
        // Assumes the client service is currently tracked; a null here throws
        // NullPointerException.
        IUsmiClientService clientService = SNMPAccessPointPlugin.getClientService();
        ICredential snmpCredential = null;
        
        ArrayList<Integer> credentialTypes = new ArrayList<Integer>();
        // The same credential type, 3, is used when looking up credentials in AccessRequest, so
        // updates and lookups stay consistent.
        credentialTypes.add(new Integer(3));  
        List<IIdentity> identities = clientService.getCredentials(access, ACCESS_TYPE,
                credentialTypes);
        
        if(communityName != null) {
            snmpCredential = new SNMPCredential(communityName);
        }
        
        try {
            // An existing identity for this access info is updated rather than duplicated.
            if (identities != null && identities.size() > 0) {
                clientService.updateCredential(access, ACCESS_TYPE, communityName, snmpCredential);
            } else {
                clientService.addCredential(access, ACCESS_TYPE, communityName, snmpCredential);
            }
        } catch (Exception e) {
            // Failures are logged but not propagated, so requestAccess still reports success.
            if (logger.isLoggable(Level.WARNING)) {
                logger.logp(Level.WARNING, CLASSNAME, sourceMethod, "Fail to add SNMP credential.");
            }
            
            if (logger.isLoggable(Level.FINE)) {
                logger.throwing(CLASSNAME, sourceMethod, e);
            } 
        }
    }

    /*
     * (non-Javadoc)
     * @see com.ibm.usmi.services.accesspoint.IServiceAccessPoint#revokeAccess(java.lang.String)
     */
    public int revokeAccess(String accessInfo) {
        logger.entering(CLASSNAME, "revokeAccess"); //$NON-NLS-1$
        IUsmiClientService clientService = SNMPAccessPointPlugin.getClientService();
        // Always returns 0, whatever removeAllCredentials does.
        clientService.removeAllCredentials(accessInfo, ACCESS_TYPE); 
        return 0;
    }
    
    /*
     * (non-Javadoc)
     * @see org.eclipse.core.runtime.IExecutableExtension#setInitializationData(org.eclipse.core.runtime.IConfigurationElement, java.lang.String, java.lang.Object)
     */
    // Reads the protocol name and weight defined for this extension in plugin.xml
    public void setInitializationData(IConfigurationElement config, String propertyName, Object data) throws CoreException {
        String protocol = config.getAttribute("protocol"); //$NON-NLS-1$
        String weightString = config.getAttribute("accessweight");//$NON-NLS-1$

        // Only logged; a null weight then fails in parseInt below, which rethrows
        // NumberFormatException rather than a CoreException.
        if(protocol == null || weightString == null) {
            logger.log(Level.SEVERE, "Invalid plugin.xml: No protocol name or weight specified"); //$NON-NLS-1$
        }
        
        logger.log(Level.FINE, "Extension Protocol: " + protocol + ", Weigh: " + weightString);
        
        int weight = 0;
        try {
            weight = Integer.parseInt(weightString);
        } catch(NumberFormatException ex) {
            logger.log(Level.SEVERE, "Invalid plugin.xml: weight is not an integer"); //$NON-NLS-1$
            throw ex;
        }
        
        // Static fields, so the last initialised extension decides the protocol and weight seen by
        // every instance.
        PROTOCOL_NAME = protocol;
        PROTOCOL_WEIGHT = weight;

    }
    
    public List getProperties(List IDs, Locale locale) {
        return null;
    }
   
    public Property getProperty(String propID, Locale locale) {
        return null;
    }

    public List getPropertyIDList() {
        // Returns a fixed-size view backed by PROP_KEYS; adding to it throws
        // UnsupportedOperationException.
        return Arrays.asList(PROP_KEYS);
    }
    
    /**
     * This inner class holds the results of the ping and
     * listAvailableServices operations. Setting a result notifies
     * any threads waiting on the semaphore.
     */
    private class PDUResponseListener {
        
        /**
         * The semaphore object notified when a result is set. 
         */
        private Object sem;

        /* 
         * Hold the property list along with PDU response,
         * in case anyone want to see it.
         */
        private PropertyHintList propertyList=null;
        
        // Starting result for ping operation
        int pingResult=1;
        
        //Starting result for listAvailableService operation 
        int listAvailableServicesResult=1;
        
        /**
         * Construct this response listener with a semaphore.
         * @param sem - semaphore notified when a result is set.
         */
        public PDUResponseListener(Object sem) {
            // The semaphore is shared with the caller so that any thread waiting on it wakes when
            // either result is set.
            this.sem = sem;
        }
        
        /**
         * @return int - result of listAvailableService operation 
         */
        public int getListAvailableServicesResult() {
            return listAvailableServicesResult;
        }

        /**
         * @param listAvailableServicesResult - the int result of the listAvailableService on
         * the device.
         */
        public void setListAvailableServicesResult(int listAvailableServicesResult) {
            this.listAvailableServicesResult = listAvailableServicesResult;
            // The result field is written outside the lock and is not volatile, so a waiting
            // thread relies on the notify for visibility.
            synchronized(sem) {
                sem.notifyAll();
            }
        }
        
        
        /**
         * After setting the result,
         * notify any threads waiting on the semaphore.
         * @param result - the int result of the ping operation on the device.
         */
        public void setPingResult(int result) {
            pingResult = result;
            synchronized (sem) {
                sem.notifyAll();
            }
        }

        /**
         * @return pingResult -  The int result from the ping operation 
         */
        public int getPingResult() {
            return pingResult;
        }

        /**
         * @return propertyList - The Property List result from the ping operation.
         */
        public PropertyHintList getPropertyList() {     
            return propertyList;
        }
        /**
         * Set the property list returned by the request access operation.
         * @param propertyList - The propertyList object to hold.
         */
        public void setPropertyList(PropertyHintList propertyList) {
            this.propertyList = propertyList;            
        }
    }
    

    /**
     * This class is used to send a ping request to a device, and notify its listener
     * when a response is received.
     */
    static class PingRequest implements Observer {

        // Used to store some information needed for the pingrequest to send data to the server.
        private SNMPAddressBlock[] addressList;
        private SNMPDeviceData deviceData;
	    private PropertyHintList propertyList;    
        private PDUResponseListener responseListener;
	    private String accessInfo;
        
        // Used to ignore the ping request once aborted.
        private boolean ignorePing;
        
        // Used to store the IP address of the source of the request.
        private SNMPEntity sourceEntity = null;
        private SNMPEntity targetEntity = null;
        private SNMPContext context = null;   
     
        private boolean gotGoodPingPDU = false;
        
        /* 
        * Create a new PingRequest.
        * @param addressList	: address blocks of the device 
        * @param deviceData 	: the devices data.
        * @param propertyList	: the PHL that will hold new data.
        * @param listener   	: the listener receiving the result.
        * @param accessInfo		: The string representing the access info.
        */
        public PingRequest(SNMPAddressBlock[] addressList, SNMPDeviceData deviceData, PropertyHintList propertyList,
            			   PDUResponseListener listener, String accessInfo) {

        	this.addressList = addressList;
        	this.deviceData = deviceData;
		    this.propertyList = propertyList;
		    responseListener = listener;
		    this.accessInfo = accessInfo;    
        }

        /*
         * Sends a ping to the device.
         * The result is sent to the responseListener when received.
         */
        private void sendPing() {

            // Initialize the session.
            targetEntity = new SNMPEntity(addressList);
            // deviceData must already be set; the port and community name below come from it.
            targetEntity.SetPort(deviceData.getPort());

            context = new SNMPContext(deviceData.getCommunityName());
            

            // Retrieve the host address (=the local host).
            InetAddress localAddress = null;
            try {
                localAddress = InetAddress.getLocalHost();
                
                // Set the sourceEntity with the current host address.
                sourceEntity = new SNMPEntity(localAddress.getHostAddress());
            	                
            } catch (UnknownHostException exception) {
                logger.log(Level.SEVERE, "Ping request failed to get local address " + exception.toString());
                // 3 is the failure result, the same value AccessRequest uses when no community
                // name works.
                responseListener.setPingResult(3);
                return;
            }

            // Create a new SNMP PDU for the ping.
			SNMPPDU pingPDU = new SNMPPDU(160,this);

            // Set the version we'll use to communicate with the device.
            pingPDU.setVersion(deviceData.getVersion());

            // Add the variables that we want to retrieve from the devices.
            pingPDU.AddVblItem(0, "1.3.6.1.2.1.1.1.0"); //$NON-NLS-1$
            pingPDU.AddVblItem(0, "1.3.6.1.2.1.1.2.0"); //$NON-NLS-1$
            pingPDU.AddVblItem(0, "1.3.6.1.2.1.1.3.0"); //$NON-NLS-1$
            pingPDU.AddVblItem(0, "1.3.6.1.2.1.1.4.0"); //$NON-NLS-1$
            pingPDU.AddVblItem(0, "1.3.6.1.2.1.1.5.0"); //$NON-NLS-1$
            pingPDU.AddVblItem(0, "1.3.6.1.2.1.1.6.0"); //$NON-NLS-1$

            // Send the PDU request.
            logger.log(Level.FINEST, "Sending ping request to " + deviceData.getIpAddress());
            // The reply arrives asynchronously through update on this object, registered as the
            // PDU's observer.
            if (SNMP.getInstance().SubmitPDU(sourceEntity, targetEntity, context, pingPDU) != 1)
                logger.log(Level.SEVERE, "Ping request failed to send PDU");

        }
        
        /**
         * Ignore the current ping request
         */
        private void abortPing() {
            ignorePing = true;
        }

        /*
         * (non-Javadoc)
         * @see java.util.Observer#update(java.util.Observable, java.lang.Object)
         */
        public void update(Observable o, Object arg) {
            // a response was received from the device
            responseListener.setPingResult(5);
            // Any callback counts as a response; the argument and content of the PDU are not
            // checked.
            responseListener.setListAvailableServicesResult(5);
        }
    }

    /**
     * This inner class finds a valid community name for a device,
     * first from CTS and then from the pre-defined community names.
     *
     */
    class AccessRequest {

        private PDUResponseListener responseListener;
        private String accessInfo;
        private boolean ignoreAccessRequest = false;
        private String communityName;
        private SNMPDeviceData deviceData = null;
        private boolean inCTS = false;
        /**
         * Constructs a new Access Request
         * @param accessInfo
         * @param communityNames - a list of valid community names
         * @param listener
         */
        public AccessRequest(String accessInfo, List<String> communityNames, PDUResponseListener listener) {
            this.accessInfo = accessInfo;
            this.responseListener = listener;

            // listener must not be null here, or toString throws before the lookup starts.
            final String sourceMethod = "Constructor: AccessRequest(" + accessInfo + "," + listener.toString() + ")";

            if (logger.isLoggable(Level.FINE)) {
                logger.entering(CLASSNAME, sourceMethod);
            }
            
            // 1. Check to see if device is in CTS
            IUsmiClientService clientService = SNMPAccessPointPlugin.getClientService();
            
            List<Integer> credentialTypes = new ArrayList<Integer>();
            // Credential type 3 is the one updateCTS writes, so names saved there are found here.
            credentialTypes.add(new Integer(3));  
            
            List<IIdentity> identities = clientService.getCredentials(accessInfo, ACCESS_TYPE,
                    credentialTypes);
            
            
            if ((identities != null && identities.size() > 0 )) {
                // Get credentials from CTS.
                List<String> configuredCommunity = new ArrayList<String>();

                for (IIdentity identity : identities) {
                    // The user principal of each identity is treated as a community name.
                    configuredCommunity.add(identity.getUserPrincipal());
                }
                
                try {
                    // Check if CTS communityName is valid
                    communityName = checkSNMPDevice(deviceData, configuredCommunity, accessInfo);
                } catch (Exception e) {
                    if (logger.isLoggable(Level.SEVERE))
                        logger.log(Level.SEVERE, "The configuration data cound not be recovered, request access failed.");
                    
                    if (logger.isLoggable(Level.FINE))
                        logger.throwing(CLASSNAME, sourceMethod, e);
                }
            }
            
            //A valid community name from CTS means the device is already in CTS
            if(communityName != null) {
                // inCTS is true only when a stored name worked, which stops requestAccess writing
                // it to CTS again.
                inCTS = true;
            }else {
                // 2. If device is not in CTS, then check if the communityname is valid
                if (logger.isLoggable(Level.FINEST))
                    logger.log(Level.FINEST, "Starting SNMP request access using pre-defined community names!!!!" );           
               
                try {
                    if (logger.isLoggable(Level.FINE))
                        logger.logp(Level.FINE, CLASSNAME, sourceMethod, "Restoring device data");
                    
                    //Try the pre-defined community names
                    communityName = checkSNMPDevice(deviceData, communityNames, accessInfo);
                    
                    if (logger.isLoggable(Level.INFO))
                        logger.logp(Level.INFO, CLASSNAME, sourceMethod, "community name found: " + (communityName != null));
                } catch (Exception e) {
                    if (logger.isLoggable(Level.SEVERE))
                        logger.log(Level.SEVERE, "The configuration data cound not be recovered, request access failed.");
                    
                    if (logger.isLoggable(Level.FINE))
                        logger.throwing(CLASSNAME, sourceMethod, e);
                    
                }
                
                if (logger.isLoggable(Level.FINE))
                    logger.exiting(CLASSNAME, sourceMethod);
            }
        }

        /**
         * Puts the result of the access request in the
         * PDUResponseListener for this instance of AccessRequest:
         * success if a valid community name was found, error otherwise.
         */
        public void sendAccessRequest() {
            final String sourceMethod = "sendAccessRequest()";
            if (logger.isLoggable(Level.FINE)) {
                logger.entering(CLASSNAME, sourceMethod);
            }
            
            if(communityName != null) {
                if (logger.isLoggable(Level.FINE)) {
                    logger.logp(Level.FINE, CLASSNAME, sourceMethod, "Request access is successful. Sending result...");
                }
                
                // Only the ping result is set; the listAvailableServices result stays at its
                // starting value of 1.
                responseListener.setPingResult(5);
            }else {
                if (logger.isLoggable(Level.FINE)) {
                    logger.logp(Level.FINE, CLASSNAME, sourceMethod, "Request access failed. Sending result...");
                }
                
                responseListener.setPingResult(3);
            }
        }
        
        /**
         * Returns the community name used for this Access Request
         * @return
         */
        public String getCommunity() {
            return communityName;
        }
        
        /**
         * Returns whether the device is in CTS.
         * @return
         */
        public boolean getInCTS() {
            return inCTS;
        }
        
        private void abortAccessRequest() {
            ignoreAccessRequest = true;
        }
    }

    /**
     * This method returns the IP address from the access info uri.
     * @param accessInfo
     * @return
     * @throws URISyntaxException
     */
    public static String getIPAddressFromAccessInfo(String accessInfo)
            throws URISyntaxException {
        String ipaddress = null;
        String sourceMethod = "getIPAddressFromAccessInfo"; //$NON-NLS-1$
        URI uri = null;
        // Throws URISyntaxException on malformed input; a URI with no host yields null.
        uri = new URI(accessInfo);
        ipaddress = uri.getHost();
        if (logger.isLoggable(Level.FINE)) {
            logger.logp(Level.FINE, CLASSNAME, sourceMethod, "ip address : " + ipaddress); //$NON-NLS-1$
        }
        return ipaddress;
    }
    
    /**
     * This method attemps an SNMP connection to the device and tries to authenticate with provided SNMP community names 
     * @param deviceData - data about the device
     * @param communityNames - a list of valid community names
     * @param accessInfo - device in URI format
     * @return
     * @throws URISyntaxException
     */
    private static String checkSNMPDevice(SNMPDeviceData deviceData, List<String> communityNames, String accessInfo)
                throws URISyntaxException
    {
        boolean snmpResult = false;
        String community = null;

        final String sourceMethod = "checkSNMPDevice"; //$NON-NLS-1$
        
        try {
            // On a parse failure deviceData stays as passed in, which is null from AccessRequest,
            // so no name from the access info is added.
            deviceData = SNMPResourceHelper.parseDeviceData(accessInfo);
        } catch (ResourceCachingException e) {
            if (logger.isLoggable(Level.SEVERE)) {
                logger.logp(
                        Level.SEVERE,
                        CLASSNAME,
                        sourceMethod,
                        "Can't parse Device Data, Resource caching exception."); //$NON-NLS-1$
            }

            if (logger.isLoggable(Level.FINE)) {
                logger.throwing(CLASSNAME, sourceMethod, e);
            }
        }
        catch (ResourceCollectionException ce) {
            if (logger.isLoggable(Level.SEVERE)) {
                logger.logp(
                        Level.SEVERE,
                        CLASSNAME,
                        sourceMethod,
                        "Can't parse Device Data, resource collection exception"); //$NON-NLS-1$
            }

            if (logger.isLoggable(Level.FINE)) {
                logger.throwing(CLASSNAME, sourceMethod, ce);
            }
        
        }
        
        // An instance made without a pre-defined list passes null, which counts as empty.
        if (communityNames == null) {
            communityNames = new ArrayList<String>();
        }

        String communityName = null;
        if (deviceData != null)  {
            communityName = deviceData.getCommunityName();        
            if(communityName != null) {
                // Tried after the given names, on a copy, so the caller's pre-defined list stays
                // as it is.
                communityNames = new ArrayList<String>(communityNames);
                communityNames.add(communityName);
            }
        }
        
        String ipAddress = getIPAddressFromAccessInfo(accessInfo);
        
        // Step1: check whether the device is one snmp device
        Iterator<String> iterator = communityNames.iterator();   
        // Names are tried in list order and the first one that the check accepts wins; an empty
        // list returns null.
        while (iterator.hasNext()) {
            communityName = iterator.next();
            try {
                // A failed construction or check for one name is logged and the loop moves on to
                // the next name.
                TWGSNMPNewDevice snmpDevice = new TWGSNMPNewDevice(ipAddress, communityName, false);
                TWGSNMPNewDeviceCheck deviceCheck = null;
                deviceCheck = new TWGSNMPNewDeviceCheck(snmpDevice);
                snmpResult = deviceCheck.isSNMP();
            } catch (Exception e) {
                if (logger.isLoggable(Level.SEVERE))
                    logger.logp(Level.SEVERE, CLASSNAME, sourceMethod,
                            "Invalid communityname for " + accessInfo); //$NON-NLS-1$
 
                if (logger.isLoggable(Level.FINE))
                    logger.throwing(CLASSNAME, sourceMethod, e);
            }
            
            if (snmpResult) {
                community = communityName;
                break;
            }
        }
        
        if (logger.isLoggable(Level.FINE)) {
            logger.logp(Level.FINE, CLASSNAME, sourceMethod,
                    "SNMP device result: " + snmpResult); //$NON-NLS-1$
        }
        // Null when no name worked, which callers read as access failure.
        return community;     
        
    }
}
