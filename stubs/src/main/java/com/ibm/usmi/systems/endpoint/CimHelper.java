/*
 * Stand-in for the server's CIM endpoint actions: when asked to create subscriptions it sets up
 * this management server's indication subscriptions at the access point; creating CIM
 * capabilities, a job of the absent server's resource model, is only logged.
 */
package com.ibm.usmi.systems.endpoint;

import java.util.logging.Level;
import java.util.logging.Logger;

import com.ibm.usmi.client.cim.IUsmiCimClient;
import com.ibm.usmi.client.cim.sblimimpl.helpers.CimSubscriptionClient;

public class CimHelper {

    private static final Logger logger = Logger.getLogger("com.ibm.usmi.systems");

    public static void processCIMActions2(String mepOid, String accessInfo, IUsmiCimClient client, boolean createSubs,
        boolean createCaps, boolean conformsToDMTFProfiles, boolean allNamespaces) {
        if (createSubs) {
            CimSubscriptionClient.setupDefaultSubscriptionAllNamespaces(accessInfo);
        }
        if (createCaps) {
            logger.log(Level.FINE, "CIM capabilities asked for endpoint " + mepOid + " at " + accessInfo);
        }
    }
}
