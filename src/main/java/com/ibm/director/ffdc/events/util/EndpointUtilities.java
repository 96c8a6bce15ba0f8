package com.ibm.director.ffdc.events.util;

import com.ibm.director.ffdc.events.endpoint.EndpointConstants;
import com.ibm.director.ffdc.events.endpoint.EndpointHelper;
import com.ibm.sysmgmt.resource.collection.RelationshipFilter;
import com.ibm.sysmgmt.resource.collection.RelationshipFilterClause;
import com.ibm.sysmgmt.resource.collection.ResourceCollectionCriteria;
import com.ibm.sysmgmt.resource.collection.ResourceFilter;
import com.ibm.sysmgmt.resource.collection.ResourceListCriteria;
import com.ibm.sysmgmt.resource.metadata.ResourceMetaDataService;
import com.ibm.sysmgmt.utils.MessageException;
import com.ibm.usmi.services.localsystem.ILocalSystemService;
import com.ibm.usmi.services.manageablecomponent.IManageableComponent;
import com.ibm.usmi.services.manageableelement.IManageableElement;
import com.ibm.usmi.services.manageableelement.IManageableElementService;
import com.ibm.usmi.services.manageableendpoint.IManageableEndpoint;
import com.ibm.usmi.services.manageableendpoint.IManageableEndpointService;

import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import sun.net.dns.ResolverConfiguration;

/**
 * Utility class for retrieving endpoint information based on the local endpoint of the management server.
 */
public class EndpointUtilities {

    /**
     * Caches the management server ComputerSystem; lookups go through resource queries and fall
     * back to host name and IP matching.
     */
    private static final String CLASS = EndpointUtilities.class.getName();

    private static final Logger logger = Logger.getLogger(EndpointUtilities.class.getPackage().getName());

    private static final String LOCALHOST = "localhost";

    private static final Object lock = new Object();

    /** ComputerSystem endpoint for this management server. */
    private static IManageableComponent mgmtServer = null;

    public static final String COPYRIGHT = "\n" + "\n" + "Licensed Materials - Property of ExampleCo\n" + "\n"
            + "(C) Copyright ExampleCo Corp. 2010 All Rights Reserved.\n" + "\n"
            + "US Government Users Restricted Rights - Use, duplication or\n"
            + "disclosure restricted by GSA ADP Schedule Contract with\n" + "ExampleCo Corp.\n" + "\n" + "\n";

    public static IManageableComponent getManagementServer() {
        if (logger.isLoggable(Level.FINER)) {
            logger.entering(CLASS, "getManagementServer");
        }

        // Double-checked lazy init under lock, but the field is not volatile. A failed lookup
        // leaves it null, so the next call tries again.
        if (mgmtServer == null) {
            synchronized (lock) {
                if (mgmtServer == null) {
                    // Look up the ManageableEndpoint for the local management server. 
                    ILocalSystemService localSys = EndpointHelper.getLocalSystemService();

                    // If the local system service is unavailable, localSys is null and ep stays null.
                    IManageableEndpoint ep = (localSys != null) ? localSys.getEndpoint() : null;

                    if (ep != null) {
                        if (logger.isLoggable(Level.FINER)) {
                            logger.logp(Level.FINER, CLASS, "getManagementServer", "ILocalSystemService MEP = " +
                                    ep.getObjectID() + "..." + EndpointHelper.getElementName(ep));
                        }

                        IManageableElement mgrOS = ep;

                        // The first choice is the ComputerSystem that the local OS endpoint runs
                        // on; the host and IP lookup runs only if that yields nothing.
                        mgmtServer = (IManageableComponent) getComputerSystemForOS(mgrOS);
                        if (mgmtServer == null) {
                            // No ComputerSystem found for the local OS endpoint.
                            logger.logp(Level.SEVERE,CLASS,
                                    "getManagementServer",
                                    "Unable to find ComputerSystem which local MEP (OS) runs on; local MEP may need to be unlocked. Attempting old lookup...");
                            
                            // Fall back to the lookup by host name and IP address...
                            mgmtServer = legacyManagementServer();
                        }
                    } else {
                        logger.logp(Level.SEVERE, CLASS, "getManagementServer",
                                "No ManageableEndpoint was retrieved from the ILocalSystemService. Attempting old lookup...");

                        // Fall back to the lookup by host name and IP address...
                        mgmtServer = legacyManagementServer();
                    }
                }
            }
        }

        logger.exiting(CLASS, "getManagementServer", (mgmtServer != null ? mgmtServer.getObjectID() : "null"));

        return mgmtServer;
    }

