package com.ibm.usmi.systems.accesspoint.cim;

import com.ibm.sysmgmt.resource.collection.Property;
import com.ibm.sysmgmt.resource.collection.ResourceCollectionCriteria;
import com.ibm.sysmgmt.resource.collection.ResourceCollectionStatus;
import com.ibm.sysmgmt.utils.Copyright;
import com.ibm.sysmgmt.utils.PropertyHintList;
import com.ibm.usmi.client.cim.IUsmiCimClient;
import com.ibm.usmi.client.cim.sblimimpl.helpers.CimCertificatePushClient;
import com.ibm.usmi.client.cim.sblimimpl.helpers.CimSubscriptionClient;
import com.ibm.usmi.client.cim.sblimimpl.helpers.PowerPropertyCollector;
import com.ibm.usmi.properties.OSTypeProperty;
import com.ibm.usmi.services.accesspoint.IServiceAccessPoint;
import com.ibm.usmi.services.discovery.IExtendedDiscoveryStatusListener;
import com.ibm.usmi.systems.endpoint.CimHelper;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.cim.CIMInstance;
import javax.cim.CIMObjectPath;
import javax.cim.CIMProperty;
import javax.cim.UnsignedInteger16;
import javax.wbem.CloseableIterator;
import javax.wbem.WBEMException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExecutableExtension;

@Copyright("\n\nLicensed Materials - Property of IBM\n\n(C) Copyright IBM Corp. 2006, 2010 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nIBM Corp.\n\n\n")
public class CIMServiceAccessPoint implements IServiceAccessPoint, IExecutableExtension {

    /**
     * PROPERTY NO - WBEM_USES_HTTP - EXPLANATION: Port number for CIMOM HTTP -
     * Integer
     */
    public static final String PROPID_WBEM_HTTP_PORT = "WbemHttpPort";

    /**
     * PROPERTY NO - WBEM_USES_HTTP - EXPLANATION: Port number for CIMOM HTTP -
     * Integer
     */
    public static final int PROPTYPE_WBEM_HTTP_PORT = 7;

    /**
     * PROPERTY NO - WBEM_USES_HTTPS - EXPLANATION: Port number for CIMOM HTTPS -
     * Integer
     */
    public static final String PROPID_WBEM_HTTPS_PORT = "WbemHttpsPort";

    /**
     * PROPERTY NO - WBEM_USES_HTTPS - EXPLANATION: Port number for CIMOM HTTPS -
     * Integer
     */
    public static final int PROPTYPE_WBEM_HTTPS_PORT = 7;

    /**
     * PROPERTY NO - USES_LISTENER_HTTP - EXPLANATION: Port number for CIMOM
     * Listener HTTP - Integer
     */
    public static final String PROPID_WBEM_LISTENER_HTTP_PORT = "WbemListenerHttpPort";

    /**
     * PROPERTY NO - USES_LISTENER_HTTP - EXPLANATION: Port number for CIMOM
     * Listener HTTP - Integer
     */
    public static final int PROPTYPE_WBEM_LISTENER_HTTP_PORT = 7;

    /**
     * PROPERTY NO - USES_LISTENER_HTTPS - EXPLANATION: Port number for CIMOM
     * Listener HTTPS - Integer
     */
    public static final String PROPID_WBEM_LISTENER_HTTPS_PORT = "WbemListenerHttpsPort";

    /**
     * PROPERTY NO - USES_LISTENER_HTTPS - EXPLANATION: Port number for CIMOM
     * Listener HTTPS - Integer
     */
    public static final int PROPTYPE_WBEM_LISTENER_HTTPS_PORT = 7;

    static final String[] PROP_KEYS = {PROPID_WBEM_HTTP_PORT, PROPID_WBEM_HTTPS_PORT, PROPID_WBEM_LISTENER_HTTP_PORT,
            PROPID_WBEM_LISTENER_HTTPS_PORT};

    private static String PROTOCOL_NAME = null;

    private static int PROTOCOL_ACCESS_WEIGHT = -1;

    private static int PROTOCOL_QUERY_WEIGHT = -1;

    private static int PROTOCOL_MGMT_WEIGHT = -1;

    /**
     * Class Name. Nothing fancy here.
     */
    public static final String CLASSNAME = CIMServiceAccessPoint.class.getName();

    /**
     * Generic Logger used throughout the class.
     */
    static Logger logger = Logger.getLogger("com.ibm.usmi.systems");

    /**
     * Default port for CIMOM over HTTPS
     */
    public static final int DEFAULT_PORT = 5989;

    /**
     * Default CIM namespace
     */
    public static final String DEFAULT_NAMESPACE = "/root/ibmsd";

    /**
     * Namespace where you can get general CIM info about the CIMOM/system
     */
    public static final String INTEROP_NAMESPACE = "/root/PG_InterOp";

    private static final TimeZone gmtTimeZone = TimeZone.getTimeZone("GMT");

    /**
     * Property ID for Management Hardware IP address
     */
    public static final String PROPID_MGMTHW_IP_ADDR = "MgmtCtrlIPv4Address";

    /**
     * Property Type for Management Hardware IP address
     */
    public static final int PROPTYPE_MGMTHW_IP_ADDR = 1;

    /**
     * Property ID for Management Hardware type
     */
    public static final String PROPID_MGMTHW_TYPE = "MgmtHwType";

    /**
     * Property Type for Management Hardware type
     */
    public static final int PROPTYPE_MGMTHW_TYPE = 1;

    /**
     * Property ID used to look up the AIX/VIOS OS type
     */
    public static final String PROPID_AIX_VIOS_OS_TYPE = "AIX_VIOS_OS_TYPE";

    /**
     * Property Type for AIX/VIOS OS Type
     */
    public static final int PROPTYPE_AIX_VIOS_OS_TYPE = 1;

    private static final String PROPID_DOMAIN = "Domain";

    /**
     * Maps property IDs to { CIM namespace, CIM classname, CIM property }
     */
    private static Map<String, String[]> propertyToCIMMap = new HashMap<String, String[]>(23);

    /**
     * OS-specific property maps, selected by OS type in findOsType. They share keys, and
     * osSpecificProperties is the union of those keys.
     */
    private static Map<String, String[]> windowsPropertyToCIMMap, aixPropertyToCIMMap, viosPropertyToCIMMap,
            genericPropertyToCIMMap;

    private static Set<String> osSpecificProperties;

