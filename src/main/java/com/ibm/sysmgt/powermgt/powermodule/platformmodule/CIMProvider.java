/*
 * Drives power control of platform managed objects over CIM. For each object it picks a CIM
 * client: either the local client, reached through a proxy access point, or a client bound to the
 * endpoint of an unlocked platform manager. It then resolves the object's CIM object path and
 * namespace and reads the power capabilities. Those capabilities decide which on, off and restart
 * tasks PowerMgmtService offers for the object. RunPowerChk, RunPowerOp, CimObjQuery and
 * CheckForPowerStateChange are queue elements that run this work through the static queues,
 * sharing the retry counter and the qeTable of pending state checks.
 */
package com.ibm.sysmgt.powermgt.powermodule.platformmodule;

import com.ibm.sysmgmt.resource.caching.BaseResourceCachingService;
import com.ibm.sysmgmt.resource.caching.ResourceCachingException;
import com.ibm.sysmgmt.resource.caching.ResourceCachingService;
import com.ibm.sysmgmt.resource.collection.Property;
import com.ibm.sysmgmt.resource.collection.RelationshipFilter;
import com.ibm.sysmgmt.resource.collection.RelationshipFilterClause;
import com.ibm.sysmgmt.resource.collection.ResourceCollectionException;
import com.ibm.sysmgmt.resource.collection.ResourceFilter;
import com.ibm.sysmgmt.resource.collection.ResourceInstance;
import com.ibm.sysmgmt.resource.collection.ResourceListCriteria;
import com.ibm.sysmgmt.resource.collection.ResourceReference;
import com.ibm.sysmgmt.utils.Copyright;
import com.ibm.sysmgt.powermgt.powerinterface.PowerProviderAgent;
import com.ibm.sysmgt.powermgt.powerinterface.PowerProviderAgentImpl;
import com.ibm.sysmgt.powermgt.powerinterface.PowerTask;
import com.ibm.sysmgt.powermgt.powerservice.PowerMgmtService;
import com.ibm.usmi.client.cim.IUsmiCimClient;
import com.ibm.usmi.client.cim.IUsmiCimClientFactory;
import com.ibm.usmi.kernel.manageableelement.USMSManageableElementService;
import com.ibm.usmi.services.localsystem.ILocalSystemService;
import com.ibm.usmi.services.manageableelement.IManageableElement;
import com.syrerio.twg.engine.InvalidObjectIDException;
import com.syrerio.twg.engine.TWGManagedObject;
import com.syrerio.twg.engine.TWGManagedObjectConstants;
import com.syrerio.twg.libs.LongKeyTable;
import com.syrerio.twg.libs.QueueBatch;
import com.syrerio.twg.libs.QueueElement;
import com.syrerio.twg.libs.QueueTimer;
import com.syrerio.twg.libs.TWGInteger;

import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.cim.CIMArgument;
import javax.cim.CIMClass;
import javax.cim.CIMDataType;
import javax.cim.CIMInstance;
import javax.cim.CIMMethod;
import javax.cim.CIMObjectPath;
import javax.cim.CIMProperty;
import javax.cim.UnsignedInteger16;
import javax.wbem.CloseableIterator;
import javax.wbem.WBEMException;

@Copyright("\n" +
   "\n" +
   "Licensed Materials - Property of Example Co\n" +
   "\n" +
   "(C) Copyright Example Co 2007, 2010 All Rights Reserved.\n" +
   "\n" +
   "US Government Users Restricted Rights - Use, duplication or\n" +
   "disclosure restricted by GSA ADP Schedule Contract with\n" +
   "Example Co.\n" +
   "\n" +
   "\n")
public class CIMProvider {

    /**
     * Object name that setPowerState compares, ignoring case, against the target path to decide
     * whether to try the class-level WithOptions methods before the power management service.
     */
    private static String CEC_COMPSYS = "IBMP_CEC_CS";
    /**
     * The capability class and the two association classes are used, in this order, by
     * getPowerOperationsSupported's first lookup and by its service fallback; the service
     * association is also what setPMSPowerState follows.
     */
    private static final String POWER_CAP_CLASSNAME = "IBM_PowerManagementCapabilities";
    private static final String COMPSYS_ELEMENT_CAP_ASSOC = "IBM_ElementCapabilities";
    private static final String COMPSYS_PWRMGMT_SERVICE_ASSOC = "IBM_AssociatedPowerManagementService";

    // Power Cap States
    public static final int POWERCAP_STATE_OTHER = 1;
    /**
     * Values looked for in the PowerCapabilities array: SETTABLE gates the on and off tasks,
     * RECYCLE gates the restart task in updatePowerService.
     */
    private static final int POWERCAP_STATE_SETTABLE = 3;
    private static final int POWERCAP_STATE_RECYCLE = 4;
    /**
     * Wrapped as UnsignedInteger16 so they can be matched with equals against elements of the CIM
     * array and held in the support Vector and the HashSet built from it.
     */
    private static final UnsignedInteger16 POWERCAP_STATE_SETTABLE_OBJ = new UnsignedInteger16(POWERCAP_STATE_SETTABLE);
    private static final UnsignedInteger16 POWERCAP_STATE_RECYCLE_OBJ = new UnsignedInteger16(POWERCAP_STATE_RECYCLE);

    /**
     * Standard CIM classes used only when the first, direct capability lookup returns nothing:
     * service first, then its capabilities.
     */
    private static final String CIM_PMS_CLASSNAME = "CIM_PowerManagementService";
    private static final String CIM_POWER_CAP_CLASSNAME = "CIM_PowerManagementCapabilities";
    private static final String CIM_PMS_ELEMENT_CAP_ASSOC = "CIM_ElementCapabilities";

    // Power cimb states
    private static final int POWER_STATE_ON = 1;
    /**
     * Together with POWER_STATE_ON (1), these are the PowerState values RunPowerOp hands to
     * setPowerState for the PowerOn, RestartNow and PowerOffNow tasks.
     */
    private static final int POWER_STATE_RESET = 5;
    private static final int POWER_STATE_OFF = 6;

    // Power CIMO states
    /**
     * Power state of unknown
     */
    private static final int CIM_POWER_STATE_UNKNOWN = -1;

    /**
     * Open Firmware power state
     */
    private static final int CIM_POWER_STATE_OPENFIRMWARE = 1;

    /**
     * Powered On
     */
    private static final int CIM_POWER_STATE_POWERED_ON = 2;

    /**
     * Powered Off
     */
    private static final int CIM_POWER_STATE_POWERED_OFF = 6;

    /**
     * DEFAULT_NAMESPACE goes with paths found through the platform manager; PROXY_NAMESPACE goes
     * with the proxy object path attribute read for physical platforms reached through the local
     * client.
     */
    public static final String DEFAULT_NAMESPACE = "root/ibmsd";
    public static final String PROXY_NAMESPACE = "root/ibmsd_remote";

    /**
     * CIMProvider -- this class provides power control of PPMO and LPMO.
     */

    /**
     * CIMProvider queue -- this container is used to hold requests for processing. It is being used when delaying
     * queries for power state change.
     */
    static QueueBatch queue = new QueueBatch("com.ibm.sysmgt.powermgt.powermodule.platformmodule.CIMProvider");

    /**
     * CIMProvider cimobjpathqueue -- this container is used to hold requests for cimobjectpath retry for processing.
     */
    static QueueBatch cimobjpathqueue = new QueueBatch(
            "com.ibm.sysmgt.powermgt.powermodule.platformmodule.CIMProvider.CIMOBJPATHQUEUE");

    /**
     * Class name passed to the logger's entering and exiting calls throughout this class.
     */
    private static String className = CIMProvider.class.getName();
    private static Logger logger = PowerModulePlugin.getLogger();

    /**
     * Shared resource cache used for every relationship and filter lookup: access points, hosting
     * servers, platform managers and the services they provide.
     */
    private static BaseResourceCachingService rcs = BaseResourceCachingService.getInstance();
    /**
     * Maps a resource GUID to its manageable element when getPlatformManager turns the chosen
     * manager resource into a managed object.
     */
    private static USMSManageableElementService mes = USMSManageableElementService.getInstance();
    /**
     * Timer queue on which CheckForPowerStateChange puts itself back with its msDelay while the
     * expected power state has not been reached.
     */
    public static QueueTimer delayQueue = new QueueTimer("CEC/LPMOPowerProvider-delayQueue");