    public static IManageableComponent getComputerSystemForOS(IManageableElement os) {
        if (logger.isLoggable(Level.FINER)) {
            logger.entering(CLASS, "getComputerSystemForOS");
        }

        List<IManageableElement> cslist = EndpointHelper.getRelatedElements(os, EndpointConstants.RELATIONSHIP_TYPE_RUNS_ON,
                EndpointConstants.RESOURCE_TYPE_COMPUTER_SYSTEM, false);

        logger.exiting(CLASS, "getComputerSystemForOS");

        // When several ComputerSystems match, the first one returned is taken; their order depends
        // on the query service.
        return ((cslist != null && !cslist.isEmpty()) ? (IManageableComponent) cslist.get(0) : null);
        // Assume first will be matching computer system.
    }

    public static IManageableComponent getOperatingSystemForComputerSystem(IManageableComponent cs) {
        if (logger.isLoggable(Level.FINER)) {
            logger.entering(CLASS, "getOperatingSystemForComputerSystem");
        }
        // Here the ComputerSystem is the relationship target (endIsSource true), so the query
        // returns the OS elements that run on it.
        List<IManageableElement> silist = EndpointHelper.getRelatedElements(cs,
                EndpointConstants.RELATIONSHIP_TYPE_RUNS_ON, EndpointConstants.RESOURCE_TYPE_OPERATING_SYSTEM, true);

        if (silist != null && silist.size() > 0) {
            logger.exiting(CLASS, "getOperatingSystemForComputerSystem");
            return ((IManageableComponent) silist.get(0));
        }

        logger.exiting(CLASS, "getOperatingSystemForComputerSystem", null);
        return null;
    }

    /**
     * Find the endpoint whose name is the specified name, or the specified name prefixed with "CS".
     * 
     * @param uname
     *            Name of the target managed system that we are searching for.
     * @return The matching endpoint if found; otherwise, null.
     */
    public static IManageableEndpoint lookupSystem(String uname) {
        if (logger.isLoggable(Level.FINER)) {
            logger.entering(CLASS, "lookupSystem", uname);
        }
        // Also accepts names stored with a "CS" prefix; for example, uname "host1" matches "host1"
        // or "cshost1", ignoring case.
        String uname2 = ("CS" + uname);

        // Linear scan of all endpoints; the first match wins. None is found if the endpoint
        // service is unavailable.
        IManageableEndpointService endpointService = EndpointHelper.getManageableEndpointService();
        List<IManageableEndpoint> endpoints = endpointService != null ? endpointService.getAll() : null;

        if (endpoints != null) {
            for (IManageableEndpoint ep : endpoints) {
                String osname = EndpointHelper.getElementName(ep);

                if (osname != null && (osname.equalsIgnoreCase(uname) || osname.equalsIgnoreCase(uname2))) {
                    logger.exiting(CLASS, "lookupSystem", ep.toString());
                    return ep;
                }
            }
        }

        logger.exiting(CLASS, "lookupSystem", null);
        return null;
    }

