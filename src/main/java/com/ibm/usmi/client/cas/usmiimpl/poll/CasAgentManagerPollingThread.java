/*
 * Runs a background daemon thread that, sleeping fifteen minutes between passes, asks the client's
 * default agent manager for the agents registered since the previous pass. For each agent IP with
 * no System reached through a CAS access point, it starts Agent Manager discovery. The time of the
 * last pass is kept per agent manager in persistent storage as formatted text; if that value is
 * missing or unreadable, the next pass fetches every agent. getInstance hands out a single
 * instance, and run sets its state to ACTIVE and enters poll. poll loops until an interrupt resets
 * the state or a throwable escapes, then clears the instance so getInstance builds a fresh thread.
 * Further helpers query the resource caching service to map an OS GUID to a GUID property and to
 * report an IP change to its manageable endpoint.
 */
package com.ibm.usmi.client.cas.usmiimpl.poll;

import com.ibm.sysmgmt.resource.caching.BaseResourceCachingService;
import com.ibm.sysmgmt.resource.caching.ResourceCachingException;
import com.ibm.sysmgmt.resource.caching.ResourceCachingService;
import com.ibm.sysmgmt.resource.collection.Property;
import com.ibm.sysmgmt.resource.collection.RelationshipFilter;
import com.ibm.sysmgmt.resource.collection.RelationshipFilterClause;
import com.ibm.sysmgmt.resource.collection.ResourceFilter;
import com.ibm.sysmgmt.resource.collection.ResourceInstance;
import com.ibm.sysmgmt.resource.collection.ResourceListCriteria;
import com.ibm.sysmgmt.resource.collection.ResourceReference;
import com.ibm.sysmgmt.utils.Copyright;
import com.ibm.tivoli.cas.manager.query.agent.client.AndCriterion;
import com.ibm.tivoli.cas.manager.query.agent.client.CompositeCriterion;
import com.ibm.tivoli.cas.manager.query.agent.client.CriterionFactory;
import com.ibm.usmi.client.cas.ICasClient;
import com.ibm.usmi.client.cas.usmiimpl.CasClientPlugin;
import com.ibm.usmi.services.discovery.DiscoveryProtocol;
import com.ibm.usmi.services.discovery.IDiscoveryService;
import com.ibm.usmi.services.manageableelement.IManageableElement;
import com.ibm.usmi.services.persistence.IPersistenceService;
import com.ibm.usmi.services.persistence.IPersistentStorage;
import com.ibm.usmi.services.persistence.PersistentStorageException;
import com.ibm.usmi.systems.endpoint.SystemsManageableEndpoint;
import com.syrerio.agentmgr.resources.Agent;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Only one instance exists at a time, held in the static instance field; the constructor is
 * private, so getInstance is the only way to obtain it.
 */
@Copyright("\n\nLicensed Materials - Property of IBM\n\n"
        + "(C) Copyright IBM Corp. 2000, 2010 All Rights Reserved.\n\n"
        + "US Government Users Restricted Rights - Use, duplication or\n"
        + "disclosure restricted by GSA ADP Schedule Contract with\n"
        + "IBM Corp.\n\n\n")
public class CasAgentManagerPollingThread extends Thread {

    /**
     * Most messages are guarded by isLoggable, so their strings are only built when that level is
     * enabled.
     */
    static Logger logger = Logger.getLogger("com.ibm.usmi.client.cas");

    static final String CLASSNAME = "CasAgentManagerPollingThread";

    /**
     * 900000 ms is 900 s, or 15 minutes, slept after every pass whether it succeeded, failed or
     * was skipped.
     */
    static final long SLEEP_TIME = 900000L; // 15 minutes

    /**
     * Name of the persistent storage area that holds the last poll date of each agent manager.
     */
    static final String PERSISTENT_ID = "CasQueryDate";

    /**
     * Suffix appended to the agent manager name to form the storage key, so each agent manager
     * keeps its own date; for a manager named am1 the key is am1Date.
     */
    static final String PERSISTENT_DATE_KEY = "Date";