    /**
     * get Power Operations Supported -- this method gets the power operations supported by a mo.
     * 
     * @param client
     *            , the client to get the power state of a mo.
     * @param op
     *            , the value which is the cim objectpath of a partition.
     * @return UnsignedInteger16, a vector of power operations.
     */
    @SuppressWarnings("unchecked")
    private static Vector<UnsignedInteger16> getPowerOperationsSupported(IUsmiCimClient client, CIMObjectPath op) {

        // Tries up to three association walks and reads the PowerCapabilities array of the first
        // capabilities instance found. Only the SETTABLE and RECYCLE values are kept. If every
        // lookup fails or returns nothing, the result is an empty Vector, never null.
        logger.entering(className, "getPowerOperationsSupported", new Object[] { client, op });

        // Kept in array order; a value repeated in the array is added twice, which
        // updatePowerService tolerates because it converts the Vector to a HashSet.
        Vector<UnsignedInteger16> support = new Vector<UnsignedInteger16>();

        CloseableIterator iterator = null;

        try {
            // Direct lookup of the capabilities associated with op. A thrown exception is logged
            // and leaves iterator null, which sends control into the fallback below.
            iterator = client.associators(op, COMPSYS_ELEMENT_CAP_ASSOC, POWER_CAP_CLASSNAME, null, null, false, false,
                    null);
        } catch (WBEMException we) {
            logger.info("an Exception throwed when getIBM_PowerManagementCapabilities by IBM_ElementCapabilities: " + we);
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Platform Power Module hit an unaccounted exception");
        }

        // Fallback runs when the direct lookup threw or returned nothing: find the power
        // management service associated with op, then the CIM capabilities associated with that
        // service.
        if ((iterator == null) || (!iterator.hasNext())) {
            try {
                iterator = client.associators(op, COMPSYS_PWRMGMT_SERVICE_ASSOC, CIM_PMS_CLASSNAME, null, null, false,
                        false, null);
            } catch (Exception e) {
                logger.info("an Exception throwed when getCIM_PowerManagementService by IBM_AssociatedPowerManagementService: "
                        + e);
            }

            if ((iterator != null) && (iterator.hasNext())) {
                // Only the first service instance is used, and op is reassigned to its path so the
                // next lookup starts from the service rather than the partition.
                CIMInstance objInstance = (CIMInstance) iterator.next();
                op = objInstance.getObjectPath();
                try {
                    iterator = client.associators(op, CIM_PMS_ELEMENT_CAP_ASSOC, CIM_POWER_CAP_CLASSNAME, null, null,
                            false, false, null);
                } catch (Exception e) {
                    logger.info("an Exception throwed when getCIM_PowerManagementCapabilities by CIM_ElementCapabilities: "
                            + e);
                }
            }
        }

        // Only the first capabilities instance is read; any further instances in the enumeration
        // are ignored.
        if ((iterator != null) && (iterator.hasNext())) {
            CIMInstance objInstance = (CIMInstance) iterator.next();
            if (logger.isLoggable(Level.INFO)) {
                logger.info(" CIMInstance = " + objInstance);
            }

            // PowerCapabilities is expected to hold a uint16 array, which the cast requires.
            CIMProperty prop = objInstance.getProperty("PowerCapabilities");
            UnsignedInteger16[] powerCapabilities = (UnsignedInteger16[]) prop.getValue();
            // The enumeration is handed to CIMUtils.closeCIMEnumeration as soon as the array is in
            // hand, before the loop that filters it.
            CIMUtils.closeCIMEnumeration(iterator);

            // Example: an array of {2, 3, 4} gives a support Vector of [3, 4]; values other than 3
            // and 4 are dropped.
            for (UnsignedInteger16 powerCapability : powerCapabilities) {
                if (logger.isLoggable(Level.INFO)) {
                    logger.info(" powerCapability = " + powerCapability);
                }
                if (powerCapability.equals(POWERCAP_STATE_SETTABLE_OBJ)) {
                    support.add(POWERCAP_STATE_SETTABLE_OBJ);
                } else if (powerCapability.equals(POWERCAP_STATE_RECYCLE_OBJ)) {
                    support.add(POWERCAP_STATE_RECYCLE_OBJ);
                }
            }
        }

        logger.exiting(className, "getPowerOperationsSupported");
        return support;
    }

    /**
     * sets the power state of a partition mo.
     * 
     * @param client
     *            , the client to get the power state of a mo.
     * @param op
     *            , the value which is the cim objectpath of a partition.
     * @param powerState
     *            , the value which is the power state of a partition.
     * @return a boolean to show it has succeeded or failed.
     */
    private static boolean setPowerState(IUsmiCimClient client, CIMObjectPath op, int powerState) {

        // Chooses the route for a power change. When the class can be read and op's object name
        // equals CEC_COMPSYS, the class's own PowerOnWithOptions or PowerOffWithOptions method is
        // used if it is declared; otherwise the change goes through setPMSPowerState.
        CIMClass cecClass = null;
        try {
            // Methods are included in the returned class so getMethod below can find the
            // WithOptions declarations; a WBEMException leaves cecClass null and forces the
            // service route.
            cecClass = client.getClass(op, true, true, false, null);
        } catch (WBEMException e) {
            logger.severe("CIMProvider.setPowerState() can not get cecClass:" + e);
        }

        CIMMethod powerStateWithOptions = null;
        // Example: object name equal to CEC_COMPSYS with powerState 1 looks up PowerOnWithOptions;
        // powerState 6, and also 5, looks up PowerOffWithOptions.
        if (cecClass != null && op.getObjectName().equalsIgnoreCase(CEC_COMPSYS)) {
            // Only physical systems support new powerOn and powerOff methods.
            if (powerState == POWER_STATE_ON) {
                powerStateWithOptions = cecClass.getMethod("PowerOnWithOptions");
            } else {
                powerStateWithOptions = cecClass.getMethod("PowerOffWithOptions");
            }

            // If the host does not support the method - fall back to the old way
            if (powerStateWithOptions == null) {
                return setPMSPowerState(client, op, powerState);
            }
            // else if the method is supported, call it
            return setPowerStateWithOptions(client, op, powerState, cecClass);
        } // Note: if its a LPAR or IVM, also fall back to the old way!!
        else {
            return setPMSPowerState(client, op, powerState);
        }
    }

    /**
     * This is the old method of setting the Power state of SDCCs, where you have to query the partition for the
     * IBM_AssociatedPowerManagementService and then call SetPowerState.
     */
    private static boolean setPMSPowerState(IUsmiCimClient client, CIMObjectPath op, int powerState) {
        // Follows the service association from op, reads the service path from the first
        // association instance, and invokes RequestPowerStateChange, or SetPowerState when that is
        // missing. Success means the returned value, as a trimmed string, is exactly "0". Every
        // failure, including a missing association, returns false.
        logger.entering(className, "setPMSPowerState", new Object[] { client, op, powerState });

        Object rc = null;
        CIMArgument[] inargs;
        CIMArgument[] outargs;

        CloseableIterator iterator = null;

        try {
            // references returns association instances, not the service itself, which is why the
            // service path is read from the ServiceProvided reference property below. A
            // WBEMException leaves iterator null and the method returns false.
            iterator = client.references(op, COMPSYS_PWRMGMT_SERVICE_ASSOC, null, false, false, null);
        } catch (WBEMException we) {
            logger.warning("Exception throwed when retrieving IBM_AssociatedPowerManagementService: " + we);
        }

        if (iterator != null && iterator.hasNext()) {
            CIMInstance pInstance = (CIMInstance) iterator.next();
            // Only the first association instance is used; the enumeration is closed before any
            // method is invoked.
            iterator.close();

            CIMProperty p = pInstance.getProperty("ServiceProvided");
            if (p == null) {
                logger.warning("CIMProvider.setPMSPowerState() could not retrieve ServiceProvided prop");
                return false;
            }

            logger.info("CIMProperty ServiceProvided: " + p);
            CIMObjectPath pmsObjectPath = (CIMObjectPath) p.getValue();

            // invoke the cim method

            inargs = new CIMArgument[4];
            outargs = null;

            // create the power state and managed element arguments
            inargs[0] = new CIMArgument("PowerState", CIMDataType.UINT16_T, Integer.valueOf(powerState));

            // ManagedElement is passed as a string that CIMUtils.generateLocalClassInstancePath
            // builds from op, not as a reference value.
            String managedElem = CIMUtils.generateLocalClassInstancePath(op);
            if (logger.isLoggable(Level.INFO)) {
                logger.info("managedElem:" + managedElem);
            }
            inargs[1] = new CIMArgument("ManagedElement", CIMDataType.STRING_T, managedElem);

            try {

                // The service class is fetched only to learn whether it declares
                // RequestPowerStateChange, which decides the argument layout and method name.
                CIMClass pms = client.getClass(pmsObjectPath, true, true, false, null);

                CIMMethod requestMethod = pms.getMethod("RequestPowerStateChange");

                // Prefer RequestPowerStateChange when the service class declares it
                if (requestMethod != null) {
                    // No time and no timeout period: the change is requested now, without a time limit
                    inargs[2] = new CIMArgument("Time", CIMDataType.DATETIME_T, null);
                    inargs[3] = new CIMArgument("TimeoutPeriod", CIMDataType.DATETIME_T, null);
                    try {
                        rc = client.invokeMethod(pmsObjectPath, "RequestPowerStateChange", inargs, outargs);
                    } // If the CIMOM does not find the method, fall back to SetPowerState
                    catch (WBEMException wbemex) {
                        // Only errors whose message contains one of the two not-found codes
                        // trigger the SetPowerState retry. Any other WBEMException is rethrown to
                        // the outer catch and the method returns false.
                        if (wbemex.getMessage().contains("CIM_ERR_METHOD_NOT_FOUND")
                                || wbemex.getMessage().contains("CIM_ERR_NOT_FOUND")) {
                            // Clearing slots 2 and 3 makes SetPowerState receive just PowerState
                            // and ManagedElement; the array keeps four slots, the last two null.
                            inargs[2] = null;
                            inargs[3] = null;
                            if (logger.isLoggable(Level.INFO)) {
                                logger.info("WBEM Exception Caught: Trying SetPowerState instead of RequestPowerStateChange "
                                        + wbemex);
                            }
                            rc = client.invokeMethod(pmsObjectPath, "SetPowerState", inargs, outargs);
                        } else {
                            throw wbemex;
                        }
                    }
                } else {
                    // Here slots 2 and 3 are still null from allocation, so the call carries the
                    // same two arguments as the retry path.
                    rc = client.invokeMethod(pmsObjectPath, "SetPowerState", inargs, outargs);
                }
            } catch (Exception ce2) {
                logger.severe("CIMProvider.setPMSPowerState() " + ce2);
                return false;
            }

            // Example: a return value printing as "0" or " 0 " gives true; "1", "4096" or null
            // give false.
            if ((rc != null) && rc.toString().trim().equals("0")) {
                return true;
            }

        } else {
            logger.warning("CIMProvider.setPMSPowerState() error could not retrieve IBM_AssociatedPowerManagementService");
            return false;
        }

        return false;
    }