    public static IManageableElement getOperatingSystemForTarget(IManageableEndpoint target) {
        if (logger.isLoggable(Level.FINER)) {
            logger.entering(CLASS, "getOperatingSystemForTarget");
        }

        String resourceType = target.getResourceType();
        ResourceMetaDataService metadata = EndpointHelper.getMetadataService();

        // The OS check comes first, so a type that is both an OS and a ComputerSystem is returned
        // as is. A null metadata service throws NullPointerException.
        if (metadata.isResourceType(resourceType, EndpointConstants.RESOURCE_TYPE_OPERATING_SYSTEM)) {
            logger.exiting(CLASS, "getOperatingSystemForTarget");
            return target;
        }
        if (metadata.isResourceType(resourceType, EndpointConstants.RESOURCE_TYPE_COMPUTER_SYSTEM)) {
            logger.exiting(CLASS, "getOperatingSystemForTarget");
            return getOperatingSystemForComputerSystem(target);
        }
        if (logger.isLoggable(Level.WARNING)) {
            logger.logp(Level.WARNING, CLASS, "getOperatingSystemForTarget",
                    "Unsupported resource type '" + resourceType + "' to retrieve associated OperatingSystem.");
        }
        logger.exiting(CLASS, "getOperatingSystemForTarget", null);
        return null;
    }