    // Map <Property ID, new String[] { CIM namespace, CIM classname,
    // CIM property }>
    static {
        // Property ID, New String[]{CIM namespace, CIM classname, CIM property}
        propertyToCIMMap.put("OSType", new String[] {"root/ibmsd", "IBMPSG_OperatingSystem", "OSType"});
        // This reads root/cimv2 CIM_OperatingSystem, which is used only to tell AIX (9) from VIOS
        // (reported as 27).
        propertyToCIMMap.put(PROPID_AIX_VIOS_OS_TYPE, new String[] {"root/cimv2", "CIM_OperatingSystem", "OSType"});
        propertyToCIMMap.put("SystemBoardUUID", new String[] {"root/ibmsd", "IBMPSG_ComputerSystemDetails",
                "SystemUUID"});
        propertyToCIMMap.put("MachineType", new String[] {"root/ibmsd", "IBMPSG_ComputerSystemDetails", "Model"});
        propertyToCIMMap.put("SerialNumber", new String[] {"root/ibmsd", "IBMPSG_ComputerSystemDetails",
                "SerialNumber"});
        propertyToCIMMap.put("VMID", new String[] {"root/ibmsd", "IBMPSG_ComputerSystem", "LPARID"});
        propertyToCIMMap.put("Architecture", new String[] {"root/ibmsd", "IBMPSG_DirectorAgent", "Architecture"});
        propertyToCIMMap.put("AddressWidth", new String[] {"root/ibmsd", "IBMPSG_Processor", "AddressWidth"});
        propertyToCIMMap.put("ProcVendor", new String[] {"root/ibmsd", "IBMPSG_Processor", "Manufacturer"});
        propertyToCIMMap.put("ComputerName", new String[] {"root/ibmsd", "IBMPSG_ComputerSystem", "Name"});
        propertyToCIMMap.put("UniqueID", new String[] {"root/ibmsd", "IBMPSG_DirectorAgent", "UniqueSystemID"});
        propertyToCIMMap.put("LiteAgentMgmtSoftwareName", new String[] {"root/ibmsd", "IBMPSG_DirectorAgent",
                "ProductName"});
        propertyToCIMMap.put("LiteAgentMgmtSoftwareVersion", new String[] {"root/ibmsd", "IBMPSG_DirectorAgent",
                "IdentifyingNumber"});
        propertyToCIMMap.put("LiteAgentMgmtSoftwareVendor", new String[] {"root/ibmsd", "IBMPSG_DirectorAgent",
                "Vendor"});
        propertyToCIMMap.put("MgmtCtrlIPv4Address", new String[] {"root/ibmsd",
                "IBMx_MgmtHwIPProtocolEndPoint", "IPv4Address"});
        propertyToCIMMap.put("MgmtHwType", new String[] {"root/ibmsd", "IBMPSG_ASMSystemState", "ASMDetected"});

        // CIM namespace, CIM classname, CIM property
        windowsPropertyToCIMMap = new HashMap<String, String[]>(23);
        aixPropertyToCIMMap = new HashMap<String, String[]>(23);
        viosPropertyToCIMMap = new HashMap<String, String[]>(23);
        genericPropertyToCIMMap = new HashMap<String, String[]>(23);
        osSpecificProperties = new HashSet<String>();

        windowsPropertyToCIMMap.put("OSVersion", new String[] {"root/ibmsd", "IBMPSG_OperatingSystem", "Version"});
        windowsPropertyToCIMMap.put("CurrentTimeZone", new String[] {"root/ibmsd", "IBMPSG_OperatingSystem",
                "CurrentTimeZone"});
        windowsPropertyToCIMMap.put("IPv4Address", new String[] {"root/cimv2", "Win32_NetworkAdapterConfiguration",
                "IPAddress"});
        windowsPropertyToCIMMap.put("HostName", new String[] {"root/cimv2", "Win32_NetworkAdapterConfiguration",
                "DNSHostName"});
        windowsPropertyToCIMMap.put(PROPID_DOMAIN, new String[] {"root/cimv2", "Win32_NetworkAdapterConfiguration",
                "DNSDomain"});
        windowsPropertyToCIMMap.put("MACAddress", new String[] {"root/cimv2", "Win32_NetworkAdapterConfiguration",
                "MACAddress"});
        osSpecificProperties.addAll(windowsPropertyToCIMMap.keySet());

        aixPropertyToCIMMap.put("OSVersion", new String[] {"root/cimv2", "AIX_OperatingSystem", "Version"});
        aixPropertyToCIMMap.put("CurrentTimeZone", new String[] {"root/cimv2", "AIX_OperatingSystem",
                "CurrentTimeZone"});
        aixPropertyToCIMMap.put("IPv4Address", new String[] {"root/cimv2", "AIX_IPProtocolEndPoint", "IPv4Address"});
        aixPropertyToCIMMap.put("HostName", new String[] {"root/cimv2", "AIX_IPProtocolEndPoint", "SystemName"});
        aixPropertyToCIMMap.put("MACAddress", new String[] {"root/cimv2", "AIX_EthernetLANEndpoint", "MACAddress"});
        osSpecificProperties.addAll(aixPropertyToCIMMap.keySet());

        viosPropertyToCIMMap.put("OSVersion", new String[] {"root/cimv2", "VIOS_OperatingSystem", "Version"});
        viosPropertyToCIMMap.put("CurrentTimeZone", new String[] {"root/cimv2", "VIOS_OperatingSystem",
                "CurrentTimeZone"});
        viosPropertyToCIMMap.put("IPv4Address", new String[] {"root/cimv2", "AIX_IPProtocolEndPoint", "IPv4Address"});
        viosPropertyToCIMMap.put("HostName", new String[] {"root/cimv2", "AIX_IPProtocolEndPoint", "SystemName"});
        viosPropertyToCIMMap.put("MACAddress", new String[] {"root/cimv2", "AIX_EthernetLANEndpoint", "MACAddress"});
        osSpecificProperties.addAll(viosPropertyToCIMMap.keySet());

        genericPropertyToCIMMap.put("OSVersion", new String[] {"root/ibmsd", "IBMPSG_OperatingSystem", "Version"});
        genericPropertyToCIMMap.put("CurrentTimeZone", new String[] {"root/ibmsd", "IBMPSG_OperatingSystem",
                "CurrentTimeZone"});
        genericPropertyToCIMMap.put("IPv4Address", new String[] {"root/ibmsd",
                "IBMPSG_NetworkAdapterConfiguration", "IPAddress"});
        genericPropertyToCIMMap.put("HostName", new String[] {"root/ibmsd",
                "IBMPSG_NetworkAdapterConfiguration", "DNSHostName"});
        genericPropertyToCIMMap.put("Domain", new String[] {"root/ibmsd",
                "IBMPSG_NetworkAdapterConfiguration", "DNSDomain"});
        genericPropertyToCIMMap.put("MACAddress", new String[] {"root/ibmsd",
                "IBMPSG_NetworkAdapterConfiguration", "MACAddress"});
        osSpecificProperties.addAll(genericPropertyToCIMMap.keySet());

    }

    /**
     * @{inheritDoc}
     * @see com.ibm.usmi.services.accesspoint.IServiceAccessPoint#getProtocol()
     */
    public String getProtocol() {
        return PROTOCOL_NAME;
    }

    /**
     * @{inheritDoc}
     * @see com.ibm.usmi.services.accesspoint.IServiceAccessPoint#getWeighting(int)
     */
    public int getWeighting(int weightType) {
        // Weight codes: 10 is access, 20 is query, and 30 is management. Any other code gives -1,
        // as do weights not yet set by setInitializationData.
        switch (weightType) {
            case 20: // query weight
                return PROTOCOL_QUERY_WEIGHT;
            case 30: // management weight
                return PROTOCOL_MGMT_WEIGHT;
            case 10: // access weight
                return PROTOCOL_ACCESS_WEIGHT;
        }
        return -1;
    }