    /**
     * Invokes the WithOptions method on op itself rather than on a service. It looks the method up
     * again on cecClass for powerState 1 (on) or 6 (off). For any other value, or when the method
     * is absent, rc stays null and the result is false. A WBEMException is logged and returns
     * false. As in setPMSPowerState, only a return value printing as "0" counts as success.
     */
    private static boolean setPowerStateWithOptions(IUsmiCimClient client, CIMObjectPath op, int powerState,
            CIMClass cecClass) {

        Object rc = null;

        // If Powering On
        if (powerState == POWER_STATE_ON) {
            CIMMethod powerOnWithOptions = null;

            powerOnWithOptions = cecClass.getMethod("PowerOnWithOptions");

            if (powerOnWithOptions != null) {

                CIMArgument[] inargs = new CIMArgument[4];
                CIMArgument[] outargs = null;

                // create the arguments for PowerOnWithOptions()
                inargs[0] = new CIMArgument("Action", CIMDataType.UINT8_T, Short.valueOf((short) 2));
                inargs[1] = new CIMArgument("SysProfName", CIMDataType.STRING_T, "");
                inargs[2] = new CIMArgument("StopOnError", CIMDataType.BOOLEAN_T, Boolean.valueOf(false));
                inargs[3] = new CIMArgument("ValidateSysProfile", CIMDataType.BOOLEAN_T, Boolean.valueOf(false));

                // invoke the method
                try {
                    // The method name is taken from the CIMMethod found on the class, so the call
                    // matches the declaration the host reported.
                    rc = client.invokeMethod(op, powerOnWithOptions.getName(), inargs, outargs);

                } catch (WBEMException we) {
                    logger.severe("powerOnWithOptions: " + we);
                    return false;
                }

            }
        }

        // If Powering Off
        else if (powerState == POWER_STATE_OFF) {
            // Both off arguments are false; the arguments are sent in the order declared here.
            CIMMethod powerOffWithOptions = cecClass.getMethod("PowerOffWithOptions");

            if (powerOffWithOptions != null) {
                CIMArgument[] inargs = new CIMArgument[2];
                CIMArgument[] outargs = null;

                // create the arguments for PowerOffWithOptions()
                inargs[0] = new CIMArgument("immediate", CIMDataType.BOOLEAN_T, Boolean.valueOf(false));
                inargs[1] = new CIMArgument("restart", CIMDataType.BOOLEAN_T, Boolean.valueOf(false));

                // invoke the cim method

                try {
                    rc = client.invokeMethod(op, powerOffWithOptions.getName(), inargs, outargs);

                } catch (WBEMException we) {
                    logger.severe("powerOffWithOptions: " + we);
                    return false;
                }
            }
        }

        // Example: after a successful PowerOffWithOptions returning 0, rc prints as "0" and the
        // method returns true.
        if ((rc != null) && rc.toString().trim().equals("0")) {

            return true;
        }

        return false;
    }

    /**
     * process power check for a pmo or lpmo.
     * 
     * @param mo
     *            Platform or Logical MO to check
     * @return void
     */
    private static void processPowerCheck(TWGManagedObject mo) {
        // Chooses among three routes. A physical platform whose manager is a logical platform, or
        // which has no manager, goes through the proxy access point and the local client. Any
        // other object with a manager that is not itself an isIVM resource uses the manager's
        // client. Everything else has all power tasks disabled. The actual capability query is the
        // overload taking a client.
        logger.info("processPowerCheck(TWGManagedObject mo) moid = " + mo.getObjectID() + ", motype:"
                + mo.getClass().getName());

        TWGManagedObject platformManager;
        IUsmiCimClient client = null;
        // Null when no manager with an unlocked CIM access point was found; a null manager still
        // allows the proxy route for physical platforms.
        platformManager = getPlatformManager(mo);

        // There are 2 types of platforms in the director:
        // LPAR that is managed by a HMC and IVM that is managed directly.
        // For LPARs, we will use the CIM client associated with the platform manager.
        // For IVM, we will use the local CIM client through the CIM proxy.
        if (((isLPmo(platformManager) || (platformManager == null)) && isPPmo(mo))) {
            // If the CIM proxy RSAP is missing or locked, or there is no local CIM client,
            // power actions are not supported for this MO (power buttons will be disabled).
            ResourceInstance rsap = getProxyRSAP(mo);

            if (rsap != null) {

                if (isRsapUnlocked(rsap)) {
                    IUsmiCimClient localClient = getLocalCimClient();

                    if (localClient == null) {
                        logger.log(Level.WARNING, "Local cim client is null");
                        removePowerService(mo);
                    } else {
                        try {
                            // Passing a null manager keeps the overload on its proxy branch,
                            // because mo is a physical platform and a null manager satisfies the
                            // same test used here.
                            processPowerCheck(localClient, mo, null);
                        } finally {
                            // Closed in finally so the local client is released even when the
                            // capability check throws.
                            localClient.close();
                        }
                    }

                } // RSAP is locked
                else {
                    logger.log(Level.FINER, "CIM Proxy isn't unlocked.  Power options unsupported");
                    removePowerService(mo);
                }
            } // Couldn't get RSAP
            else {
                logger.log(Level.FINER, "Couldn't get CIM Proxy RSAP");
                removePowerService(mo);
            }

        } else if (platformManager != null && !isIVM(mo.getResourceInstance())) {
            // Use the CIM client associated with the platform manager
            String platMgrID = Long.toString(platformManager.getObjectID());
            if (logger.isLoggable(Level.INFO)) {
                logger.info("platMgrID = " + platMgrID + " " + platformManager.getClass().getName());
            }
            try {
                // Clients are looked up by the manager's object ID as a decimal string; for
                // example, object ID 1234 becomes endpoint "1234".
                client = PowerModulePlugin.iUsmiCimClientFactory.getClientByEndpoint(platMgrID);
                if (client == null) {
                    logger.warning("CIM Client is null!");
                    // A null client returns without calling removePowerService, so whatever tasks
                    // were set for mo before stay as they were.
                    return;
                }
                processPowerCheck(client, mo, platformManager);
            } catch (Exception e) {
                logger.severe("an exception throwed:" + e);
                // Any exception on this route, including from the overload, disables all three
                // tasks for mo.
                removePowerService(mo);
            } finally {
                if (client != null) {
                    client.close();
                }
            }
        } else {
            // Reached, for example, by a logical platform with no manager found, or by an isIVM
            // resource; all tasks are disabled.
            removePowerService(mo);
        }

    }

    /**
     * Looks up the client for the local system's endpoint ID. Returns null when either plugin
     * service is unavailable or the lookup throws. The caller owns the returned client and must
     * close it.
     */
    private static IUsmiCimClient getLocalCimClient() {
        IUsmiCimClient rc = null;
        ILocalSystemService local = PowerModulePlugin.getLocalSystemService();
        IUsmiCimClientFactory cimService = PowerModulePlugin.getUsmiCimService();

        if (local == null || cimService == null) {
            return null;
        }

        try {
            rc = cimService.getClientByEndpoint(Long.toString(local.getEndpointID()));
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception occurred getting local endpoint", e);
        }

        return rc;
    }