    /**
     * Attempts to find the management server by querying for systems matching the local host name, fully-qualified
     * host name or IP address.
     * 
     * @return The management server with corresponding ComputerSystem MEP information. If not found, returns null.
     * 
     */
    private static IManageableComponent legacyManagementServer() {
        if (logger.isLoggable(Level.FINER)) {
            logger.entering(CLASS, "legacyManagementServer");
        }

        // Getting management server system.
        if (mgmtServer == null) {
            String mgmtServerName = null;
            String mgmtServerFQHN = null;
            String mgmtServerIP = null;
            boolean ipv6 = false;

            IManageableElementService mes = EndpointHelper.getManageableElementService();

            if (mes != null) {
                InetAddress ia = null;
                try {
                    ia = InetAddress.getLocalHost();

                    // Determine whether the address is ipv6 or ipv4.
                    ipv6 = (ia instanceof Inet6Address);

                    // know the local hostname
                    mgmtServerName = ia.getHostName();
                    logger.logp(Level.FINER, CLASS, "legacyManagementServer", "Local hostname: " + mgmtServerName);

                    // get the fully qualified domain name (the textual IP address, if no name was found)
                    mgmtServerFQHN = ia.getCanonicalHostName();
                    logger.logp(Level.FINER, CLASS, "legacyManagementServer", "Local fully-qualified hostname: "
                            + mgmtServerFQHN);

                    // IP address is always available
                    mgmtServerIP = ia.getHostAddress();
                    logger.logp(Level.FINER, CLASS, "legacyManagementServer", "Local IP: " + mgmtServerIP);

                    // if no reverse DNS lookup was performed, we'll have to find the domain name ourselves
                    if (mgmtServerIP.equals(mgmtServerFQHN)) {
                        // DNS search list
                        List<String> dnslist = ResolverConfiguration.open().searchlist();

                        // use the lengthier string (this isn't officially correct, but will do for appended domain)
                        String sl = "";
                        for (Iterator<String> slit = dnslist.iterator(); slit.hasNext();) {
                            String dom = slit.next();
                            logger.logp(Level.FINER, CLASS, "legacyManagementServer", "Domain check: " + dom);
                            // Picks the longest search-list domain; for example, "a.example.com"
                            // beats "example.com". On a tie the first one is kept.
                            if (dom.length() > sl.length())
                                sl = dom;
                        }

                        // An empty search list leaves the FQHN as the IP address string.
                        if (sl.length() > 0)
                            mgmtServerFQHN = mgmtServerName + "." + sl;
                    }

                } catch (UnknownHostException uhe) {
                    logger.logp(Level.WARNING, CLASS, "legacyManagementServer",
                            "Could not retrieve InetAddress for localhost.", uhe);
                    // All three values become "localhost", so the query matches only systems with
                    // that name.
                    mgmtServerName = LOCALHOST;
                    mgmtServerFQHN = LOCALHOST;
                    mgmtServerIP = LOCALHOST;
                }

                // Construct a query for the ComputerSystem managed element that matches the system name.
                ResourceCollectionCriteria criteria = new ResourceCollectionCriteria();
                ResourceListCriteria list1 = new ResourceListCriteria();

                // try simple properties (localhost wouldn't be used as the hostname for a system other
                // than the management server)
                StringBuilder hostnameFilter = new StringBuilder();
                // The values are concatenated into the filter text without escaping, so a quote
                // character in a host name changes the query.
                hostnameFilter.append(EndpointConstants.PROPID_NAME + " = '" + LOCALHOST + "' OR ")
                        .append(EndpointConstants.PROPID_NAME + " = '" + mgmtServerFQHN + "' OR ")
                        .append(EndpointConstants.PROPID_NAME + " = '" + mgmtServerName + "'");
                ResourceFilter start = new ResourceFilter(EndpointConstants.RESOURCE_TYPE_COMPUTER_SYSTEM, null,
                        hostnameFilter.toString());
                list1.addResourceFilter(start);

                ResourceFilter end = new ResourceFilter(EndpointConstants.RESOURCE_TYPE_SYSTEM);
                RelationshipFilterClause clause = new RelationshipFilterClause(RelationshipFilterClause.UNION);
                RelationshipFilter rFilter = new RelationshipFilter(EndpointConstants.RELATIONSHIP_TYPE_HOSTS);
                // Address property chosen from the local address family; for example, an
                // Inet6Address queries IPv6Address.
                ResourceFilter targetFilter = new ResourceFilter(EndpointConstants.RESOURCE_TYPE_IP_PROTOCOL_ENDPOINT,
                        null, ((ipv6) ? EndpointConstants.PROPID_IPV6ADDRESS : EndpointConstants.PROPID_IPV4ADDRESS)
                                + " = '" + mgmtServerIP + "'");

                rFilter.setTargetResourceFilter(targetFilter);
                clause.addRelationshipFilter(rFilter);
                end.addRelationshipFilterClause(clause);
                // Three filters are added to list1: ComputerSystem by name, System hosting a
                // matching IP endpoint, and System hosting a matching DNS endpoint.
                list1.addResourceFilter(end);

                // Check for matching DNS protocol endpoint as well.
                end = new ResourceFilter(EndpointConstants.RESOURCE_TYPE_SYSTEM);
                clause = new RelationshipFilterClause(RelationshipFilterClause.UNION);
                rFilter = new RelationshipFilter(EndpointConstants.RELATIONSHIP_TYPE_HOSTS);

                StringBuilder dnsFilter = new StringBuilder();
                dnsFilter.append(EndpointConstants.PROPID_HOSTNAME + " = '" + LOCALHOST + "' OR ")
                        .append(EndpointConstants.PROPID_HOSTNAME + " = '" + mgmtServerFQHN + "' OR ")
                        .append(EndpointConstants.PROPID_HOSTNAME + " = '" + mgmtServerName + "'");

                targetFilter = new ResourceFilter(EndpointConstants.RESOURCE_TYPE_DNS_PROTOCOL_ENDPOINT, null, dnsFilter
                        .toString());

                rFilter.setTargetResourceFilter(targetFilter);
                clause.addRelationshipFilter(rFilter);
                end.addRelationshipFilterClause(clause);
                list1.addResourceFilter(end);

                criteria.addResourceListCriteria(list1);

                IManageableElement mesElem = null;
                List<IManageableElement> manageableElementlist = new ArrayList<IManageableElement>();
                try {
                    manageableElementlist = mes.getByCriteria(criteria);
                } catch (MessageException me) {
                    if (logger.isLoggable(Level.FINER)) {
                        logger.log(Level.FINER, "mes.getByCriteria()", me);
                    }
                }

                if ((manageableElementlist != null) && (!manageableElementlist.isEmpty())) {
                    if (logger.isLoggable(Level.FINEST)) {
                        logger.logp(Level.FINEST, CLASS, "legacyManagementServer", "Found "
                                + manageableElementlist.size() + " systems.");
                    }
                    // Now have the list of matching ManageableElements for our system.
                    for (Iterator<IManageableElement> it = manageableElementlist.iterator(); it.hasNext();) {
                        mesElem = (it.next());

                        if (logger.isLoggable(Level.FINEST)) {
                            logger.logp(Level.FINEST, CLASS, "legacyManagementServer", "Checking "
                                    + mesElem.getResourceType() + ": " + EndpointHelper.getElementName(mesElem) + " ("
                                    + mesElem.getObjectID() + ")");
                        }

                        if (mesElem instanceof IManageableComponent) {
                            // Binds as oid > 0 || (oid < 0 && size == 1): a positive OID is always
                            // accepted, a negative one only when it is the sole result, and 0
                            // never.
                            if (mesElem.getObjectID() > 0 || mesElem.getObjectID() < 0
                                    && manageableElementlist.size() == 1) {
                                // An item could be returned that has an object id of 0, which is one passed in. We
                                // want to ensure that we get the managed element with a valid object id.
                                mgmtServer = (IManageableComponent) getComputerSystemForTarget(mesElem);
                                if (logger.isLoggable(Level.FINEST)) {
                                    logger
                                            .logp(Level.FINEST, CLASS, "legacyManagementServer",
                                                    "Target ComputerSystem found = " + ((mgmtServer != null) ? "true"
                                                            : "false"));
                                }
                                if (mgmtServer != null) {
                                    // Exit loop.
                                    break;
                                }
                            }
                        }
                    }

                    if (mgmtServer == null && logger.isLoggable(Level.INFO)) {
                        logger.logp(Level.INFO, CLASS, "legacyManagementServer",
                                "No ComputerSystem IManageableComponents with a valid OID matched query: " + list1);
                    }

                } else if (logger.isLoggable(Level.INFO)) {
                    logger.logp(Level.INFO, CLASS, "legacyManagementServer", "No ComputerSystems matched query: "
                            + list1);
                }
            } else {
                if (logger.isLoggable(Level.INFO)) {
                    logger.logp(Level.INFO, CLASS, "legacyManagementServer",
                            "The Manageable Element Service is not yet available, " +
                                    "could not look up management server system with element service.");
                }
            }
        }// end of setting manageServer

        logger.exiting(CLASS, "legacyManagementServer", mgmtServer);
        return mgmtServer;
    }