    /**
     * The pattern matches the layout of Date.toString and keeps only whole seconds, so a stored
     * date loses its milliseconds. One static instance serves both parsing and formatting, which
     * keeps written and read text in the same form.
     */
    private static final SimpleDateFormat SIMPLE_DATE_FORMAT = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy");

    /**
     * Name of the property that getPrimaryIDByRelationshipCriteria returns from the first matching
     * resource.
     */
    private static final String CORRELATION_PROPERTY_OS = "GUID";

    /**
     * poll loops while state is ACTIVE, run only enters poll from INACTIVE, and an interrupt
     * during the sleep sets INACTIVE again to end the loop.
     */
    private static final int INACTIVE = 0;

    private static final int ACTIVE = 1;

    /**
     * Set by getInstance and reset to null when poll ends, so that a later getInstance builds a
     * new thread.
     */
    private static CasAgentManagerPollingThread instance;

    private int state;

    /**
     * Client used for every agent query; set only when the instance is created.
     */
    private ICasClient casClient;

    private CasAgentManagerPollingThread() {
    }

    /**
     * Only the first call creates the thread: it marks it as a daemon so it does not keep the JVM
     * alive, stores the client and sets state to INACTIVE. Later calls return the same object and
     * ignore their client argument until poll clears instance. Synchronization stops two
     * concurrent first calls from creating two threads. The caller must start the returned thread,
     * and a Java Thread can be started only once.
     */
    public static synchronized CasAgentManagerPollingThread getInstance(final ICasClient client) {
        if (instance == null) {
            instance = new CasAgentManagerPollingThread();
            instance.setDaemon(true);
            instance.casClient = client;
            instance.state = CasAgentManagerPollingThread.INACTIVE;
        }
        return instance;
    }