    /**
     * Finds RemoteServiceAccessPoint resources of the proxy access class that mo is accessed via,
     * and returns the first one. Returns null when none match or the cache throws; the exception
     * is swallowed.
     */
    private static ResourceInstance getProxyRSAP(TWGManagedObject mo) {
        ResourceInstance rc = null;

        ResourceReference ref = mo.getResourceReference();

        RelationshipFilter accessedVia_filter = new RelationshipFilter("accessedVia");
        accessedVia_filter.setSourceResourceFilter(new ResourceFilter(ref.getResourceId(), ref.getResourceType()));
        // Directionality is enforced so only accessedVia relationships with mo as their source
        // match, not ones pointing at mo.
        accessedVia_filter.setEnforceDirectionality(true);

        RelationshipFilterClause accessedVia_clause = new RelationshipFilterClause(RelationshipFilterClause.UNION);
        accessedVia_clause.addRelationshipFilter(accessedVia_filter);

        ResourceFilter rsapFilter = new ResourceFilter("RemoteServiceAccessPoint", null,
                "AccessClass='com.ibm.sysmgt.power.accesspoint.cimproxy.cimproxysap'");

        rsapFilter.addRelationshipFilterClause(accessedVia_clause);

        ResourceListCriteria listCrit = new ResourceListCriteria();
        listCrit.addResourceFilter(rsapFilter);
        try {
            ResourceInstance[] resources = rcs.getResources(listCrit);

            if (resources != null && resources.length > 0) {
                rc = resources[0];
            }
        } catch (ResourceCachingException e) {
        }

        return rc;
    }

    /**
     * gets the first CIM rsap the given platform manager is accessed via.
     *
     * @param platformMgr
     *            RI to get rsap from
     * @return the CIM rsap of the platform manager, or null
     */
    private static ResourceInstance getCIMRSAP(ResourceInstance platformMgr) {
        // Same query shape as getProxyRSAP, but it starts from a resource instance rather than a
        // managed object, and matches the plain CIM access class instead of the proxy one.
        ResourceInstance rc = null;

        ResourceReference ref = platformMgr.getResourceReference();

        RelationshipFilter accessedVia_filter = new RelationshipFilter("accessedVia");
        accessedVia_filter.setSourceResourceFilter(new ResourceFilter(ref.getResourceId(), ref.getResourceType()));
        accessedVia_filter.setEnforceDirectionality(true);

        RelationshipFilterClause accessedVia_clause = new RelationshipFilterClause(RelationshipFilterClause.UNION);
        accessedVia_clause.addRelationshipFilter(accessedVia_filter);

        ResourceFilter rsapFilter = new ResourceFilter("RemoteServiceAccessPoint", null,
                "AccessClass='com.ibm.sysmgt.power.accesspoint.cim.cimsap'");

        rsapFilter.addRelationshipFilterClause(accessedVia_clause);

        ResourceListCriteria listCrit = new ResourceListCriteria();
        listCrit.addResourceFilter(rsapFilter);
        try {
            ResourceInstance[] resources = rcs.getResources(listCrit);

            if (resources != null && resources.length > 0) {
                rc = resources[0];
            }
        } catch (ResourceCachingException e) {
        }

        return rc;
    }

    /**
     * True only when AccessState is present and its value prints as exactly "Unlocked",
     * case-sensitive; a null rsap or a missing property gives false.
     */
    private static boolean isRsapUnlocked(ResourceInstance rsap) {
        boolean isUnlocked = false;

        if (rsap != null) {
            Property accessProp = rsap.getProperty("AccessState");
            if (accessProp != null) {
                String accessState = accessProp.getValue().toString();
                if (accessState.equals("Unlocked")) {
                    isUnlocked = true;
                }
            }
        }

        return isUnlocked;
    }