    /**
     * Retrieves the ComputerSystem element of the target managed element. The target system is a ComputerSystem,
     * OperatingSystem.
     * 
     * @param target
     *            Target element from which we are asking for the ComputerSystem element.
     * @return IManageableElement of ComputerSystem representing the ManageableElement target. Returns null otherwise
     */
    static public IManageableElement getComputerSystemForTarget(IManageableElement target) {
        if (logger.isLoggable(Level.FINER)) {
            logger.entering(CLASS, "getComputerSystemForTarget");
        }

        // Mirrors getOperatingSystemForTarget but checks ComputerSystem first; for an OS it
        // returns the first ComputerSystem it runs on.
        String resourceType = target.getResourceType();
        ResourceMetaDataService metadata = EndpointHelper.getMetadataService();

        if (metadata.isResourceType(resourceType, EndpointConstants.RESOURCE_TYPE_COMPUTER_SYSTEM)) {
            logger.exiting(CLASS, "getComputerSystemForTarget");
            return target;
        }
        if (metadata.isResourceType(resourceType, EndpointConstants.RESOURCE_TYPE_OPERATING_SYSTEM)) {
            logger.exiting(CLASS, "getComputerSystemForTarget");
            return getComputerSystemForOS(target);
        }
        if (logger.isLoggable(Level.INFO)) {
            logger.logp(Level.INFO, CLASS, "getComputerSystemForTarget",
                    "Unsupported resource type '" + resourceType + "' to retrieve associated ComputerSystem.");
        }

        logger.exiting(CLASS, "getComputerSystemForTarget", null);
        return null;
    }
}