    /**
     * Get host from URI scheme of the form "<scheme>://<host>:<port/<namespace>/<classname>" from the specified string
     * buffer.
     * 
     * @param accessInfo
     *            the URI schemee.
     * @return the host.
     */
    public static String getIPAddressFromAccessInfo(String accessInfo) {

        logger.log(Level.INFO, "Parsing access info " + accessInfo);

        String host = "";

        try {
            URI u = new URI(accessInfo);

            host = u.getHost();

            // A string that does not parse as a URI with a host, such as a bare address, is
            // returned as it is. A URISyntaxException leaves an empty string.
            if (host == null) {
                host = accessInfo;
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Could not get IP.  Error is: " + e);
        }// end catch

        return host;
    }

    /**
     * @{inheritDoc}
     */
    public ResourceCollectionStatus query(String accessInfo, int level, PropertyHintList propertyList) {
        logger.entering(CLASSNAME, "query");
        ResourceCollectionStatus status = new ResourceCollectionStatus();

        // Get the IP
        if (level == 1) {
            String ip = getIPAddressFromAccessInfo(accessInfo);

            if (ip == null) {
                logger.log(Level.SEVERE, "Could not parse IP");
                status.setOverallStatus(3); // offline

                return status;
            } // end if

            try {
                URI u = new URI(accessInfo);

                String host = u.getHost();

                int port = u.getPort();

                if (host == null) {
                    host = ip;
                } // end if

                // A URI without an explicit port gives -1; the default CIMOM HTTPS port is used then.
                if (port == -1) {
                    port = DEFAULT_PORT;

                } // end if
                InetAddress inetaddress = InetAddress.getByName(host);
                // Level 1 only checks that a TCP connection opens, and it is closed at once.
                // Reaching the port means status 5, and any failure means 3.
                Socket s = new Socket(inetaddress, port);

                s.close();

                logger.log(Level.FINE, "System is online");
                status.setOverallStatus(5); // online

                return status;
            } catch (IOException ioe) {
                logger.log(Level.SEVERE, "Could not connect to : " + accessInfo);
                status.setOverallStatus(3);

                return status;
            } catch (IllegalArgumentException iae) {
                logger.log(Level.SEVERE, "Invalid access info : " + accessInfo);
                status.setOverallStatus(3);

                return status;
            } catch (URISyntaxException use) {
                logger.log(Level.SEVERE, "Could not parse : " + accessInfo);
                status.setOverallStatus(3);

                return status;
            }
        }// end if(level == DISCOVERED_LEVEL)
        else if (level == 2) {
            return queryLite(accessInfo, propertyList);
        }// end if(level == LITE_LEVEL)
        else if (level == 3) {
            // NOTE: Not supported yet
            logger.log(Level.FINE, "Not supported yet");
        }// end if(level == PROFILED_LEVEL)
        else {
            logger.log(Level
                    .FINE, "Query level is not valid");
        }// end else

        // Levels 3 and unknown levels still report online.
        status.setOverallStatus(5);

        return status;
    }

    /**
     * Pulls down CIM instances of interest.
     * 
     * @param status
     *            the overall resource collection status. This is modified if something goes wrong.
     * @param client
     * @param propertiesToCIM
     * @param propertyNames
     * @return the CIM instances, keyed by CIM class name.
     * @throws Exception
     *             any exception thrown from a client library. This can, for example, be in the case of a CIM error with
     *             a RuntimeException cause.
     */
    protected Map<String, Collection<CIMInstance>> findCIMInstances(ResourceCollectionStatus status,
            IUsmiCimClient client, Map<String, String[]> propertiesToCIM, Collection<String> propertyNames)
            throws Exception {
        // This copies the names so the caller's set is not changed by the add and retainAll calls
        // below.
        Collection<String> ids = new HashSet<String>(propertyNames);

        // Always collect AddressWidth and ProcVendor since the architecture and VMID checks use them.
        ids.add("AddressWidth");
        ids.add("ProcVendor");

        // Remove all properties that we shouldn't bother collecting.
        ids.retainAll(propertiesToCIM.keySet());

        // Collect all of the requested information from CIM.
        Map<String, Collection<CIMInstance>> allInstances = new HashMap<String, Collection<CIMInstance>>();
        for (String propName : ids) {
            String[] cimInfo = propertiesToCIM.get(propName);
            String cimClassName = cimInfo[1];
            if (logger.isLoggable(Level.FINEST)) {
                logger.log(Level.FINEST, "property name=" + propName + ", cimClassName=" + cimClassName);
            }
            // Several properties share one CIM class, so each class is enumerated only once per
            // call. The result map is keyed by class name alone, not namespace.
            if (allInstances.containsKey(cimClassName)) {
                continue;
            } // end if
            try {
                allInstances.put(cimClassName, findCIMInstances(status, client, cimInfo[0], cimClassName));
            } catch (WBEMException e) {
                // Report access problems (e.g. a bad CIMOM password) and connection problems through the status.
                switch (e.getID()) {
                    case WBEMException.CIM_ERR_FAILED:
                        logger.logp(Level.WARNING, CLASSNAME, "findCIMInstances", "Unknown CIM ERROR");
                        // Only CIM_ERR_FAILED and CIM_ERR_ACCESS_DENIED stop the loop. Other WBEM
                        // errors and any other exception are logged, and the next class is still
                        // tried.
                        if (isInvalidChallenge(e.getCause())) {
                            logger.log(Level.WARNING, "Invalid challenge");
                            // Status 7 makes queryLite reset subscriptions and remove credentials
                            // for this access point.
                            status.setOverallStatus(7); // accessor error
                            return allInstances;
                        }
                        if (checkIfCIMOMConnectionIssue(e)) {
                            logger.throwing(CLASSNAME, "findCIMInstances", e);
                            logger.logp(Level.WARNING,
                                    CLASSNAME,
                                    "findCIMInstances",
                                    "CIMOM should be down");
                            // Status 3 marks the system offline. Callers check for it and stop
                            // collecting.
                            status.setOverallStatus(3); // offline
                            return allInstances;
                        }
                        break;
                    case WBEMException.CIM_ERR_ACCESS_DENIED:
                        logger.log(Level.WARNING, "Access Denied");
                        status.setOverallStatus(7);
                        return allInstances;

                }
                if (logger.isLoggable(Level.FINE)) {
                    logger.log(Level.FINE, "Exception, Can not get CIM instances for :" + cimClassName);
                    logger.log(Level.FINE, e.toString());
                }
            } catch (Exception e) {
                logger.throwing(CLASSNAME, "findCIMInstances", e);
            } // end catch
        } // end for (String propName : ids)

        return allInstances;
    }// end findCIMInstances()

    private boolean isInvalidChallenge(Throwable t) {
        if (t != null) {
            String desc = t.getMessage();

            if (desc != null && desc.equals("Invalid challenge")) {
                return true;
            } // end if
        } // end if

        return false;
    }

    private boolean checkIfCIMOMConnectionIssue(WBEMException e) {

        if (e != null && e.getCause() != null && e.getCause() instanceof SocketException) {
            return true;
        }

        return false;
    }

    /**
     * Retrieves all of the instances from CIM that match a specific CIM namespace and class name.
     * 
     * @param status
     *            the overall resource collection status. This is modified if something goes wrong.
     * @param client
     *            the CIM client.
     * @param cimNameSpace
     *            the CIM Name Space.
     * @param cimClassName
     *            the CIM class name.
     * @return the CIM class instances.
     */
    protected Collection<CIMInstance> findCIMInstances(ResourceCollectionStatus status, IUsmiCimClient client,
            String cimNameSpace, String cimClassName) throws Exception {
        List<CIMInstance> instances = new ArrayList<CIMInstance>();
        logger.log(Level.FINEST, "Enumerating instances of " + cimClassName);

        // With no client, the system is treated as offline and an empty set is returned. Because
        // findCIMInstances catches only exceptions, not this status, the loop in the caller
        // continues, but findOsType checks the status afterwards.
        if (client == null) {
            status.setOverallStatus(3);
            return Collections.emptySet();
        } // end if

        CIMObjectPath cop = new CIMObjectPath(cimClassName, cimNameSpace);
        // Instances are fully buffered into a list. The iterator is not closed here.
        CloseableIterator it = client.enumerateInstances(cop, false, true, true, null);
        if (it != null) {
            while (it.hasNext()) {
                instances.add((CIMInstance) it.next());
            } // end while
        } // end if
        logger.log(Level.FINEST, "Number of instances found " + instances.size());

        return instances;
    } // end findCIMInstances()

    protected int findOsType(IUsmiCimClient client, Map<String, String[]> allCimPropertiesMap,
            Map<String, Collection<CIMInstance>> instancesMap, Collection<String> propertyNames,
            ResourceCollectionStatus status) {
        int osType = 1;

        try {
            // The first pass fills the root/ibmsd instances for the requested properties. The
            // second pass always adds CIM_OperatingSystem, because the AIX/VIOS check in
            // getOsTypeValue reads it even when the caller did not ask for it.
            instancesMap.putAll(findCIMInstances(status, client, propertyToCIMMap, propertyNames));
            if (status.getOverallStatus() == 3
                    || status.getOverallStatus() == 7) {
                return osType;
            }
            // AIX & VIOS will be distinguished from each other by AIX_VIOS_OS_TYPE
            Collection<String> tempProps = new ArrayList<String>();
            tempProps.add(PROPID_AIX_VIOS_OS_TYPE);
            instancesMap.putAll(findCIMInstances(status, client, propertyToCIMMap, tempProps));
            if (status.getOverallStatus() == 3
                    || status.getOverallStatus() == 7) {
                return osType;
            }

            allCimPropertiesMap.putAll(propertyToCIMMap);

            if (requiresOsType(propertyNames)) {
                osType = getOsTypeValue(propertyToCIMMap, instancesMap);

                // The OS-specific map is chosen only after the OS type is known. Its classes are
                // then enumerated in a third pass and merged into allCimPropertiesMap, so later
                // lookups of OSVersion, IPv4Address and the like resolve through it.
                Map<String, String[]> osProps = genericPropertyToCIMMap;
                if (OSTypeProperty.isWindows(osType)) {
                    osProps = windowsPropertyToCIMMap;
                } else if (OSTypeProperty.isAIX(osType)) {
                    osProps = aixPropertyToCIMMap;
                } else if (osType == 27) { // VIOS
                    osProps = viosPropertyToCIMMap;
                } // end else if
                instancesMap.putAll(findCIMInstances(status, client, osProps, propertyNames));

                // The OS map is merged only if the third pass did not go offline or hit an access
                // error. Without it, the network and version lookups find no mapping and do
                // nothing.
                if (status.getOverallStatus() != 3
                        && status.getOverallStatus() != 7) {
                    allCimPropertiesMap.putAll(osProps);
                }
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception while enumerating CIM instances", e);
            e.printStackTrace();
        }

        return osType;
    }

    protected List<Object> getMultipleValues(Map<String, String[]> cimPropertiesMap,
            Map<String, Collection<CIMInstance>> cimInstancesMap, String propertyName) {
        List<Object> values = new ArrayList<Object>();
        String[] cimInfo = cimPropertiesMap.get(propertyName);

        if (cimInfo == null) {
            return null;
        }// end if

        Collection<CIMInstance> cimInstances = cimInstancesMap.get(cimInfo[1]);

        Object value = null;
        CIMProperty property = null;

        // Unlike getValue and getValues, this does not check for a null instance collection, and
        // it throws NullPointerException if the class was never enumerated.
        for (CIMInstance cimInstance : cimInstances) {
            property = cimInstance.getProperty(cimInfo[2]);

            if (property == null) {
                continue;
            }

            value = property.getValue();

            if (value == null) {
                continue;
            }

            values.add(value);
            logger.log(Level.FINEST, "Instance: " + cimInstance.getObjectPath().toString() + ", Property "
                    + property.toString());
        }

        return values;
    }

    /**
     * Returns the first non-null CIM value mapped to the given property.
     * 
     * @param cimPropertiesMap
     * @param cimInstancesMap
     * @param propertyName
     * @return the value, or null if none was found.
     */
    protected Object getValue(Map<String, String[]> cimPropertiesMap,
            Map<String, Collection<CIMInstance>> cimInstancesMap, String propertyName) {
        String[] cimInfo = cimPropertiesMap.get(propertyName);

        if (cimInfo == null) {
            return null;
        } // end

        Collection<CIMInstance> cimInstances = cimInstancesMap.get(cimInfo[1]);

        if (cimInstances == null) {
            return null;
        } // end if

        if (logger.isLoggable(Level.FINEST)) {
            logger.log(Level.FINEST, " get value for " + propertyName + " via " + cimInfo[1]);
        }

        Object value = null;
        CIMProperty property = null;

        for (CIMInstance cimInstance : cimInstances) {
            property = cimInstance.getProperty(cimInfo[2]);

            if (property == null) {
                continue;
            }// end if

            value = property.getValue();

            if (value == null) {
                continue;
            }

            try {
                // OS type 18 may be reported for Windows Server 2008 or Vista; the Name property
                // tells them apart and the value is changed to the one used in our code.
                if (((UnsignedInteger16) value).intValue() == 18) {
                    CIMProperty nameProperty = cimInstance.getProperty("Name");
                    Object nameValue;

                    if (nameProperty != null && (nameValue = nameProperty.getValue()) != null) {
                        String str = nameValue.toString();

                        // Both checks run, so a name holding both "2008" and "Vista" ends up as
                        // 73.
                        if (str.contains("2008")) {
                            UnsignedInteger16 tmp16 = new UnsignedInteger16(76);
                            value = tmp16;
                        }
                        if (str.contains("Vista")) {
                            UnsignedInteger16 tmp16 = new UnsignedInteger16(73);
                            value = tmp16;
                        }
                    }
                }

            } catch (Exception e) {
                // values that are not OS types are returned unchanged
            }

            logger.log(Level.FINEST, "Instance: " + cimInstance.getObjectPath().toString() + ", Property "
                    + property.toString());
            return value;
        }

        return null;
    }

    protected List<Object> getValues(Map<String, String[]> cimPropertiesMap,
            Map<String, Collection<CIMInstance>> cimInstancesMap, String propertyName) {

        String[] cimInfo = cimPropertiesMap.get(propertyName);
        ArrayList<Object> values = new ArrayList<Object>();

        if (cimInfo == null) {
            return values;
        } // end

        Collection<CIMInstance> cimInstances = cimInstancesMap.get(cimInfo[1]);

        if (cimInstances == null) {
            return values;
        } // end if
        if (logger.isLoggable(Level.FINEST)) {
            logger.log(Level.FINEST, " get value for " + propertyName + " via " + cimInfo[1]);
        }

        Object value = null;
        CIMProperty property = null;

        for (CIMInstance cimInstance : cimInstances) {
            property = cimInstance.getProperty(cimInfo[2]);

            if (property == null) {
                continue;
            }// end if

            value = property.getValue();

            if (value == null) {
                continue;
            }

            logger.log(Level.FINEST, "Instance: " + cimInstance.getObjectPath().toString() + ", Property "
                    + property.toString());

            values.add(value);

        }// end for
        return values;
    }// end getValues

    /**
     * This method is used only for AIX or VIOS distinction.<BR>
     * Reads the OSType of CIM_OperatingSystem in root/cimv2. An OSType of 1 with the OtherTypeDescription "IBM VIOS"
     * means the system is a VIOS; an OSType of 9 means AIX.
     * 
     * @param cimPropertiesMap
     * @param cimInstancesMap
     * @return 27 for VIOS, 9 for AIX or -1 when unknown
     */
    protected int getAIXVIOSOsTypeValue(Map<String, String[]> cimPropertiesMap,
            Map<String, Collection<CIMInstance>> cimInstancesMap) {
        int osType = -1;

        if (logger.isLoggable(Level.INFO)) {
            logger.entering(CLASSNAME, "getAIXVIOSOsTypeValue");
        } // end if

        String[] cimInfo = cimPropertiesMap.get(PROPID_AIX_VIOS_OS_TYPE);

        if (cimInfo == null) {
            return -1;
        } // end if

        Collection<CIMInstance> cimInstances = cimInstancesMap.get(cimInfo[1]);

        if (cimInstances == null) {
            return -1;
        } // end if

        if (logger.isLoggable(Level.FINEST)) {
            logger.log(Level.FINEST, "Got " + cimInstances.size() + " CIM instances for " + cimInfo[1]);
        } // end if

        Object value = null;
        CIMProperty property = null;

        for (CIMInstance cimInstance : cimInstances) {
            property = cimInstance.getProperty(cimInfo[2]);

            if (property == null) {
                continue;
            }// end if

            value = property.getValue(); // will be a UnsignedInteger16

            if (value == null) {
                continue;
            }

            osType = ((UnsignedInteger16) value).intValue();

            if (logger.isLoggable(Level.FINEST)) {
                logger.log(Level.FINEST, "Instance: " + cimInstance.getObjectPath().toString() + ", Property "
                        + cimInfo[2] + "=" + property.toString() + ", osType=" + osType);
            } // end if

            // Only an OSType of 1 is checked for the VIOS description. After the loop, osType
            // holds the value from the last instance that had one, so AIX (9) is reported only
            // when that last value is 9.
            if (osType != 1) {
                continue;
            }

            property = cimInstance.getProperty("OtherTypeDescription");

            if (property == null) {
                continue;
            }

            if (logger.isLoggable(Level.FINEST)) {
                logger.log(Level.FINEST, "Instance: " + cimInstance.getObjectPath().toString() + ", Property "
                        + "OtherTypeDescription=" + property.toString());
            }

            // This throws ClassCastException or NullPointerException if OtherTypeDescription is
            // not a non-null String. The exception is caught by findOsType's catch, which then
            // returns osType 1.
            String otherType = ((String) property.getValue()).trim();

            if (otherType.equals("IBM VIOS")) {
                if (logger.isLoggable(Level.FINEST)) {
                    logger.log(Level.FINEST, "Found a VIOS system");
                }
                return 27;
            }
        }// end for

        if (osType == 9) {
            return osType;
        }

        return -1;
    }

    /**
     * @param propertyNames
     * @return true if any of the requested properties depends on the OS type.
     */
    protected boolean requiresOsType(Collection<String> propertyNames) {
        // Any OS-specific property also needs the OS type, since that picks which map supplies it.
        if (propertyNames.contains("OSType")) {
            return true;
        }

        for (String osSpecificPropertyName : osSpecificProperties) {
            if (propertyNames.contains(osSpecificPropertyName)) {
                return true;
            }
        }

        return false;
    }

    /**
     * @param cimMap
     *            the CIM property map.
     * @param cimInstances
     *            the CIM instances.
     * @return the VIOS/AIX OS type if available, otherwise the OSType value, or 1 when it is not found
     */
    protected int getOsTypeValue(Map<String, String[]> cimMap, Map<String, Collection<CIMInstance>> cimInstances) {
        int osType = getAIXVIOSOsTypeValue(cimMap, cimInstances);
        // The AIX/VIOS answer from root/cimv2 wins. Only when it is unknown does the root/ibmsd
        // OSType count, and a missing value defaults to 1.
        if (osType != 9 && osType != 27) {
            Object oValue;
            if ((oValue = getValue(cimMap, cimInstances, "OSType")) == null) {
                osType = 1;
            } // end if
            else {
                osType = ((UnsignedInteger16) oValue).intValue();
                logger.log(Level.FINEST, "Property for OS Type is " + osType);
            }
        }

        return osType;
    }

    /**
     * HOSTNAME: Goes out and looks at all instances of IPProtocolEndPoint and finds unique host names, but ignores IP.
     * DOMAIN: Goes out and looks at the domain property of all instances of IPProtocolEndPoint and uses it as the
     * domain name IP ADDR: Goes out and looks at all instances of IPProtocolEndPoint and finds unique IP addresses.
     * 
     * @param cimPropertiesMap
     * @param cimInstancesMap
     * @param propertyList
     * @param wantIpAddrs
     * @param wantHostNames
     * @param wantMacAddrs
     */
    protected void updateNetworkProperties(Map<String, String[]> cimPropertiesMap,
            Map<String, Collection<CIMInstance>> cimInstancesMap, PropertyHintList propertyList, boolean wantIpAddrs,
            boolean wantHostNames, boolean wantMacAddrs) {
        // The host name, the domain and the MAC address must come from the same CIM class as the IP address.

        if (!wantHostNames && !wantMacAddrs && !wantIpAddrs) {
            return;
        }

        String[] cimInfo = cimPropertiesMap.get("IPv4Address");

        if (cimInfo == null) {
            logger.log(Level.SEVERE, "Missing IPv4Address from CIM property map");
            return;
        }

        String cimClassName = cimInfo[1];

        Collection<CIMInstance> ipCimInstances = cimInstancesMap.get(cimClassName);
        String ipAddrPropName = cimInfo[2];

        if (ipCimInstances == null) // if there are no CIM instances for the IP, then we can't continue
        {
            return;
        }

        String hostPropName = null;
        String domainPropName = null;

        if (wantHostNames) {
            cimInfo = cimPropertiesMap.get("HostName");
            if (cimInfo == null) {
                logger.log(Level.SEVERE, "Missing HostName from CIM property map");
                return;
            }

            // The host name, domain and MAC are read from the same instance as the IP address, so
            // they must map to the same CIM class. Otherwise nothing is set.
            if (!cimClassName.equals(cimInfo[1])) {
                logger.log(Level.SEVERE, "IPv4Address and HostName have different CIM namespaces or classes!");
                return;
            }

            hostPropName = cimInfo[2];
            cimInfo = cimPropertiesMap.get(PROPID_DOMAIN);
            if (cimInfo == null) {
                logger.log(Level.SEVERE, "Missing Domain from CIM property map");
                return;
            }

            if (!cimClassName.equals(cimInfo[1])) {
                logger.log(Level.SEVERE, "IPv4Address and Domain have different CIM namespaces or classes!");
                return;
            }

            domainPropName = cimInfo[2];
        }// end if(wantHostNames)

        String macPropName = null;

        if (wantMacAddrs) {
            cimInfo = cimPropertiesMap.get("MACAddress");
            if (cimInfo == null) {
                logger.log(Level.SEVERE, "Missing MACAddress from CIM property map");
                return;
            }

            if (!cimClassName.equals(cimInfo[1])) {
                logger.log(Level.SEVERE, "IPv4Address and MACAddress have different CIM namespaces or classes!");
                return;
            }

            macPropName = cimInfo[2];
        }// end if(wantMacAddrs)

        // After this point, we are simply going to process all of the data that we've gotten from CIM, in a
        // merge process.

        Collection<String> ipAddrValues = new ArrayList<String>();
        Collection<String> hostValues = new ArrayList<String>();
        Collection<String> macValues = new ArrayList<String>();

        String[] ipAddrs = null;

        for (CIMInstance cimInstance : ipCimInstances) {
            CIMProperty ipProp = cimInstance.getProperty(ipAddrPropName);

            if (ipProp == null) {
                continue;
            }

            ipAddrs = (String[]) ipProp.getValue();

            if (ipAddrs == null) {
                continue;
            }

            logger.log(Level.FINEST, "IP Property length " + ipAddrs.length);
            // A single filtered address skips the whole instance, including its host name and MAC.
            // Arrays with more than one entry are kept as given, loopback entries included.
            if (ipAddrs.length == 1 && isFilteredIPAddress(ipAddrs[0])) {
                logger.log(Level.FINEST, "Not real IP address");
                continue;
            }// end if

            if (wantIpAddrs) {
                ipAddrValues.addAll(Arrays.asList(ipAddrs));
            }// end wantIpAddrs

            if (wantHostNames) {

                // Append the associated DNS domain to a host name without dots to get the fully qualified name.
                // If we can't find the domain then we go with the regular hostname.
                String domainValue = null;
                CIMProperty property = cimInstance.getProperty(domainPropName);

                if (property != null && (domainValue = (String) property.getValue()) != null) {
                    logger.log(Level.FINEST, "Instance: " + cimInstance.getObjectPath().toString() + ", Property "
                            + property.toString());
                }

                property = cimInstance.getProperty(hostPropName);

                String value = null;

                if (property != null && (value = (String) property.getValue()) != null) {
                    value = value.trim();
                    logger.log(Level.FINEST, "Instance: " + cimInstance.getObjectPath().toString() + ", Property "
                            + property.toString());

                    // The domain is appended only to a bare name with no dot. Example: "srv1" in
                    // domain "lab.local" becomes "srv1.lab.local".
                    if (domainValue != null && !domainValue.equals("") && (value.indexOf(".") == -1)) {
                        value = value + "." + domainValue;
                    } // end if
                    hostValues.add(value);
                }// end if(property != null && (value = (String)property.getValue()) != null)
            }// end wantHostNames

            if (wantMacAddrs) {
                CIMProperty property = cimInstance.getProperty(macPropName);

                String value = null;

                if (property != null && (value = (String) property.getValue()) != null) {
                    logger.log(Level.FINEST, "Instance: " + cimInstance.getObjectPath().toString() + ", Property "
                            + property.toString());

                    // Strip the ":" separators from the MAC address
                    value = value.trim().replaceAll(":", "").toUpperCase();
                    if (!"".equals(value)) {
                        macValues.add(value);
                    }
                }// end if
            }// end wantMacAddrs

        } // end for (CIMInstance cimInstance : ipCimInstances)

        // Now set values for all properties that we read from CIM.
        if (wantIpAddrs) {
            ipAddrs = null;
            int numIPAddrs = ipAddrValues.size();
            if (numIPAddrs > 0) {
                ipAddrs = (String[]) ipAddrValues.toArray(new String[numIPAddrs]);
            }// end if
            else {
                logger.log(Level.WARNING, "Could not find any IP addresses, something is wrong with the CIM provider!");
            }// end else
            // When nothing was found, this sets null rather than an empty array.
            propertyList.setAttributeValue("IPv4Address", ipAddrs);
        }// end if(wantIpAddrs)

        if (wantHostNames) {
            String[] hosts = (String[]) hostValues.toArray(new String[hostValues.size()]);
            propertyList.setAttributeValue("HostName", hosts);
        } // end if(wantHostNames)

        if (wantMacAddrs) {
            String macAddrs[] = (String[]) macValues.toArray(new String[macValues.size()]);
            propertyList.setAttributeValue("MACAddress", macAddrs);
        }// end if
    }// end updateNetworkProperties()

    /**
     * HOSTNAME: Goes out and looks at all instances of IPProtocolEndPoint and finds unique host names, but ignores IP.
     * IP ADDR: Goes out and looks at all instances of IPProtocolEndPoint and finds unique IP addresses.
     * MAC ADDR: Reads the MAC addresses from their own CIM class.
     * 
     * @param cimPropertiesMap
     *            a map in the form { prop, { cimNamespace, cimClassName, cimProperty } }.
     * @param cimInstancesMap
     *            a map of CIM class, CIM instances.
     * @param propertyList
     * @param wantIpAddrs
     * @param wantHostNames
     * @param wantMacAddrs
     */
    protected void updateAIXVIOSNetworkProperties(Map<String, String[]> cimPropertiesMap,
            Map<String, Collection<CIMInstance>> cimInstancesMap, PropertyHintList propertyList, boolean wantIpAddrs,
            boolean wantHostNames, boolean wantMacAddrs) {

        if (!wantHostNames && !wantMacAddrs && !wantIpAddrs) {
            return;
        }

        String[] cimInfo = cimPropertiesMap.get("IPv4Address");

        if (cimInfo == null) {
            if (logger.isLoggable(Level.SEVERE)) {
                logger.log(Level.SEVERE, "Missing IPv4Address from CIM property map");
            }
            return;

        }

        String cimClassName = cimInfo[1];

        Collection<CIMInstance> ipCimInstances = cimInstancesMap.get(cimClassName);
        String ipAddrPropName = cimInfo[2];

        if (ipCimInstances == null) // if there are no CIM instances for the IP, then we can't continue
        {
            return;
        }

        if (logger.isLoggable(Level.FINEST)) {
            logger.log(Level.FINEST, "property=IPv4Address, cimClassName=" + cimClassName);
        }

        String hostPropName = null;

        if (wantHostNames) {
            cimInfo = cimPropertiesMap.get("HostName");
            if (cimInfo == null) {
                if (logger.isLoggable(Level.SEVERE)) {
                    logger.log(Level.SEVERE, "Missing HostName from CIM property map");
                }
                return;
            }

            if (logger.isLoggable(Level.FINEST)) {
                logger.log(Level.FINEST, "property=HostName, cimClassName=" + cimInfo[1]);
            }

            if (!cimClassName.equals(cimInfo[1])) {
                if (logger.isLoggable(Level.SEVERE)) {
                    logger.log(Level.SEVERE, "IPv4Address and HostName have different CIM namaespaces or classes!");
                }
                return;
            }

            hostPropName = cimInfo[2];
        }// end if(wantHostNames)

        String macPropName = null;

        if (wantMacAddrs) {
            cimInfo = cimPropertiesMap.get("MACAddress");
            if (cimInfo == null) // if there is a configuration error
            {
                if (logger.isLoggable(Level.SEVERE)) {
                    logger.log(Level.SEVERE, "Missing MACAddress from CIM property map");
                }
                return;
            }

            if (logger.isLoggable(Level.FINEST)) {
                logger.log(Level.FINEST, "property=MACAddress, cimClassName=" + cimInfo[1]);
            }

            macPropName = cimInfo[2];
        }

        // After this point, we are simply going to process all of the data that we've gotten from CIM, in a
        // merge process.
        String macCimClassName = cimInfo[1];
        Collection<CIMInstance> macCimInstances = cimInstancesMap.get(macCimClassName);
        Collection<String> ipAddrValues = new ArrayList<String>();
        Collection<String> hostValues = new ArrayList<String>();
        Collection<String> macValues = new ArrayList<String>();

        for (CIMInstance cimInstance : ipCimInstances) {
            CIMProperty ipProp = cimInstance.getProperty(ipAddrPropName);

            if (ipProp == null) {
                continue;
            }

            // On AIX/VIOS, IPv4Address is a single string per endpoint instance, unlike the
            // String[] read in updateNetworkProperties.
            String ipAddrs = (String) ipProp.getValue();

            if (ipAddrs == null) {
                continue;
            }
            if (isFilteredIPAddress(ipAddrs)) {
                if (logger.isLoggable(Level.FINEST)) {
                    logger.log(Level.FINEST, ipAddrs + "Not real IP address");
                }
                continue;
            }// end if

            if (wantIpAddrs) {
                ipAddrValues.add(ipAddrs);
                if (logger.isLoggable(Level.FINEST)) {
                    logger.log(Level.FINEST, "get ip address=" + ipAddrs);
                }
            }// end wantIpAddrs

            if (wantHostNames) {

                CIMProperty property = cimInstance.getProperty(hostPropName);

                String value = null;

                if (property != null && (value = (String) property.getValue()) != null) {

                    if (logger.isLoggable(Level.FINEST)) {
                        logger.log(Level.FINEST, "Instance: " + cimInstance.getObjectPath().toString() + ", Property "
                                + property.toString());
                    }
                    hostValues.add(value);

                    if (logger.isLoggable(Level.FINEST)) {
                        logger.log(Level.FINEST, "get hostname=" + value);
                    }
                }// end if(property != null && (value = (String)property.getValue()) != null)
            }// end wantHostNames
        }// end for

        // Now set values for all properties that we read from CIM.
        if (wantIpAddrs) {
            String[] ipAddrs = (String[]) ipAddrValues.toArray(new String[ipAddrValues.size()]);
            propertyList.setAttributeValue("IPv4Address", ipAddrs);
        }// end if(wantIpAddrs)

        if (wantHostNames) {
            String[] hosts = (String[]) hostValues.toArray(new String[hostValues.size()]);

            propertyList.setAttributeValue("HostName", hosts);
        } // end if(wantHostNames)

        // IP and host values are already set at this point, so a missing MAC class only leaves
        // MACAddress unset.
        if (macCimInstances == null) {
            return;
        }// end if

        for (CIMInstance cimInstance : macCimInstances) {
            if (wantMacAddrs) {
                CIMProperty property = cimInstance.getProperty(macPropName);

                String value = null;

                if (property != null && (value = (String) property.getValue()) != null) {

                    if (logger.isLoggable(Level.FINEST)) {
                        logger.log(Level.FINEST, "Instance: " + cimInstance.getObjectPath().toString() + ", Property "
                                + property.toString());
                    }
                    // Strip the ":" separators from the MAC address
                    value = value.trim().replaceAll(":", "").toUpperCase();
                    if (!"".equals(value)) {
                        macValues.add(value);
                    }
                    if (logger.isLoggable(Level.FINEST)) {
                        logger.log(Level.FINEST, "get mac address=" + value);
                    }
                }// end if
            }// end wantMacAddrs
        }

        if (wantMacAddrs) {

            String macAddrs[] = (String[]) macValues.toArray(new String[macValues.size()]);

            propertyList.setAttributeValue("MACAddress", macAddrs);
        }// end if

    }// end updateAIXVIOSNetworkProperties()

    protected void updateArchType(Map<String, String[]> cimPropertiesMap,
            Map<String, Collection<CIMInstance>> cimInstancesMap, PropertyHintList propertyList) {
        String propName = "Architecture";

        // A ppc32 architecture is reported as ppc64 when the AddressWidth is 64.
        UnsignedInteger16 value = (UnsignedInteger16) getValue(cimPropertiesMap, cimInstancesMap, propName);
        UnsignedInteger16 addrWidth = (UnsignedInteger16) getValue(cimPropertiesMap,
                cimInstancesMap, "AddressWidth");

        if (value != null && logger.isLoggable(Level.FINER)) {
            logger.log(Level.FINER, "updateArchType value=" + value.toString());
        }

        if (addrWidth != null && logger.isLoggable(Level.FINER)) {
            logger.log(Level.FINER, "updateArchType addrWidth=" + addrWidth.toString());
        }

        String archType = null;

        if (value != null) {
            // Codes not listed here leave Architecture unset.
            switch (value.intValue()) {
                case 1:
                    archType = "x86";
                    break;
                case 2:
                    archType = "IA64";
                    break;
                case 3:
                    archType = "ppc32";
                    // A ppc32 report with a 64-bit AddressWidth is treated as ppc64. That is why
                    // findCIMInstances always collects AddressWidth.
                    if (addrWidth != null && addrWidth.intValue() == 64) {
                        if (logger.isLoggable(Level.FINER)) {
                            logger.log(Level.FINER, "Found ppc32, but addrWidth is 64, so use ppc64");
                        }

                        archType = "ppc64";
                    }
                    break;
                case 4:
                    archType = "ppc64";
                    break;
                case 5:
                    archType = "s390";
                    break;
                case 6:
                    archType = "x86_64";
                    break;
                case 7:
                    archType = "risc";
                    break;
                case 12:
                    archType = "Cell BE";
                    break;
            }// end switch
        }

        if (archType != null) {
            propertyList.setAttributeValue(propName, archType);
        }// end if

        logger.log(Level.FINEST, "Property for " + propName + " is " + archType);
    }

    /**
     * Update software management version.
     * 
     * @param cimPropertiesMap
     * @param cimInstancesMap
     * @param propertyList
     * @param wantsVersion
     * @param wantsDate
     */
    protected void updateMgmtSoftwareProperties(Map<String, String[]> cimPropertiesMap,
            Map<String, Collection<CIMInstance>> cimInstancesMap, PropertyHintList propertyList, boolean wantsVersion,
            boolean wantsDate) {

        if (!wantsDate && !wantsVersion) // if no one wants anything from here, bail!
        {
            return;
        }

        String value = (String) getValue(cimPropertiesMap, cimInstancesMap, "LiteAgentMgmtSoftwareVersion");

        if (value != null) {
            logger.log(Level.FINEST, "Version string  " + value);
            String displayVersion = null;
            int v = 0;
            int index = value.indexOf(' ');

            if (index != -1) {

                if (wantsVersion) {
                    try {
                        v = Integer.valueOf(value.substring(index + 1));

                        int maj = ((v / 100000000) % 100);
                        int min = ((v / 1000000) % 100);

                        // The version string needs to start with major version and minor version--never give just a major version
                        displayVersion = "" + maj + ".";

                        // Pad the minor version with a leading 0 for releases before 6
                        if (min < 10 && maj < 6) {
                            displayVersion += ("0" + min);
                        } // end if
                        else {
                            displayVersion += min;
                        } // end else

                        // Display build numbers with at least the major and minor version, but include other levels if they're non-zero.
                        if (maj >= 5) {
                            int updateLvl = ((v / 10000) % 100);
                            int patchLvl = ((v / 100) % 100);
                            if (patchLvl != 0) {
                                displayVersion = displayVersion + "." + updateLvl + "." + patchLvl;
                            } // end if
                            else if (updateLvl != 0) {
                                displayVersion = displayVersion + "." + updateLvl;
                            } // end else if
                        }

                        propertyList.setAttributeValue("LiteAgentMgmtSoftwareVersion", displayVersion);
                        logger.log(Level.FINEST, "Property for LiteAgentMgmtSoftwareVersion is " + displayVersion);
                    } catch (NumberFormatException e) {

                        logger.log(Level.SEVERE, "Management software version is not an integer");
                    }// end catch
                }// end if(wantsVersion)

                if (wantsDate) {
                    try {
                        // The date is the token before the first space and the version number is
                        // everything after it. A value with no space sets neither property.
                        v = Integer.valueOf(value.substring(0, index));
                        // The build date is yymmdd counted from 1990. Example: v=200315 gives
                        // 2010-03-15, set at noon GMT so the calendar day survives any local time
                        // zone shift.
                        int yy = 1990 + ((v / 10000) % 100);
                        int mm = ((v / 100) % 100);
                        int dd = (v % 100);

                        Calendar calendar = Calendar.getInstance(gmtTimeZone);

                        calendar.set(yy, mm - 1, dd, 12, 0, 0);
                        calendar.set(Calendar.MILLISECOND, 0);
                        propertyList.setAttributeValue("AgentDate", calendar.getTime());

                        logger.log(Level.FINEST, "Property for AgentDate is " + calendar.getTime());
                    } catch (NumberFormatException e) {
                        logger.log(Level.SEVERE, "Management software build date is not an integer");
                    }// end catch
                }// end if(wantsDate)
            }// end if(index != -1)
        }// end if value != null
    }// end updateMgmtSoftwareProperties

    /**
     * Level-2 query. It collects the requested properties over a CIM client, then runs
     * post-processing and sets up CIM actions. The client is closed in the finally block even on
     * early return.
     */
    private ResourceCollectionStatus queryLite(String accessInfo, PropertyHintList propertyList) {

        logger.entering(CLASSNAME, "queryLite");
        ResourceCollectionStatus status = new ResourceCollectionStatus();
        Map<String, String[]> allCimPropertiesMap = new HashMap<String, String[]>();
        Map<String, Collection<CIMInstance>> instancesMap = new HashMap<String, Collection<CIMInstance>>();
        Collection<String> propertyNames = propertyList.getAttributeIdSet();
        IUsmiCimClient client = null;

        try {
            logger.log(Level.FINEST, "Getting a CIM Client connection");
            try {
                client = CIMAccessPointPlugin.getClientService().getClientByAccessPoint(accessInfo);
            } catch (Exception e) {
                logger.log(Level.SEVERE, "Exception while trying to get CIM client for {0}", accessInfo);
                logger.log(Level.FINE, "Exception: ", e);
            }// catch

            if (client == null) {
                logger.log(Level.WARNING, "Could not open a CIM client for {0}, many properties will not be collected.",
                        accessInfo);
            } // end if

            int osType = findOsType(client, allCimPropertiesMap, instancesMap, propertyNames, status);
            // Offline and access-error results return before any property is set and before the
            // CIM actions below.
            if (status.getOverallStatus() == 3) { // offline
                return status;
            }
            if (status.getOverallStatus() == 7) { // accessor error
                // access was denied, so reset the subscriptions and remove the credentials
                CimSubscriptionClient.resetNamespaces(accessInfo);
                try {
                    logger.log(Level.FINEST, "Revoking credentials for " + accessInfo);
                    CimCertificatePushClient.removeCredentials(accessInfo);
                } // end try
                catch (Exception e) {
                    logger.throwing(CLASSNAME, "queryLite", e);
                }
                return status;
            }
            // All non-OS-specific CIM information has been collected. Now it is time to actually
            // find the actual propertyList.

            if (propertyNames.contains("OSType")) {
                propertyList.setAttributeValue("OSType", new Integer(osType));
                if (logger.isLoggable(Level.FINEST)) {
                    logger.log(Level.FINEST, "Property for OSType is " + osType);
                } // end if
            }// end if (propertyNames.contains("OSType"))

            String[] simpleProps = {"OSVersion", "MachineType",
                    "SerialNumber", "VMID", "ComputerName", "UniqueID", "LiteAgentMgmtSoftwareName",
                    "LiteAgentMgmtSoftwareVendor"};

            if (logger.isLoggable(Level.FINEST)) {
                logger.log(Level.FINEST, "OSType is " + osType);
            }

            for (String propName : simpleProps) {
                if (!propertyNames.contains(propName)) {
                    continue;
                }// end if

                // OS Version is not set for Linux (OS type 36).
                if (propName.equals("OSVersion") && osType == 36) {
                    if (logger.isLoggable(Level.FINEST)) {
                        logger.log(Level.FINEST, "Linux OS Type detected, not setting OS version");
                    }
                } else {
                    String value = (String) getValue(allCimPropertiesMap, instancesMap, propName);

                    // On QEMU, set the VMID to the board UUID if it's not already set to something.
                    if (value == null || value.trim().equals("")) {
                        if (propName.equals("VMID")) {
                            String procManuf = (String) getValue(allCimPropertiesMap, instancesMap, "ProcVendor");
                            String boardUUID = (String) getValue(allCimPropertiesMap, instancesMap, "SystemBoardUUID");

                            if (procManuf != null && boardUUID != null && boardUUID.length() > 0
                                    && procManuf.equalsIgnoreCase("QEMU")) {
                                propertyList.setAttributeValue(propName, boardUUID);
                            }
                            else if (logger.isLoggable(Level.FINEST)) {
                                logger.log(Level.FINEST, "Property for " + propName + " is null");
                            }
                        }// end if
                        else if (logger.isLoggable(Level.FINEST)) {
                            logger.log(Level.FINEST, "Property for " + propName + " is null");
                        }
                    }// end if
                    else {
                        propertyList.setAttributeValue(propName, value);
                        if (logger.isLoggable(Level.FINEST)) {
                            logger.log(Level.FINEST, "Property for " + propName + " is " + value);
                        }
                    }// end else
                }
            }// end for()

            if (propertyNames.contains("UniqueID") && propertyNames.contains("IsBrokenUniqueID")) {
                String value = (String) propertyList.getAttributeValue("UniqueID");

                // IsBrokenUniqueID is true when no UniqueID value was set above.
                propertyList.setAttributeValue("IsBrokenUniqueID", (value == null));
            } // end if

            String propName = "CurrentTimeZone";

            if (propertyNames.contains(propName)) {
                // This cast assumes the CIM value for the time zone is a Short. Any other type
                // throws ClassCastException out of queryLite.
                Short value = (Short) getValue(allCimPropertiesMap, instancesMap, propName);

                if (value != null) {
                    propertyList.setAttributeValue(propName, new Integer(value.intValue()));
                    logger.log(Level.FINEST, "Property for " + propName + " is " + value);
                }// end if
            }// end if

            propName = "Architecture";

            if (propertyNames.contains(propName)) {
                updateArchType(allCimPropertiesMap, instancesMap, propertyList);
            }// end if

            propName = "Manufacturer";

            if (propertyNames.contains(propName)) {
                // This runs after updateArchType, so the Architecture value, if requested, is
                // already set. Otherwise it may be null.
                String archType = (String) propertyList.getAttributeValue("Architecture");
                String manufacturer = PowerPropertyCollector.getManufacturer(client, archType, osType);

                logger.logp(Level.FINEST, CLASSNAME, "queryLite", "Property for " + propName + " is " + manufacturer);
                propertyList.setAttributeValue("Manufacturer", manufacturer);
            }

            propName = "MultiNode";
            if (propertyNames.contains(propName)) {
                boolean val = PowerPropertyCollector.isMultiNode(client);
                propertyList.setAttributeValue("MultiNode", val);
            }

            propName = "SystemBoardUUID";

            if (propertyNames.contains(propName))
            {
                String value = (String) getValue(allCimPropertiesMap, instancesMap, propName);

                if (value != null) {
                    propertyList.setAttributeValue(propName, value.toUpperCase());
                    logger.log(Level.FINEST, "Property for " + propName + " is " + value);
                }// end if
            }// end if

            propName = PROPID_MGMTHW_IP_ADDR; // MgmtCtrlIPv4Address

            if (propertyNames.contains(propName)) {
                List<Object> values = getValues(allCimPropertiesMap, instancesMap, propName);
                if (values != null && !values.isEmpty()) {
                    String[] ips = values.toArray(new String[values.size()]);

                    // Filter out any 0.0.0.0 or 127.0.0.1 stuff.
                    ArrayList<String> ipValues = new ArrayList<String>(ips.length);
                    for (String ipValue : ips) {
                        if (!isFilteredIPAddress(ipValue)) {
                            ipValues.add(ipValue);
                        }// end if
                    }// end for

                    ips = ipValues.toArray(new String[0]);

                    propertyList.setAttributeValue(propName, ips);
                }// end if
            }// end if

            propName = PROPID_MGMTHW_TYPE; // MgmtHwType

            if (propertyNames.contains(propName)) {
                List<Object> values = getValues(allCimPropertiesMap, instancesMap, propName);

                if (values != null && !values.isEmpty()) {
                    String[] types = values.toArray(new String[values.size()]);

                    propertyList.setAttributeValue(propName, types);
                }// end if
            }// end if

            boolean wantsIpAddrs = propertyNames.contains("IPv4Address");
            boolean wantsHostNames = propertyNames.contains("HostName");
            boolean wantsMacAddrs = propertyNames.contains("MACAddress");
            if (osType == 9 || osType == 27) { // AIX or VIOS
                updateAIXVIOSNetworkProperties(allCimPropertiesMap, instancesMap, propertyList, wantsIpAddrs,
                        wantsHostNames, wantsMacAddrs);
            } // end if
            else {
                updateNetworkProperties(allCimPropertiesMap, instancesMap, propertyList, wantsIpAddrs,
                        wantsHostNames, wantsMacAddrs);
            } // end else

            propName = "LiteAgentMgmtSoftwareVersion";
            boolean wantsVersion = propertyNames.contains(propName);
            // The date is collected only when the list already holds an AgentDate entry, not only
            // when it is in the requested id set.
            boolean wantsDate = propertyList.contains("AgentDate");

            updateMgmtSoftwareProperties(allCimPropertiesMap, instancesMap, propertyList, wantsVersion, wantsDate);
            // For OS type 11, the MTMS is collected from the access info. This step needs the
            // Architecture value set above.
            if (osType == 11) { // i5
                String archType = (String) propertyList.getAttributeValue("Architecture");
                try {
                    PowerPropertyCollector.getMTMSByAccessInfo(accessInfo, osType, archType, propertyList);
                } catch (Exception e) {
                    logger.log(Level.SEVERE, "Couldn't set MTMS for i5");
                }
            }
        }// end try
        finally {
            if (client != null) {
                logger.log(Level.FINEST, "Closing client connection");

                // Disconnect from the CIM Stack.
                client.close();
            }
        }// end finally

        // Everything below runs after the client is closed and does not need it.
        PowerPropertyCollector.adjustProperties(propertyList);

        String[] ipAddrs = (String[]) propertyList.getAttributeValue("IPv4Address");
        if (ipAddrs != null && propertyList.contains("IsBrokenIPAddress")) {
            String ipAddr = getIPAddressFromAccessInfo(accessInfo);

            List<String> ipAddrList = Arrays.asList(ipAddrs);

            if (logger.isLoggable(Level.FINEST)) {
                logger.log(Level.FINEST, "Checking to see if accessInfo IP is in the IPAddrs");
                logger.log(Level.FINEST, "AccessInfo IP=" + ipAddr);
                logger.log(Level.FINEST, "IPAddrs=" + ipAddrList);
            }

            // The access point's own host must appear among the collected addresses. If not,
            // IsBrokenIPAddress is set when that entry exists.
            if (!ipAddrList.contains(ipAddr)) {
                if (logger.isLoggable(Level.FINEST)) {
                    logger.log(Level.FINEST, "setting isBrokenIPAddr");
                }
                propertyList.setAttributeValue("IsBrokenIPAddress", true);
            }
        }// end if

        // for Conforms to DMTF Profiles Standard
        Long mepOID = (Long) propertyList.getAttributeValue("OID");
        logger.log(Level.FINEST, "MEP OID is " + mepOID);
        boolean isConformingDMTFStandard = isConformsDMTFProfileStandard(propertyList);

        if (propertyList.contains("Is_Conforms_DMTF_Profiles_Standard")) {
            propertyList.setAttributeValue("Is_Conforms_DMTF_Profiles_Standard", isConformingDMTFStandard);
        }

        boolean createSubs = false;
        boolean createCaps = false;

        // NOTE: if these properties exist in the props list and is false, then we will not create in the CimHelper.processCIMActions method below
        Boolean is_create_cimcaps = (Boolean) propertyList.getAttributeValue("CREATE_CIM_CAPABLITIES");
        // Record that the CIM capabilities were not created.
        if (is_create_cimcaps != null && is_create_cimcaps.equals(Boolean.FALSE)) {
            // Attribute hint type 15 carries the Boolean flag recording that capabilities were
            // skipped.
            propertyList.addAttribute("CREATED_CIM_CAPABLITIES", new PropertyHintList.AttributeHint(15,
                    Boolean.FALSE, null));
        }// end if
        else {
            createCaps = true;
        }// end else

        Boolean is_create_cimsubs = (Boolean) propertyList.getAttributeValue("CREATE_CIM_SUBSCRIPTIONS");
        // Record that the CIM subscriptions were not created.
        if (is_create_cimsubs != null && is_create_cimsubs.equals(Boolean.FALSE)) {
            propertyList.addAttribute("CREATED_CIM_SUBSCRIPTIONS", new PropertyHintList.AttributeHint(15,
                    Boolean.FALSE, null));
        }// end if
        else {
            createSubs = true;
        }// end else

        if (createSubs || createCaps) {
            // mepOID may be null, which turns into the string "null" here.
            CimHelper.processCIMActions2(mepOID + "", accessInfo, null, createSubs, createCaps,
                    isConformingDMTFStandard, true);
        }// end if
        logger.log(Level.FINEST, "Closing client connection");
        status.setOverallStatus(5); // online

        return status;
    }// end queryLite()

    private boolean isConformsDMTFProfileStandard(PropertyHintList propertyList) {
        // for Conforms to DMTF Profiles Standard
        if (propertyList.contains("LiteAgentMgmtSoftwareVersion")) {
            String version = (String) propertyList.getAttributeValue("LiteAgentMgmtSoftwareVersion");

            if (version != null) {
                // Minimum agent version that conforms to the DMTF profiles
                String[] dmtfVersion = {"6", "1", "1"};

                String[] checkVersion = version.split("\\.");

                int vMax = Math.min(checkVersion.length, dmtfVersion.length);

                try {
                    // Only as many fields as both versions have are compared, so "6.1" matches the
                    // first two fields and then falls through to false. "6.1.1" and anything above
                    // it return true.
                    for (int i = 0; i < vMax; i++) {
                        // We want failure if the version is not of the expected format
                        int x = Integer.parseInt(checkVersion[i]);
                        int y = Integer.parseInt(dmtfVersion[i]);

                        if (x < y) {
                            return false;
                        }// end if
                        else if (x > y) {
                            return true;
                        }// end else if
                        else if (x == y && i == dmtfVersion.length - 1) {
                            return true;
                        }// end else if
                    }// end for
                } catch (NumberFormatException e) {
                    logger.log(Level.WARNING, "Platform Agent version is not valid");
                    return false;
                }
            }// end if
        }// end if

        return false;
    }// end isConformsDMTFProfileStandard

    /**
     * Not supported; does nothing.
     */
    public void query(ResourceCollectionCriteria criteria, String reqID, IExtendedDiscoveryStatusListener listener) {
    }

    /**
     * Pushes a certificate to all of the namespace points of interest.
     * 
     * @{inheritDoc}
     */
    public int requestAccess(String accessInfo, String uid, String pwd, PropertyHintList propertyList) {
        logger.entering(CLASSNAME, "requestAccess");

        Boolean result = Boolean.FALSE;

        try {
            logger.log(Level.FINEST, "Performing certificate push");
            result = CimCertificatePushClient.pushCertificate(accessInfo, uid, pwd, true);
        } // end try
        catch (Exception e) {
            logger.throwing(CLASSNAME, "requestAccess", e);
        } // end catch

        // register interest on CIM events for this agent
        boolean createSubs = false;
        Boolean is_create_cimsubs = (Boolean) propertyList.getAttributeValue("CREATE_CIM_SUBSCRIPTIONS");
        // Record that the CIM subscriptions were not created.
        if (is_create_cimsubs != null && is_create_cimsubs.equals(Boolean.FALSE)) {
            propertyList.addAttribute("CREATED_CIM_SUBSCRIPTIONS", new PropertyHintList.AttributeHint(15,
                    Boolean.FALSE, null));
        }// end if
        else {
            createSubs = true;
        }// end else

        // Subscriptions are created only after a successful certificate push.
        if (result && createSubs) {// only create subs when both cert push and create subs are true
            logger.log(Level.FINEST, "Setting up default subscription");
            CimSubscriptionClient.setupDefaultSubscriptionAllNamespaces(accessInfo);
        } // end if
        logger.log(Level.FINEST, "Request access value " + result.booleanValue());

        // 0 means the certificate push succeeded, and 5 means it failed or threw.
        return result.booleanValue() ? 0 : 5;
    }

    /**
     * @{inheritDoc}
     * @see com.ibm.usmi.services.accesspoint.IServiceAccessPoint#revokeAccess(java.lang.String)
     */
    public int revokeAccess(String accessInfo) {
        logger.entering(CLASSNAME, "revokeAccess");

        Boolean result = Boolean.FALSE;

        // first revoke alerts - as long as cert still exists
        try {
            logger.log(Level.FINEST, "Removing default subscription for " + accessInfo);
            // Subscriptions are removed before the certificate is deleted, since removing them may
            // still need the certificate. The result reflects only the certificate deletion.
            CimSubscriptionClient.removeDefaultSubscriptionAllNamespaces(accessInfo);
        } catch (Exception e) {
            logger.throwing(CLASSNAME, "revokeAccess", e);
        }

        try {
            logger.log(Level.FINEST, "Revoking credentials for " + accessInfo);
            CimCertificatePushClient.deleteCertificate(accessInfo, true);
            result = Boolean.TRUE;
        } catch (Exception e) {
            logger.throwing(CLASSNAME, "revokeAccess", e);
        }
        return result.booleanValue() ? 0 : 5;
    }

    /**
     * Sets initialization data.
     * 
     * @{inheritDoc}
     */
    public void setInitializationData(IConfigurationElement config, String propertyName, Object data)
            throws CoreException {

        String protocol = config.getAttribute("protocol");
        String accessWeightString = config.getAttribute("accessweight");
        String queryWeightString = config.getAttribute("queryweight");
        String mgmtWeightString = config.getAttribute("mgmtweight");

        // A missing attribute is only logged. The parse below then throws NumberFormatException
        // for a missing weight, which is rethrown.
        if (protocol == null || accessWeightString == null || queryWeightString == null || mgmtWeightString == null) {
            logger.log(Level.SEVERE, "Invalid plugin.xml: No protocol name or weight specified");
        }

        if (logger.isLoggable(Level.FINE)) {
            logger.log(Level.FINE,
                    "Extension Protocol: {0}, Access Weight: {1}, Query Weight: {2}, Management weight: {3}",
                    new Object[] {protocol, accessWeightString, queryWeightString, mgmtWeightString});
        } // end if

        int accessWeight = -1;
        int queryWeight = -1;
        int mgmtWeight = -1;

        try {
            accessWeight = Integer.parseInt(accessWeightString);
            queryWeight = Integer.parseInt(queryWeightString);
            mgmtWeight = Integer.parseInt(mgmtWeightString);
        } catch (NumberFormatException ex) {
            logger.log(Level.SEVERE, "Invalid plugin.xml: weight is not an integer");
            throw ex;
        }

        // The values are stored in statics, so the last extension to be initialised sets the
        // protocol and weights for every instance.
        PROTOCOL_NAME = protocol;
        PROTOCOL_ACCESS_WEIGHT = accessWeight;
        PROTOCOL_QUERY_WEIGHT = queryWeight;
        PROTOCOL_MGMT_WEIGHT = mgmtWeight;
    }

    /**
     * @{inheritDoc}
     * @see com.ibm.usmi.services.accesspoint.IServiceAccessPoint#getDefaultPort()
     */
    public int getDefaultPort() {
        return DEFAULT_PORT;
    }

    /**
     * @{inheritDoc}
     * @see com.ibm.usmi.services.accesspoint.IServiceAccessPoint#getProperties(java.util.List, java.util.Locale)
     */
    public List<Property> getProperties(List IDs, Locale locale) {
        return null;
    }

    /**
     * @{inheritDoc}
     * @see com.ibm.usmi.services.accesspoint.IServiceAccessPoint#getProperty(java.lang.String, java.util.Locale)
     */
    public Property getProperty(String propID, Locale locale) {
        return null;
    }

    /**
     * @{inheritDoc}
     * @see com.ibm.usmi.services.accesspoint.IServiceAccessPoint#getPropertyIDList()
     */
    public List<String> getPropertyIDList() {
        return Arrays.asList(PROP_KEYS);
    }

    /**
     * Parse port number from URI scheme of the form "<scheme>://<host>:<port/<namespace>/<classname>" from the specified
     * string buffer.
     * 
     * @param accessInfo
     *            the URI schemee.
     * @return the parsed port.
     */
    public static int getPortFromAccessInfo(String accessInfo) {
        logger.log(Level.INFO, "Parsing access info " + accessInfo);

        int port = 0;

        try {
            URI u = new URI(accessInfo);

            // This returns -1 when the URI has no port, and 0 only when parsing throws.
            port = u.getPort();
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Could not get port number.  Error is: " + e);
        }

        return port;
    }

    /**
     * Returns true for null, blank, unresolvable, wildcard and loopback addresses, all of which
     * are dropped by the callers.
     */
    private boolean isFilteredIPAddress(String ipAddr) {
        // There are cases where the CIM provider may return a 0.0.0.0 or 127.0.0.1 loopback address,
        // in which we simply need to ignore them.
        if (ipAddr == null || ipAddr.trim().equals("")) {
            return true;
        }

        InetAddress ip = null;
        try {
            // A host name that does not resolve is filtered out like loopback or 0.0.0.0. Passing
            // a name rather than an address may cause a DNS lookup.
            ip = InetAddress.getByName(ipAddr);
        } // end try
        catch (UnknownHostException e) {
        } // end catch

        return ip == null || ip.isAnyLocalAddress() || ip.isLoopbackAddress();
    }
}// end class