    /**
     * Returns the platform manager for a given mo.
     *
     * @param mo
     *            Platform or Logical MO to check
     * @return the HMC or IVM managing the mo's server whose CIM rsap is unlocked, or null.
     */
    private static TWGManagedObject getPlatformManager(TWGManagedObject mo) {
        // Only resources of type "Server" with a Virtual property are considered. A virtual server
        // is first replaced by the first server related to it by "hosts". The manager is then the
        // first candidate, either a console controlling that physical server or a server that
        // hosts it and provides the named service, whose CIM access point is unlocked. It is
        // turned into a managed object through its GUID. Any other case, and any exception, yields
        // null.
        logger.entering(className, "getPlatformManager");

        TWGManagedObject platformManager = null;

        if (mo != null) {
            ResourceInstance resourceInstance = mo.getResourceInstance();

            String resourceType = resourceInstance.getResourceType();
            Property pty = resourceInstance.getProperty("Virtual");
            if (logger.isLoggable(Level.INFO)) {
                logger.info("getPlatformManager(TWGManagedObject mo) pty =" + pty);
            }
            // Without a Virtual property the method returns null, whatever the resource type.
            if (pty != null) {
                String virtual = pty.getValue();
                if ("Server".equals(resourceType)) {
                    try {
                        if ("true".equals(virtual)) {
                            logger.info("mo is an lpmo!");
                            ResourceReference resourceReference = new ResourceReference(resourceInstance.getResourceName(),
                                    resourceInstance.getResourceId(), resourceInstance.getResourceType());
                            // Only the first related server is used; if none is found, virtual
                            // stays "true" and the physical-server search below is skipped, giving
                            // null.
                            ResourceInstance[] resInstances = rcs.getRelatedResources(resourceReference, "hosts", "Server");
                            if (resInstances != null && resInstances.length > 0) {
                                logger.info("get PPMO(cec) resInstances:" + resInstances[0]);
                                resourceInstance = resInstances[0];
                                pty = resourceInstance.getProperty("Virtual");
                                virtual = (String) pty.getValue();
                                // go further to check pmo wheather in ivm or not
                            }
                        }

                        // Compared as the exact lowercase string, so a value such as "FALSE" skips
                        // the search.
                        if ("false".equals(virtual)) {
                            ResourceListCriteria rcList = new ResourceListCriteria();
                            ResourceFilter cecResourceFilter;
                            cecResourceFilter = new ResourceFilter("Server");
                            // The physical server is matched by its Guid, which is this resource's
                            // ID.
                            cecResourceFilter.setFilterString("Guid='" + resourceInstance.getResourceId() + "'");
                            ResourceFilter serviceResourceFilter;
                            serviceResourceFilter = new ResourceFilter("Service");
                            serviceResourceFilter.setFilterString("ServiceName='Integrated Virtualization Manager'");
                            RelationshipFilter ctrlRelationshipFilter = new RelationshipFilter("controls");
                            ctrlRelationshipFilter.setResourceFilter(cecResourceFilter);
                            RelationshipFilter hostsRelationshipFilter = new RelationshipFilter("hosts");
                            hostsRelationshipFilter.setResourceFilter(cecResourceFilter);
                            RelationshipFilter providesRelationshipFilter = new RelationshipFilter("provides");
                            providesRelationshipFilter.setResourceFilter(serviceResourceFilter);
                            RelationshipFilterClause ivmRelationshipFilterClause = new RelationshipFilterClause(
                                    RelationshipFilterClause.INTERSECTION);
                            // INTERSECTION means a server candidate must both host the physical
                            // server and provide the service selected by serviceResourceFilter.
                            ivmRelationshipFilterClause.setRelationshipFilters(new RelationshipFilter[] {
                                    hostsRelationshipFilter, providesRelationshipFilter });
                            ResourceFilter ivmResourceFilter = new ResourceFilter("Server");
                            ivmResourceFilter
                                    .setRelationshipFilterClauses(new RelationshipFilterClause[] { ivmRelationshipFilterClause });
                            RelationshipFilterClause hmcRelationshipFilterClause;
                            hmcRelationshipFilterClause = new RelationshipFilterClause(RelationshipFilterClause.INTERSECTION);
                            // Console candidates need only the single controls relationship to the
                            // physical server.
                            hmcRelationshipFilterClause.setRelationshipFilters(new RelationshipFilter[] { ctrlRelationshipFilter });
                            ResourceFilter hmcResourceFilter = new ResourceFilter("HardwareManagementConsole");
                            hmcResourceFilter
                                    .setRelationshipFilterClauses(new RelationshipFilterClause[] { hmcRelationshipFilterClause });
                            // Both filters are listed in one criteria, so consoles and servers
                            // come back in one array; the loop below takes the first unlocked one
                            // in the order the cache returns them.
                            rcList.setResourceFilters(new ResourceFilter[] { hmcResourceFilter, ivmResourceFilter });
                            ResourceInstance[] cecInstances = rcs.getResources(rcList);
                            if (cecInstances != null && cecInstances.length > 0) {
                                for (ResourceInstance inst : cecInstances) {
                                    // use the first manager whose CIM rsap is unlocked
                                    ResourceInstance rsap = getCIMRSAP(inst);
                                    if (isRsapUnlocked(rsap)) {
                                        // The candidate's resource ID is used as the GUID, and the
                                        // first managed element registered under it is taken as
                                        // the manager.
                                        List<IManageableElement> mepList = mes.getByGUID(inst.getResourceId());
                                        platformManager = (TWGManagedObject) ((mepList.get(0)));
                                        break;
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        logger.severe("can not find related ppmo resource for lpmo " + mo.getName());
                    }
                }
            }
        }

        logger.exiting(className, "getPlatformManager", platformManager);
        return platformManager;
    }

    /**
     * returns cimobjectpath for a given mo.
     * 
     * @param mo
     *            Platform or Logical MO to check
     * @return Cimobjectpath for MO
     */
    private static String getCimObjectPathStr(TWGManagedObject mo) {
        // Prefers the CIM object path attribute stored on mo. Otherwise it scans the
        // RemoteServiceAccessPoint resources related to mo by "hosts", and returns the AccessInfo
        // of the first one whose AccessType is exactly "CIMObjectPath". Returns null when nothing
        // matches or the cache throws.
        logger.entering(className, "getCimObjectPathStr");
        String resourceType = "RemoteServiceAccessPoint";
        String objPathStr = null;

        objPathStr = CIMUtils.getAttributeValue(mo, TWGManagedObjectConstants.ATTRIB_CIM_OBJECTPATH);
        if (objPathStr != null) {
            return objPathStr;
        }
        logger.fine("getCimObjectPathStr: getAttributeValue returned null");
        ResourceReference resourceRef = mo.getResourceReference();
        ResourceInstance[] coRsap;

        try {
            coRsap = rcs.getRelatedResources(resourceRef, "hosts", resourceType);
        } catch (ResourceCachingException e) {
            return null;
        }

        // find the one with AccessType = CimObjectPath
        for (int i = 0; coRsap != null && i < coRsap.length; i++) {
            Property accessTypeProperty = coRsap[i].getProperty("AccessType");
            if (accessTypeProperty != null) {
                String accessType = accessTypeProperty.getValue();
                // The first matching access point ends the search, even if its AccessInfo property
                // is missing, in which case null is returned.
                if (accessType.equals("CIMObjectPath")) {
                    Property prop = coRsap[i].getProperty("AccessInfo");
                    String cimobjectpath = null;
                    if (prop != null)
                        cimobjectpath = (String) prop.getValue();
                    logger.fine("in " + className + ".getCimObjectPath, cimObjectPath = " + cimobjectpath);
                    return cimobjectpath;
                }
            }

        }

        logger.exiting(className, "getCimObjectPathStr");
        return null;
    }

    /**
     * process power check for a pmo or lpmo.
     * 
     * @param client
     *            client to get the power capabilities of the mo.
     * @param mo
     *            Platform or Logical MO to check
     * @param platformManager
     *            Platform Manager MO, can be null.
     * @return void
     */
    private static void processPowerCheck(IUsmiCimClient client, TWGManagedObject mo, TWGManagedObject platformManager) {

        // Resolves the object path string and namespace with the same branch test as the
        // single-argument processPowerCheck. It then reads the supported operations and publishes
        // them as tasks. A missing path starts the CimObjQuery retry cycle instead of changing
        // tasks.
        String objPathStr = null;
        String nameSpace = null;

        if (logger.isLoggable(Level.FINER)) {
            logger.entering(className, "processPowerCheck",
                    new Object[] { client, // Client
                            mo == null ? "null" : mo.getObjectID(), // MO ID
                            platformManager == null ? "null" : platformManager.getObjectID() });
        }

        // Proxy route: the path comes from the proxy object path attribute and is paired with
        // PROXY_NAMESPACE.
        if ((isLPmo(platformManager) || (platformManager == null)) && isPPmo(mo)) {
            logger.info("is IVM!");
            objPathStr = CIMUtils.getAttributeValue(mo, TWGManagedObjectConstants.ATTRIB_CIM_PROXY_OBJECTPATH);
            nameSpace = PROXY_NAMESPACE;
        } else if (platformManager == null || isIVM(mo.getResourceInstance())) {
            // No manager, or mo is an isIVM resource: return with tasks left unchanged, since the
            // caller disables them on this route.
            return;
        } else {
            logger.info("is not IVM!");
            objPathStr = getCimObjectPathStr(mo);
            nameSpace = DEFAULT_NAMESPACE;
        }

        if (logger.isLoggable(Level.INFO)) {
            logger.info("objPathStr = " + objPathStr + "nameSpace = " + nameSpace);
        }

        if (objPathStr == null) {
            logger.warning("CIMProvider.processPowerCheck(client,pmo) ObjPathStr null" + mo);
            // queue retries to query for the cimobjectpath for about 300 seconds.

            if (CimObjQuery.cimobjquerycounter == 0) {

                // Queued only while the shared counter is 0, and it stays 0 until a queued query
                // has run. So while any retry cycle is in progress, a missing path for another mo
                // does not start a new one.
                cimobjpathqueue.enqueue(new CimObjQuery(mo));
            }
            return;
        }
        // The string and namespace are combined by CIMUtils.generateObjectType; a null result
        // returns without touching the tasks.
        CIMObjectPath op = CIMUtils.generateObjectType(objPathStr, nameSpace);

        if (op == null) {
            logger.warning("CIMProvider.processPowerCheck(client,pmo) ObjPath null" + mo);
            return;
        }

        try {
            if (logger.isLoggable(Level.INFO)) {
                logger.info("CIMObjectPath = " + op);
            }

            // An exception from the capability query or the task update is only logged; the tasks
            // keep their previous settings.
            Vector<UnsignedInteger16> support = getPowerOperationsSupported(client, op);
            if (logger.isLoggable(Level.INFO)) {
                logger.info("support vector = " + support);
            }

            updatePowerService(mo, support);

        } catch (Exception e) {
            logger.severe("CIMProvider.processPowerCheck()" + e);
        }

        logger.exiting(className, "processPowerCheck");
    }

    /**
     * updates pmo/lpmo power service to show correct supported tasks.
     * 
     * @param mo
     *            mo to update.
     * @param support
     *            power options this mo should support
     * @return void
     */
    private static void updatePowerService(TWGManagedObject mo, Vector<UnsignedInteger16> support) {

        // Builds a PowerProviderAgent with on, off and restart flags from the supported set and
        // the current MO.PowerState, where 1 is on and 0 is off, and hands it to PowerMgmtService
        // for mo. Example: state 1 with {3} enables power-off only; state 0 with {3} enables
        // power-on only; a missing state or no 3 disables both.
        if (logger.isLoggable(Level.INFO)) {
            logger.entering(className, "updatePowerService", new Object[] { mo, support });
        }

        PowerProviderAgent agent = new PowerProviderAgentImpl();

        // The HashSet collapses duplicates and gives contains lookups based on UnsignedInteger16
        // equality.
        Set<UnsignedInteger16> suppSet = new HashSet<UnsignedInteger16>(support);

        // Null when the attribute has never been set, which disables on, off and restart below.
        TWGInteger ps = (TWGInteger) mo.getAttributeValue("MO.PowerState", Locale.ENGLISH);
        if (logger.isLoggable(Level.INFO)) {
            logger.info("PPMO/LPMO power state:" + ps);
        }

        // If PowerControl is supported by this partition AND its power state is known
        if (ps != null && suppSet.contains(POWERCAP_STATE_SETTABLE_OBJ)) {
            // The partition can be powered off, so include the task
            if (ps.getValue() == 1) {
                // On: off is offered and on is withheld.
                agent.setSupportedTask(PlatformPowerSubSystem.powerDown,
                        "com.ibm.sysmgt.powermgt.powerservice.PowerOffNow", true);

                agent.setSupportedTask(PlatformPowerSubSystem.powerOn,
                        "com.ibm.sysmgt.powermgt.powerservice.PowerOn", false);
            }

            // The partition cannot be Powered Off
            else if (ps.getValue() == 0) {
                // Off: on is offered and off is withheld.
                agent.setSupportedTask(PlatformPowerSubSystem.powerOn,
                        "com.ibm.sysmgt.powermgt.powerservice.PowerOn", true);

                agent.setSupportedTask(PlatformPowerSubSystem.powerDown,
                        "com.ibm.sysmgt.powermgt.powerservice.PowerOffNow", false);
            } else {
                // Any other state, such as -1 or -3, is logged, and neither the on nor the off
                // task is set on the agent.
                logger.warning("CIMProvider.addPowerService() invalid powerState" + mo.getName() + "//" + ps);
            }
        } else {
            // The partition cannot be powered down
            agent.setSupportedTask(PlatformPowerSubSystem.powerOn, "com.ibm.sysmgt.powermgt.powerservice.PowerOn", false);

            agent.setSupportedTask(PlatformPowerSubSystem.powerDown,
                    "com.ibm.sysmgt.powermgt.powerservice.PowerOffNow", false);
        }

        // Restart is offered only for objects that are not physical platforms, are on (state 1)
        // and report capability 4. Example: a logical platform with state 1 and {4} gets restart;
        // a physical platform with the same values does not.
        if (!"com.ibm.sysmgt.platform.PhysicalPlatform".equals(mo.getClass().getName()) && ps != null
                && suppSet.contains(POWERCAP_STATE_RECYCLE_OBJ) && ps.getValue() == 1) {

            agent.setSupportedTask(PlatformPowerSubSystem.restart,
                    "com.ibm.sysmgt.powermgt.powerservice.RestartNow", true);

        } else { // restart not supported
            agent.setSupportedTask(PlatformPowerSubSystem.restart,
                    "com.ibm.sysmgt.powermgt.powerservice.RestartNow", false);
        }

        if (logger.isLoggable(Level.INFO)) {
            logger.info(" suppoert agent: " + agent);
        }

        // The agent is handed to PowerMgmtService for mo on every path through this method,
        // including the invalid-state path.
        PowerMgmtService.getInstance().setSupportedTasks(mo, agent);

        logger.exiting(className, "updatePowerService");
        return;
    }

    /**
     * removes power service for a given mo.
     * 
     * @param mo
     *            mo to remove the power service.
     * @return void
     */
    private static void removePowerService(TWGManagedObject mo) {

        // Disables on, off and restart for mo; used wherever no usable CIM route or client exists.
        if (logger.isLoggable(Level.INFO)) {
            logger.entering(className, "removePowerService", mo);
        }

        PowerProviderAgent agent = new PowerProviderAgentImpl();

        agent.setSupportedTask(PlatformPowerSubSystem.powerOn, "com.ibm.sysmgt.powermgt.powerservice.PowerOn", false);

        agent.setSupportedTask(PlatformPowerSubSystem.powerDown, "com.ibm.sysmgt.powermgt.powerservice.PowerOffNow",
                false);

        agent
                .setSupportedTask(PlatformPowerSubSystem.restart, "com.ibm.sysmgt.powermgt.powerservice.RestartNow",
                        false);

        PowerMgmtService.getInstance().setSupportedTasks(mo, agent);
    }

    /**
     * CIMToDirectorPowerState used to convert CIM power state to director power state.
     * 
     * @param cimState
     *            CIM power state to convert.
     * @return int
     */
    public static int CIMToDirectorPowerState(int cimState) {
        // Example: a CIM state of 6 gives 0 and 2 gives 1; open firmware (1) gives -3; unknown
        // (-1) stays -1; any other value, such as 3, gives -2.
        int powerstate = -1;

        switch (cimState) {
            case CIM_POWER_STATE_POWERED_OFF:
                powerstate = 0;
                break;

            case CIM_POWER_STATE_POWERED_ON:
                powerstate = 1;
                break;

            case CIM_POWER_STATE_OPENFIRMWARE:
                // Consider this to be powered on until we get ops state change.
                powerstate = -3;
                break;

            case CIM_POWER_STATE_UNKNOWN:
                powerstate = -1;
                break;

            default:
                powerstate = -2;
                break;

        } // end of switch

        return (powerstate);
    }

    /**
     * DirectorPowerState used to convert director power state to director operating state. Open firmware counts as
     * powered on.
     * 
     * @param powerState
     *            director power state to convert.
     * @return int
     */
    public static int DirectorPowerStateToOperatingState(int powerState) {
        // Example: 0 gives 5; 1 and -3 both give 8; -1 and every other value, including -2, give
        // 0.
        int opstate = 0;

        switch (powerState) {
            case 0:
                opstate = 5;
                break;

            case 1:
                opstate = 8;
                break;

            case -3:
                opstate = 8;
                break;

            case -1:
                opstate = 0;
                break;

            default:
                opstate = 0;
                break;

        } // end of switch

        return (opstate);
    }

    /**
     * creates Operating State Property
     * 
     * @param operatingState
     *            value operating state
     * 
     */

    private static Property createOperatingStateProp(int operatingState) throws ResourceCollectionException {

        // The Property constructor may throw ResourceCollectionException, which goes to the
        // caller.
        Property operatingStateProp = new Property("OperatingState", operatingState, 10);

        return operatingStateProp;
    }

    /**
     * checks for pmo.
     * 
     * @param mo
     *            mo to check.
     * @return boolean
     */
    private static boolean isPPmo(TWGManagedObject mo) {
        // Matches on the exact runtime class name, so subclasses do not count; unlike isLPmo there
        // is no null check, so mo must be non-null.
        return "com.ibm.sysmgt.platform.PhysicalPlatform".equals(mo.getClass().getName());
    }

    /**
     * checks for lpmo.
     * 
     * @param mo
     *            mo to check.
     * @return boolean
     */
    private static boolean isLPmo(TWGManagedObject mo) {
        // Null returns false so callers can pass a manager that getPlatformManager did not find.
        if (mo == null) {
            return false;
        }
        return "com.ibm.sysmgt.platform.LogicalPlatform".equals(mo.getClass().getName());
    }

    /**
     * given a resource instance, this method determines whether it represents an IVM.
     * 
     * @param resInst
     * @return true if the RI represents an IVM
     */
    private static boolean isIVM(ResourceInstance resInst) {
        // Returns true as soon as a resource of type "service" related by "provides" has a
        // ServiceType equal, ignoring case, to the value tested below. A cache failure is logged
        // and gives false.
        ResourceReference resRef = resInst.getResourceReference();
        ResourceCachingService cacheSvc = BaseResourceCachingService.getInstance();
        boolean retval = false;
        try {
            // Uses the lowercase type "service" and the ServiceType property, whereas
            // getPlatformManager matches type "Service" by ServiceName.
            ResourceInstance[] services = cacheSvc.getRelatedResources(resRef, "provides", "service");
            Property serviceTypeProp = null;
            if (services.length > 0) {
                for (int i = 0; i < services.length; i++) {
                    ResourceInstance service = services[i];
                    serviceTypeProp = service.getProperty("ServiceType");
                    if (serviceTypeProp != null) {
                        String serviceTypeValue = serviceTypeProp.getValue();

                        if (serviceTypeValue != null
                                && serviceTypeValue.equalsIgnoreCase("Virtualization Manager")) {
                            retval = true;
                            break;
                        }
                    }
                }
            }
        } catch (ResourceCachingException e) {
            logger.log(Level.WARNING, "isIVM", e);
        }

        if (logger.isLoggable(Level.FINER)) {
            logger.exiting("CIMProvider", "isIVM :" + retval);
        }
        return retval;
    }

    // Inner class to do power sub-system work.
    public static class RunPowerOp implements QueueElement {

        /**
         * The task being run; it supplies the task ID, the target managed object and the result
         * callback.
         */
        PowerTask task = null;

        /**
         * The task ID is logged here, so powerTask must be non-null.
         */
        public RunPowerOp(PowerTask powerTask) {
            logger.entering("RunPowerOp", "RunPowerOp", powerTask.getTaskID());
            task = powerTask;
        }

        /**
         * Maps the task ID to a requested state and an expected CIM state, picks a client by the
         * same route test as processPowerCheck, and calls setPowerState. It then reports 0 or 5 to
         * the task; on success it queues a CheckForPowerStateChange to watch the result.
         */
        public void process(int qType) {
            logger.entering("RunPowerOp", "process");

            String taskID = task.getTaskID();
            int powerOperation = 0;
            int expectedPowerState = 0;

            // Example: PowerOn requests 1 and expects 2; PowerOffNow requests 6 and expects 6;
            // RestartNow requests 5 and expects 2, since after a restart the partition should be
            // on. Other IDs leave both at 0.
            if ("com.ibm.sysmgt.powermgt.powerservice.PowerOn".equals(taskID)) {
                powerOperation = CIMProvider.POWER_STATE_ON;
                expectedPowerState = CIMProvider.CIM_POWER_STATE_POWERED_ON;
            } else if ("com.ibm.sysmgt.powermgt.powerservice.PowerOffNow".equals(taskID)) {
                powerOperation = CIMProvider.POWER_STATE_OFF;
                expectedPowerState = CIMProvider.CIM_POWER_STATE_POWERED_OFF;
            } else if ("com.ibm.sysmgt.powermgt.powerservice.RestartNow".equals(taskID)) {
                powerOperation = CIMProvider.POWER_STATE_RESET;
                expectedPowerState = CIMProvider.CIM_POWER_STATE_POWERED_ON;
            }
            boolean status = false;
            TWGManagedObject mo = task.getTWGManagedObject();
            // The manager is resolved afresh for each operation, so a manager locked or removed
            // since the last check is not used.
            TWGManagedObject platMgr = getPlatformManager(mo);

            if (platMgr == null) {
                logger.log(Level.FINE, "getPlatformManager did not return an unlocked platform manager");
            }
            IUsmiCimClient client = null;
            String opStr = null;
            String nameSpace = null;
            // Proxy route: the local client is taken only when the proxy access point exists and
            // is unlocked; otherwise client stays null.
            if ((isLPmo(platMgr) || (platMgr == null)) && isPPmo(mo)) {
                ResourceInstance rsap = getProxyRSAP(mo);
                if (rsap != null) {

                    if (isRsapUnlocked(rsap)) {
                        client = getLocalCimClient();
                    } else {
                        logger.warning("This RSAP is locked. Cannot perform power tasks!");
                    }
                }
            } else if (platMgr != null && !isIVM(mo.getResourceInstance())) {
                // Get the CIM Client associated with the platform manager
                String platMgrID = Long.toString(platMgr.getObjectID());
                try {
                    client = PowerModulePlugin.iUsmiCimClientFactory.getClientByEndpoint(platMgrID);
                } catch (Exception e) {
                    logger.severe("CIMProvider.RunPowerOp() " + e);
                }
            }

            // Every route that ends without a client reports result 5, the same value used when
            // the power change fails.
            if (client == null) {
                logger.warning("CIM Client is null!");
                task.notifyResults(5);
                return;
            }
            // The route test is repeated to pick the path and namespace; its conditions match the
            // client selection above, so client and path come from the same route.
            if ((isLPmo(platMgr) || (platMgr == null)) && isPPmo(mo)) {
                logger.info("is IVM!");
                opStr = CIMUtils.getAttributeValue(mo, TWGManagedObjectConstants.ATTRIB_CIM_PROXY_OBJECTPATH);
                nameSpace = PROXY_NAMESPACE;
            } else if (platMgr != null && !isIVM(mo.getResourceInstance())) {
                logger.info("is not IVM!");
                opStr = getCimObjectPathStr(mo);
                nameSpace = DEFAULT_NAMESPACE;
            }

            // A missing path leaves status false, and the task is reported with 5.
            if (opStr != null) {
                CIMObjectPath op = CIMUtils.generateObjectType(opStr, nameSpace);

                if (logger.isLoggable(Level.INFO)) {
                    logger.info("opStr = " + opStr + "nameSpace = " + nameSpace);
                }

                status = setPowerState(client, op, powerOperation);
            }
            // The success result is reported before the follow-up check is queued. If the check
            // cannot be built, for example when no path is found in its constructor, the error is
            // only logged and the task stays successful.
            if (status) {
                task.notifyResults(0);

                // Add the task to checkup on status changes latter.
                try {
                    queue.enqueue(new CheckForPowerStateChange(mo, platMgr, expectedPowerState));
                } catch (Exception e2) {
                    logger.severe("CIMProvider.RunPowerOp() " + e2);
                } finally {
                    if (client != null) {
                        client.close();
                    }
                }
            } else {
                task.notifyResults(5);
            }
        } // end of process

    } // end of RunPowerOp

    // Inner class to do power status check.
    public static class RunPowerChk implements QueueElement {

        /**
         * Object whose power tasks are refreshed when this element is processed.
         */
        TWGManagedObject mo = null;

        public RunPowerChk(TWGManagedObject mo) {
            if (logger.isLoggable(Level.INFO)) {
                logger.entering("RunPowerChk", "RunPowerChk", mo);
            }
            this.mo = mo;
            logger.exiting("RunPowerChk", "RunPowerChk");
        }

        /*
         * (non-Javadoc)
         * 
         * @see com.syrerio.twg.libs.QueueElement#process(int)
         */
        public void process(int qType) {
            if (logger.isLoggable(Level.INFO)) {
                logger.entering("RunPowerChk", "process", qType);
            }
            // Runs the full route selection and capability refresh on the queue's thread.
            processPowerCheck(mo);
            logger.exiting("RunPowerChk", "process");
        } // end of process
    } // end of RunPowerChk

    //inner class to query for cimobjpath if not found.

    public static class CimObjQuery implements QueueElement {

        /**
         * Object whose CIM object path is still missing.
         */
        TWGManagedObject mo = null;
        public static int cimobjquerycounter = 0; // number of retries so far; 0 when no query is pending

        /**
         * Only records mo; nothing is queued until processPowerCheck enqueues this element.
         */
        public CimObjQuery(TWGManagedObject mo) {
            if (logger.isLoggable(Level.INFO)) {
                logger.entering("CimObjQuery", "CimObjQuery", mo);
            }
            this.mo = mo;
            logger.exiting("CimObjQuery", "CimObjQuery");
        }

        /*
         * (non-Javadoc)
         * 
         * @see com.syrerio.twg.libs.QueueElement#process(int)
         */
        public void process(int qType) {
            // Looks for mo's path on each run. While it is missing it sleeps 5 seconds and
            // requeues itself. Once the path is found it queries the capabilities with the
            // matching client and updates the tasks.
            if (logger.isLoggable(Level.INFO)) {
                logger.entering("CimObjQuery", "process", qType);
            }

            String objPathStr = null;
            String nameSpace = null;

            // Route and namespace are decided again on every attempt, using the same proxy test as
            // processPowerCheck.
            TWGManagedObject platformManager = getPlatformManager(mo);
            boolean viaProxy = (isLPmo(platformManager) || (platformManager == null)) && isPPmo(mo);
            if (viaProxy) {
                nameSpace = PROXY_NAMESPACE;
                objPathStr = CIMUtils.getAttributeValue(mo, TWGManagedObjectConstants.ATTRIB_CIM_PROXY_OBJECTPATH);
            } else {
                nameSpace = DEFAULT_NAMESPACE;
                objPathStr = getCimObjectPathStr(mo);
            }
            // Counted before the path check, and shared by every CimObjQuery; it goes back to 0
            // only when a lookup finds a path.
            cimobjquerycounter++;
            if (objPathStr == null) {
                try {
                    // Wait 5 seconds before requeueing, for up to 60 attempts.
                    Thread.sleep(5000);
                } catch (Exception e) {
                    logger.severe("CIMProvider.CimObjQuery()" + e);
                }

                // Example: runs 1 to 59 without a path requeue; the 60th leaves the counter at 60
                // and stops, giving about 60 attempts over roughly 300 seconds.
                if (cimobjquerycounter < 60) {
                    cimobjpathqueue.enqueue(this);
                }
                return;
            } else {
                // Reset once a path is found, so processPowerCheck can start a new cycle later.
                cimobjquerycounter = 0;
            }

            CIMObjectPath op = CIMUtils.generateObjectType(objPathStr, nameSpace);

            if (op == null) {
                logger.warning("CIMProvider.CimObjQuery(client,pmo) ObjPath null" + mo);
                return;
            }

            IUsmiCimClient queryClient = null;
            try {
                if (logger.isLoggable(Level.INFO)) {
                    logger.info("CIMObjectPath = " + op);
                }

                // The proxy route uses the local client, the other route the manager's endpoint
                // client; either way it is closed in the finally block.
                queryClient = viaProxy ? getLocalCimClient() : PowerModulePlugin.iUsmiCimClientFactory
                        .getClientByEndpoint(Long.toString(platformManager.getObjectID()));
                Vector<UnsignedInteger16> support = getPowerOperationsSupported(queryClient, op);
                if (logger.isLoggable(Level.INFO)) {
                    logger.info("support vector = " + support);
                }

                updatePowerService(mo, support);

            } catch (Exception e) {
                logger.severe("CIMProvider.CimObjQuery()" + e);
            } finally {
                if (queryClient != null) {
                    queryClient.close();
                }
            }
            logger.exiting("CimObjQuery", "process");
        } // end of process
    } // end of CimObjQuery

    // Inner class to check for power state changes
    public final static class CheckForPowerStateChange implements QueueElement {

        TWGManagedObject mo = null;
        TWGManagedObject platMgr = null;
        /**
         * CIM power state the operation should reach: 2 for on or restart, 6 for off.
         */
        int expectedPowerState = 0;
        /**
         * Requeues left; decremented on each run that does not see the expected state.
         */
        int retryCnt = 0;
        /**
         * Delay in milliseconds before each requeue on delayQueue.
         */
        int msDelay = 0;
        CIMObjectPath objectPath = null;
        /**
         * Null until the final run needs it; it is then filled by getPowerOperationsSupported.
         */
        Vector<UnsignedInteger16> support = null;
        int initialMOPowerState = 0;

        /**
         * Pending checks keyed by the managed object's ID. process continues only while the entry
         * under that ID equals this check, and the finishing check removes only its own entry.
         */
        static LongKeyTable qeTable = new LongKeyTable();

        public CheckForPowerStateChange(TWGManagedObject mo, TWGManagedObject platMgr, int expectedPowerState)
                throws Exception {
            this(mo, platMgr, expectedPowerState, 20, 60000); // retry for 20 minutes with 1 minute, default
        }

        /**
         * Resolves the path with the same route test as RunPowerOp and registers this check in
         * qeTable only when a path string was found. Otherwise it throws, so the caller never
         * queues it.
         */
        public CheckForPowerStateChange(TWGManagedObject mo, TWGManagedObject platMgr, int expectedPowerState,
                int retryCnt, int msDelay) throws Exception {
            this.mo = mo;
            this.platMgr = platMgr;
            this.expectedPowerState = expectedPowerState;
            this.retryCnt = retryCnt;
            this.msDelay = msDelay;

            String opStr = null;
            String nameSpace = null;
            if ((isLPmo(platMgr) || (platMgr == null)) && isPPmo(mo)) {
                logger.info("is IVM!");
                opStr = CIMUtils.getAttributeValue(mo, TWGManagedObjectConstants.ATTRIB_CIM_PROXY_OBJECTPATH);
                nameSpace = PROXY_NAMESPACE;
            } else if (platMgr != null && !isIVM(mo.getResourceInstance())) {
                logger.info("is not IVM!");
                opStr = getCimObjectPathStr(mo);
                nameSpace = DEFAULT_NAMESPACE;
            }

            if (opStr != null) {
                objectPath = CIMUtils.generateObjectType(opStr, nameSpace);
                // Registered as soon as the path string exists, even if generateObjectType
                // returned null.
                qeTable.InsertObject(ObjectID(), this);
            } else
                throw new Exception("CheckForPowerStateChange() Platform CIMObjectPath not set!");
        }

        /**
         * Reads MigrationState and PartitionState from the instance, using -1 when the read fails
         * or a property is absent. An active migration, value 2, 3 or 4, takes precedence over the
         * partition state. A missing partition state falls back to CIMUtils.getPowerState and
         * overrides any migration result. Example: migration 3 with partition 2 gives 1; no
         * migration with partition 0 gives 5.
         */
        private static int getOperatingState(IUsmiCimClient client, CIMObjectPath objPath) {
            int state = 0;
            int partitionState = -1;
            int migrationState = -1;
            CIMInstance inst = null;
            try {
                inst = client.getInstance(objPath, false, false, null);
            } catch (WBEMException e) {
            }

            if (inst != null) {
                CIMProperty miProp = inst.getProperty("MigrationState");
                if (miProp != null) {
                    Object o = miProp.getValue();
                    if (o != null) {
                        migrationState = ((Number) o).intValue();
                    }
                }
                CIMProperty prop = inst.getProperty("PartitionState");

                if (prop != null) {
                    Object o = prop.getValue();
                    if (o != null) {
                        partitionState = ((Number) o).intValue();
                    }
                }

            }

            // check for active migration
            if (migrationState != -1) {
                // Migration 2 or 4 gives 9 and 3 gives 1; any other value resets migrationState to
                // -1 so the partition mapping applies.
                switch (migrationState) {
                    case 2:
                    case 4:
                        state = 9;
                        break;
                    case 3:
                        state = 1;
                        break;
                    default:
                        // not related
                        migrationState = -1;
                        break;
                }
            }

            // Example: partition state absent and a CIM power state of 1 or 2 gives 8, 6 gives 5,
            // anything else 0.
            if (partitionState == -1) {
                int cimPowerState = CIMUtils.getPowerState(client, objPath);
                if (logger.isLoggable(Level.INFO)) {
                    logger.log(Level.INFO, "CIMOM Power State: " + cimPowerState);
                }

                switch (cimPowerState) {
                    case CIMProvider.CIM_POWER_STATE_POWERED_ON:
                    case CIMProvider.CIM_POWER_STATE_OPENFIRMWARE:
                        state = 8;
                        break;
                    case CIMProvider.CIM_POWER_STATE_POWERED_OFF:
                        state = 5;

                        break;
                    default:
                        state = 0;
                        break;
                }
            }
            else if (migrationState == -1){
                // Reached only without an active migration. Example: partition 1 gives 3, 3 gives
                // 4, 4 to 7 give 1, and unlisted values give 0.
                switch (partitionState) {
                    case 0:
                        state = 5;
                        break;
                    case 1:
                        state = 3;
                        break;
                    case 2:
                    case 8:
                        state = 8;
                        break;
                    case 3:
                        state = 4;
                        break;
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                        state = 1;
                        break;
                    default:
                        state = 0;
                        break;
                }
            }
            return state;
        }

        /**
         * Only 5 and 8 map to a definite CIM state. Example: a migrating object (9) maps to -1,
         * which never equals an expected 2 or 6, so the check keeps requeuing until its retries
         * are used up.
         */
        private static int mapOpStateToCimPState(int operatingState) {
            int state = CIM_POWER_STATE_UNKNOWN;

            switch (operatingState) {
                case 5:
                    state = CIM_POWER_STATE_POWERED_OFF;
                    break;
                case 8:
                    state = CIM_POWER_STATE_POWERED_ON;
                    break;
                default:
                    state = CIM_POWER_STATE_UNKNOWN;
                    break;
            }

            return state;
        }

        /**
         * Stops at once if qeTable holds another check for this object. Otherwise it reads the
         * current state, stores MO.PowerState and OperatingState, and either requeues itself on
         * delayQueue or finishes. Finishing means refreshing the tasks when the power state
         * changed and removing its own qeTable entry.
         */
        @SuppressWarnings("unchecked")
        public void process(int qType) {
            IUsmiCimClient client = null;

            try {
                // A newer check registered for the same object makes this one throw here, so only
                // one check per object keeps polling.
                Object qe = qeTable.FindObject(ObjectID());
                if (qe == null || !qe.equals(this))
                    throw new Exception("Another power state check has started.  Terminateing!");

                // The client is chosen by the same route test used when the check was built; the
                // proxy branch requires only that the access point exists.
                if ((isLPmo(platMgr) || (platMgr == null)) && isPPmo(mo)) {
                    logger.info("is IVM!");
                    ResourceInstance sap = getProxyRSAP(mo);
                    if (sap != null) {
                        client = getLocalCimClient();
                    }
                } else if (platMgr != null && !isIVM(mo.getResourceInstance())) {
                    String platMgrID = platMgr.getObjectID() + "";
                    client = PowerModulePlugin.iUsmiCimClientFactory.getClientByEndpoint(platMgrID);
                }

                if (client == null) {
                    logger.warning("CIM Client is null!");
                }

                // Example: partition state 0 gives operating state 5, CIM state 6 and director
                // state 0, which is written to MO.PowerState before the comparison below.
                int operatingState = getOperatingState(client, objectPath);
                int powerState = mapOpStateToCimPState(operatingState);
                // Read before the new state is written, so the later comparison can tell whether
                // the power state changed during this run.
                TWGInteger initialState = (TWGInteger) mo.getAttributeValue("MO.PowerState", null);
                TWGInteger directorPowerState = new TWGInteger(CIMProvider.CIMToDirectorPowerState(powerState));
                mo.setAttributeValue("MO.PowerState", directorPowerState);

                Property currentOperatingStateProp = mo.getProperty("OperatingState", Locale.ENGLISH);
                int currentOperatingState = ((Integer) currentOperatingStateProp.getValueObject()).intValue();

                if (logger.isLoggable(Level.FINER)) {
                    logger.log(Level.FINER, "initialState: " + (initialState == null ? "null" : initialState.getValue()));
                    logger.log(Level.FINER, "Current MEP Operating State: " + currentOperatingState);
                    logger.log(Level.FINER, "CIMOM Power State: " + powerState);
                    logger.log(Level.FINER, "Director Power State: " + directorPowerState.getValue());
                    logger.log(Level.FINER, "Director Operating State: " + operatingState);
                }

                // The property is replaced only when the operating state actually differs from the
                // one stored on mo.
                if (operatingState != currentOperatingState) {
                    Property opState = CIMProvider.createOperatingStateProp(operatingState);
                    mo.setProperty(opState);
                }

                // Example with the defaults: 20 retries one minute apart allow up to 21 runs over
                // about 20 minutes before the check gives up.
                if (powerState != expectedPowerState && retryCnt > 0) {
                    // Requeue this task to rerun again later
                    retryCnt--;
                    // notify in debug if needed.
                    if (logger.isLoggable(Level.FINER)) {
                        logger.log(Level.FINER, "Current Power State: " + powerState + " Expected Power State: "
                                + expectedPowerState);
                    }
                    logger.log(Level.INFO, "Power State does not equal Expected Power State; Requeue Power Check");
                    // This same instance is requeued, keeping its decremented retryCnt, its cached
                    // support and its qeTable entry.
                    delayQueue.enqueue(this, msDelay, false);
                } else {
                    // Power state is as expected or the retries are used up
                    // check if we need to update power services (somebody started/stopped)
                    if (initialState == null || directorPowerState.getValue() != initialState.getValue()) {
                        // if support value wasn't determined yet
                        if (support == null) {
                            support = getPowerOperationsSupported(client, objectPath);
                        }

                        // Closed and nulled here so the finally block does not close it a second
                        // time.
                        client.close();
                        client = null;
                        updatePowerService(mo, support);
                    }

                    // The lookup and the removal are done under one lock on qeTable, and the entry
                    // is removed only if it is still this check, so a newer check registered
                    // meanwhile keeps its entry.
                    synchronized (qeTable) {
                        qe = qeTable.FindObject(ObjectID());
                        if (qe != null && qe.equals(this)) {
                            qeTable.RemoveObject(ObjectID());
                        }
                    } // synch
                } // end of else
            } catch (Exception ex) {
                // Every failure, including the superseded-check exception, is logged as a warning
                // and ends the check without requeuing.
                logger.warning("CheckForPowerStateChange() " + ex.getMessage());
            } finally {
                if (client != null) {
                    client.close();
                }
            }
        } // end of process

        /**
         * Key for qeTable; it is the managed object's ID, so all checks for one object share one
         * entry.
         */
        public long ObjectID() throws InvalidObjectIDException {
            return mo.ObjectID();
        }

        /**
         * Compares hash codes; with hashCode inherited from Object, two distinct checks normally
         * compare unequal.
         */
        @Override
        public boolean equals(Object obj) {
            return obj.hashCode() == this.hashCode();
        }

    } // end of CheckForPowerStateChange

} // end of CIMProvider