    @Override
    public void run() {
        logger.entering(CLASSNAME, "run");
        // If state is already ACTIVE, run only logs and returns, so poll is entered once per
        // ACTIVE period.
        if (instance.state == CasAgentManagerPollingThread.INACTIVE) {
            instance.state = CasAgentManagerPollingThread.ACTIVE;
            poll();
        } else if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, "Polling thread already running");
        }
        logger.exiting(CLASSNAME, "run");
    }

	/*
     * The main polling loop. Gets the last date this method was called from persistence. Queries all agents from specified Agent Manager that registered since the last date. If any of these agents do not have a MEP in the CMW
	 * discovery is run on the agent's address.
	 */
    @SuppressWarnings("unchecked")
    private void poll() {
        logger.entering(CLASSNAME, "poll");

        try {
            // Each pass does its work and then sleeps; the loop ends when state leaves ACTIVE or a
            // throwable reaches the outer catch.
            while (instance.state == CasAgentManagerPollingThread.ACTIVE) {
                if (logger.isLoggable(Level.INFO)) {
                    logger.log(Level.INFO, "Polling agent managers");
                }
                // When no default agent manager is configured, the pass does nothing but sleep.
                String defaultAM = casClient.getDefaultAgentManager();
                if (defaultAM != null) {

                    // Get the last date we polled for
                    Date lastDate = getLastPolledDate(defaultAM);

                    // Get the current date
                    Date currentDate = new Date();

                    // currentDate is taken before the query and is the value persisted at the end,
                    // so it is both the upper bound of this window and the lower bound of the
                    // next, and consecutive windows meet at the same instant.
                    if (logger.isLoggable(Level.INFO)) {
                        logger.log(Level.INFO, "Agent Manager name: " + defaultAM);
                    }
                    List<Agent> agentList;
                    Iterator<Agent> agentIt = null;
                    try {
                        // lastDate is null on the first pass for this agent manager or when the
                        // stored date cannot be read or parsed; then every agent is fetched, with
                        // no criterion.
                        if (lastDate == null) {
                            agentList = casClient.queryAllAgentsByAM(defaultAM, null, null);
                            // A null list counts as zero agents: agentIt stays null, the agent
                            // loop is skipped, and the date is still advanced.
                            if (agentList != null) {
                                if (logger.isLoggable(Level.INFO)) {
                                    logger.log(Level.INFO, "Calling queryAllAgentsByAM with no Criterion specified - found " + agentList.size() + " agents");
                                }
                                agentIt = agentList.iterator();
                            } else if (logger.isLoggable(Level.INFO)) {
                                logger.log(Level.INFO, "Calling queryAllAgentsByAM with no Criterion specified - found 0 agents");
                            }
                        } else {
                            // The registration criterion spans from the previously stored date up
                            // to currentDate, so a pass fifteen minutes after the last one covers
                            // roughly those fifteen minutes plus the time the previous pass spent
                            // working.
                            CompositeCriterion criteria = CriterionFactory.getInstance().createRegistrationCriterion(lastDate, currentDate);
                            agentList = casClient.queryAllAgentsByAM(defaultAM, new AndCriterion(criteria), null);
                            if (agentList != null) {
                                if (logger.isLoggable(Level.INFO)) {
                                    logger.log(Level.INFO, "Calling queryAllAgentsByAM with RegistrationCriterion specified - found " + agentList.size() + " agents");
                                }
                                agentIt = agentList.iterator();
                            } else if (logger.isLoggable(Level.INFO)) {
                                logger.log(Level.INFO, "Calling queryAllAgentsByAM with RegistrationCriterion specified - found 0 agents");
                            }
                        }

                        // Start discovery for every agent that has no CAS MEP yet
                        if (agentIt != null) {
                            while (agentIt.hasNext()) {
                                Agent agent = agentIt.next();
                                // The observed address is trimmed so that surrounding whitespace
                                // does not spoil the equality test in casMEPExists or the
                                // discovery range.
                                String ip = agent.getAgentDescription().getObservedIPAddress().trim();
                                agent.getOsGuid();
                                if (logger.isLoggable(Level.INFO)) {
                                    logger.log(Level.INFO, "Found CAS agent at " + ip);
                                }
                                // Discovery is requested separately for each agent whose IP has no
                                // matching System; agents that are already known are left alone.
                                if (!casMEPExists(ip)) {
                                    runAMDiscoveryProtocol(ip);
                                }
                            }
                        }

                        // Update date for next polling, only once every agent of the window is
                        // handled, so that a failed pass queries the same window again
                        setLastPolledDate(currentDate, defaultAM);
                    } catch (Exception e) {
                        // Any exception from the query or the agent loop is logged, and control
                        // moves on to the sleep, so the thread keeps running.
                        if (logger.isLoggable(Level.SEVERE)) {
                            logger.log(Level.SEVERE, "Exception caught discovering recently added agents");
                            logger.throwing(CLASSNAME, "poll", e);
                        }
                    }
                }

                // Sleep for the poll time
                try {
                    // If the thread was interrupted while not sleeping, its interrupt flag stays
                    // set and this sleep throws at once, so a stop request takes effect at the
                    // next sleep.
                    Thread.sleep(CasAgentManagerPollingThread.SLEEP_TIME);
                } catch (InterruptedException ex) {
                    if (logger.isLoggable(Level.FINE)) {
                        logger.log(Level.FINE, "AgentManagerPollingThread interrupted", ex);
                    }
                    // This is the only place state is set to INACTIVE, which makes the while
                    // condition fail and ends polling.
                    instance.state = CasAgentManagerPollingThread.INACTIVE;
                }
            }
        } catch (Throwable t) {
            // A throwable from outside the inner try, such as from getDefaultAgentManager or
            // getLastPolledDate, ends the loop and the thread.
            if (logger.isLoggable(Level.FINE)) {
                logger.log(Level.FINE, "AgentManagerPollingThread terminating due to exception");
                logger.throwing(CLASSNAME, "poll", t);
            }
        }

        // Clearing the singleton lets getInstance build a new thread, since this finished one
        // cannot be started again.
        instance = null;
        logger.exiting(CLASSNAME, "poll");
    }

    /**
     * Looks up the discovery service and the first protocol whose name contains AgentManager, then
     * asks for OperatingSystem discovery on the single address. If either the service or the
     * protocol is missing, it logs and returns without discovering.
     */
    private void runAMDiscoveryProtocol(final String ip) {
        // An array serves both as the protocol argument of discover and as a value readable in the
        // catch block; a null entry there means the failure came before a protocol was found.
        final DiscoveryProtocol[] amProtocol = new DiscoveryProtocol[1];
        try {
            IDiscoveryService discoveryService = CasClientPlugin.getDiscoveryService();
            if (discoveryService == null) {
                if (logger.isLoggable(Level.SEVERE)) {
                    logger.log(Level.SEVERE, "Error getting discovery service\n");
                }
                return;
            }
            // Find the Agent Manager discovery protocol
            DiscoveryProtocol[] protocols = discoveryService.getDiscoveryProtocols();
            for (int i = 0; i < protocols.length; i++) {
                // The first match in the order returned by the service wins; the name test is a
                // substring test, not an equality test.
                if (protocols[i].getProtocolName().contains("AgentManager")) {
                    amProtocol[0] = protocols[i];
                    break;
                }
            }
            if (amProtocol[0] == null) {
                if (logger.isLoggable(Level.SEVERE)) {
                    logger.log(Level.SEVERE, "Cannot find AgentManger discovery protocol");
                }
                return;
            }

            if (logger.isLoggable(Level.INFO)) {
                logger.log(Level.INFO, "Starting discovery on agent " + ip + "\n");
            }

            // Run the discovery protocol specified on the specified ips
            discoveryService.discover(new String[] { ip }, // Ranges to discover
                    new String[] { "OperatingSystem" }, // Resource Types
                    amProtocol, // Discovery Protocols
                    null);

            logger.log(Level.INFO, "Discovery running\n");

        } catch (Throwable t) {
            if (logger.isLoggable(Level.SEVERE)) {
                logger.log(Level.SEVERE, "Exception when attempting to run AgentManager discovery, range '" + ip + "', Resource Type '"
                        + "OperatingSystem" + "', protocol '" + amProtocol[0] + "'", t);
            }
        }
    }

    /**
     * Reads the stored date text for this agent manager and parses it; null means no usable date,
     * which makes poll fetch all agents.
     */
    private Date getLastPolledDate(final String defaultAM) {
        IPersistentStorage ps = null;
        Date date = null;
        IPersistenceService persistenceService = CasClientPlugin.getPersistenceService();
        if (persistenceService == null) {
            if (logger.isLoggable(Level.SEVERE)) {
                logger.log(Level.SEVERE, "Error getting IPersistenceService");
            }
            return null;
        }
        try {
            // Get the persistent storage area
            ps = persistenceService.getPersistentStorage(CasAgentManagerPollingThread.PERSISTENT_ID);
            ps.open();

            // The key is the agent manager name plus the Date suffix, the same key
            // setLastPolledDate writes.
            byte[] dateBytes = ps.readData(defaultAM + CasAgentManagerPollingThread.PERSISTENT_DATE_KEY);
            // The bytes are decoded as UTF-8, matching the encoding setLastPolledDate uses.
            String dateString = new String(dateBytes, "UTF-8");
            // SimpleDateFormat is not thread-safe, so access to it is synchronized
            synchronized (SIMPLE_DATE_FORMAT) {
                date = CasAgentManagerPollingThread.SIMPLE_DATE_FORMAT.parse(dateString);
            }
            if (logger.isLoggable(Level.INFO)) {
                logger.log(Level.INFO, "Retrieved CAS poll date: " + dateString);
            }

        } catch (UnsupportedEncodingException ex) {
            if (logger.isLoggable(Level.SEVERE)) {
                logger.log(Level.SEVERE, "Exception when attempting to retrieve CAS poll date", ex);
            }
            date = null;
        } catch (ParseException ex) {
            if (logger.isLoggable(Level.SEVERE)) {
                logger.log(Level.SEVERE, "Exception when attempting to retrieve CAS poll date", ex);
            }
            date = null;
        } catch (PersistentStorageException pse) {
            if (logger.isLoggable(Level.INFO)) {
                logger.log(Level.INFO, "No CAS poll date has been persisted");
            }
            date = null;
        }

        // Close is attempted whenever storage was obtained, even after a failed read, and a close
        // error is only logged, leaving the returned date unchanged.
        if (ps != null) {
            try {
                ps.close();
            } catch (Throwable t) {
                if (logger.isLoggable(Level.SEVERE)) {
                    logger.log(Level.SEVERE, "Exception caught closing Persistent Storage");
                    logger.throwing(CLASSNAME, "getLastPolledDate", t);
                }
            }
        }
        return date;
    }

    /**
     * Formats the date and stores it under the agent manager's key, overwriting the earlier value;
     * on failure the old date stays, so the next window starts earlier and covers those agents
     * again, or all agents are fetched if nothing was stored.
     */
    private void setLastPolledDate(final Date currentDate, final String defaultAM) {
        IPersistentStorage ps = null;
        IPersistenceService persistenceService = CasClientPlugin.getPersistenceService();
        if (persistenceService == null) {
            if (logger.isLoggable(Level.SEVERE)) {
                logger.log(Level.SEVERE, "Error getting IPersistenceService");
            }
            return;
        }
        try {
            ps = persistenceService.getPersistentStorage(CasAgentManagerPollingThread.PERSISTENT_ID);
            ps.open();

            // SimpleDateFormat is not thread-safe, so access to it is synchronized
            String dateString;
            synchronized (SIMPLE_DATE_FORMAT) {
                // Formatting with the same instance used for parsing keeps the round trip exact
                // down to the second.
                dateString = CasAgentManagerPollingThread.SIMPLE_DATE_FORMAT.format(currentDate);
            }
            byte[] dateBytes = dateString.getBytes("UTF-8");
            ps.writeData(defaultAM + CasAgentManagerPollingThread.PERSISTENT_DATE_KEY, dateBytes);
            ps.close();
            if (logger.isLoggable(Level.INFO)) {
                logger.log(Level.INFO, "Persisting CAS poll date: " + dateString);
            }
        } catch (Throwable t) {
            if (logger.isLoggable(Level.SEVERE)) {
                logger.log(Level.SEVERE, "Exception when attempting to persist CAS poll date");
                logger.throwing(CLASSNAME, "setLastPolledDate", t);
            }
        }
    }

    /**
     * Returns true when the caching service finds at least one System that is both accessed via a
     * CAS RemoteServiceAccessPoint and hosts an IPProtocolEndpoint with this address.
     */
    @SuppressWarnings("unchecked")
    private boolean casMEPExists(final String ipAddress) {

        logger.entering(CLASSNAME, "casMEPExists");
        // build resource criteria based on an ip address
        // (RemoteServiceAccessPoint.AccessType == 'CAS' &&
        // IPProtocolEdpoint.IPv4Address = 'ipAddress' ||
        // IPProtocolEdpoint.IPv6Address = 'ipAddress')

        ResourceFilter system = new ResourceFilter("System");
        // INTERSECTION requires both relationship filters added below to match the same System.
        RelationshipFilterClause relFC = new RelationshipFilterClause(RelationshipFilterClause.INTERSECTION);
        RelationshipFilter accessedViaRelF = new RelationshipFilter("accessedVia");
        accessedViaRelF.setTargetResourceFilter(new ResourceFilter("RemoteServiceAccessPoint", "", "AccessType=='CAS'"));

        RelationshipFilter hostsRelF = new RelationshipFilter("hosts");
        // The address is compared with both the IPv4 and the IPv6 field, so one query serves
        // either address family.
        hostsRelF.setTargetResourceFilter(new ResourceFilter("IPProtocolEndpoint", "", "IPv4Address=='" + ipAddress + "' || IPv6Address=='" + ipAddress + "'"));

        relFC.addRelationshipFilter(accessedViaRelF);
        relFC.addRelationshipFilter(hostsRelF);
        system.addRelationshipFilterClause(relFC);

        ResourceListCriteria resLC = new ResourceListCriteria();
        resLC.addResourceFilter(system);

        ResourceReference[] rlist = null;

        // perform query
        try {
            ResourceCachingService rcs = BaseResourceCachingService.getInstance();
            rlist = rcs.getResourceReferences(resLC);
        } catch (ResourceCachingException e) {
            if (logger.isLoggable(Level.SEVERE)) {
                logger.log(Level.SEVERE, "ResourceCachingException", e);
            }
        }

        if ((rlist != null) && (rlist.length > 0)) {

            if (logger.isLoggable(Level.INFO)) {
                logger.log(Level.INFO, "CAS remote SAP found for MEP at " + ipAddress);
            }

            logger.exiting(CLASSNAME, "getCASMEPBasedOnIP");
            return true;
        }

        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, "No CAS remote SAP found for MEP at " + ipAddress);
        }

        logger.exiting(CLASSNAME, "getCASMEPBasedOnIP");
        return false;
    }

    /**
     * Finds a System accessed via a RemoteServiceAccessPoint with this SystemId, reads its first
     * stored IPv4 address and, if that differs from ipAddress, tells the manageable endpoint with
     * the matching GUID about the change.
     */
    @SuppressWarnings("unchecked")
    private void checkAndUpdateIPAddressChange(final String ipAddress, String osguid) {

        logger.entering(CLASSNAME, "checkAndUpdateIPAddressChange");
        // build resource criteria based on an SystemID

        ResourceFilter system = new ResourceFilter("System");
        RelationshipFilterClause relFC = new RelationshipFilterClause(RelationshipFilterClause.INTERSECTION);
        // The GUID is uppercased before it goes into the SystemId query, and so before
        // findByTivoliGuid too.
        osguid = osguid.toUpperCase();
        RelationshipFilter accessedViaRelF = new RelationshipFilter("accessedVia");
        accessedViaRelF.setTargetResourceFilter(new ResourceFilter("RemoteServiceAccessPoint", "", "SystemId=='" + osguid + "'"));

        relFC.addRelationshipFilter(accessedViaRelF);
        system.addRelationshipFilterClause(relFC);

        ResourceListCriteria resLC = new ResourceListCriteria();
        resLC.addResourceFilter(system);

        ResourceReference[] rlist = null;
        ResourceInstance rinstance = null;

        // perform query
        try {
            ResourceCachingService rcs = BaseResourceCachingService.getInstance();
            rlist = rcs.getResourceReferences(resLC);
            // Only the first matching reference is fetched as a full resource.
            rinstance = rcs.getResource(rlist[0]);
        } catch (ResourceCachingException e) {
            if (logger.isLoggable(Level.SEVERE)) {
                logger.log(Level.SEVERE, "ResourceCachingException", e);
            }
        }

        if ((rlist != null) && (rlist.length > 0)) {

            if (logger.isLoggable(Level.INFO)) {
                logger.log(Level.INFO, "CAS remote SAP found for MEP at " + osguid);
            }

            // The IPv4Address value is cast to a String array, and its first entry is taken as the
            // old address.
            Property ipproperty = rinstance.getProperty("IPv4Address");

            String[] ips = (String[]) ipproperty.getValueObject();
            try {
                // findByTivoliGuid maps the SystemId to the GUID property of the related
                // OperatingSystem; that GUID is uppercased for the getByGUID lookup, and the first
                // element returned is used.
                Property guidproperty = findByTivoliGuid(osguid);
                String guid = guidproperty.getValue();
                guid = guid.toUpperCase();
                List<IManageableElement> elements = CasClientPlugin.getMEService().getByGUID(guid);
                IManageableElement element = elements.get(0);
                SystemsManageableEndpoint smp = (SystemsManageableEndpoint) element;
                String oldip = ips[0];
                String newip = ipAddress;
                // changedIPAddress is called only when the old and new addresses differ as
                // strings; equal addresses leave the endpoint untouched.
                if (!oldip.equals(newip)) {
                    smp.changedIPAddress(oldip, newip);
                }
            } catch (ResourceCachingException rce) {
                // A caching error while looking up the GUID is logged, and the method returns
                // without changing anything.
                logger.log(Level.SEVERE, "Could not set resouce property : " + ipproperty);
                return;
            }
        } else {

            if (logger.isLoggable(Level.INFO)) {
                logger.log(Level.INFO, "No CAS remote SAP found for MEP at " + osguid);
            }

            logger.exiting(CLASSNAME, "checkAndUpdateIPAddressChange");
        }
    }

    /**
     * Builds a target query matching CAS access points with the given SystemId; for a GUID ABC the
     * text ends in SystemId = 'ABC'.
     */
    public Property findByTivoliGuid(final String tivoliGuid) throws ResourceCachingException {
        StringBuffer buffer = new StringBuffer();
        buffer.append("RemoteServiceAccessPoint");
        buffer.append(".");
        buffer.append("AccessType");
        buffer.append(" equals '");
        buffer.append("CAS");
        buffer.append("' && ");
        buffer.append("RemoteServiceAccessPoint");
        buffer.append(".");
        buffer.append("SystemId");
        buffer.append(" = '");
        buffer.append(tivoliGuid);
        buffer.append("'");

        // With sourceQuery null, the filter applies to the RemoteServiceAccessPoint side, and the
        // resources returned are OperatingSystem instances.
        return getPrimaryIDByRelationshipCriteria("OperatingSystem", "RemoteServiceAccessPoint", "accessedVia",
                null, buffer.toString());
    }

    /*
     * Returns the GUID property of the first resource matching the relationship criteria, filtering on the target side when no
     * source query is given and on the source side otherwise.
     */
    public Property getPrimaryIDByRelationshipCriteria(final String sourceType, final String targetType, final String relationship, final String sourceQuery, final String targetQuery)
            throws ResourceCachingException {

        ResourceFilter resourceFilter;
        ResourceListCriteria resLC = new ResourceListCriteria();
        // A UNION clause holding a single relationship filter matches exactly what that filter
        // matches.
        RelationshipFilterClause relFC = new RelationshipFilterClause(RelationshipFilterClause.UNION);

        RelationshipFilter relFilter = new RelationshipFilter(relationship);

        if (logger.isLoggable(Level.FINEST)) {
            logger.log(Level.FINEST, "Looking for relationship = " + sourceType + " " + relationship + " " + targetType);
            logger.log(Level.FINEST, "Source query: " + sourceQuery);
            logger.log(Level.FINEST, "Target query: " + targetQuery);
        }

        // When sourceQuery is given, targetQuery is ignored, and the returned resources are of
        // targetType instead of sourceType.
        if (sourceQuery == null) {
            relFilter.setTargetResourceFilter(new ResourceFilter(targetType, null, targetQuery));
            resourceFilter = new ResourceFilter(sourceType);
        } else {
            relFilter.setSourceResourceFilter(new ResourceFilter(sourceType, null, sourceQuery));
            resourceFilter = new ResourceFilter(targetType);
        }
        relFC.addRelationshipFilter(relFilter);
        resourceFilter.addRelationshipFilterClause(relFC);
        resLC.addResourceFilter(resourceFilter);
        if (logger.isLoggable(Level.FINEST)) {
            logger.log(Level.FINEST, "getPrimaryIDByRelationshipCriteria.RLC is\n" + resLC.toString());
        }

        // Caching errors are not caught here; they propagate to the caller as declared.
        ResourceInstance[] resources = BaseResourceCachingService.getInstance().getResources(resLC);

        if ((resources != null) && (resources.length > 0)) {
            // Only the first resource is examined; null is returned when there is no resource, no
            // GUID property, or a property with a null value.
            Property property = resources[0].getProperty(CORRELATION_PROPERTY_OS);
            if ((property != null) && (property.getValueObject() != null)) {
                if (logger.isLoggable(Level.FINEST)) {
                    logger.log(Level.FINEST, "getPrimaryIDByRelationshipCriteria.Match on SystemId");
                }
                return property;
            }
        }
        return null;
    }
}
