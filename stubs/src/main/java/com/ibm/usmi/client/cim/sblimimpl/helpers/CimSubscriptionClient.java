/*
 * Stand-in for the server's CIM indication subscriptions: creates this management server's
 * subscription instance in each namespace of the managed system's in-memory CIM server, if the
 * server lets it in, and keeps which namespaces it subscribed; removing deletes them, resetting
 * forgets them. It runs on its callers' threads and keeps no pool of its own.
 */
package com.ibm.usmi.client.cim.sblimimpl.helpers;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.cim.CIMDataType;
import javax.cim.CIMInstance;
import javax.cim.CIMObjectPath;
import javax.cim.CIMProperty;
import javax.wbem.WBEMException;

import com.ibm.usmi.client.cim.CimServer;
import com.ibm.usmi.client.cim.UsmiCimClientFactory;

public class CimSubscriptionClient {

    public static final String SUBSCRIPTION_CLASS = "CIM_IndicationSubscription";

    private static final Logger logger = Logger.getLogger("com.ibm.usmi.client.cim");

    private static final Map<String, Set<String>> subscribed = new ConcurrentHashMap<String, Set<String>>();

    /** The path of this management server's subscription in the namespace. */
    public static CIMObjectPath subscriptionPath(String namespace) {
        return new CIMObjectPath(SUBSCRIPTION_CLASS, namespace, new CIMProperty<?>[] {
            new CIMProperty<String>("Subscriber", CIMDataType.STRING_T, UsmiCimClientFactory.CERTIFICATE)});
    }

    public static void setupDefaultSubscriptionAllNamespaces(String accessInfo) {
        CimServer server = UsmiCimClientFactory.getInstance().getServer(accessInfo);
        if (server == null) {
            return;
        }
        try {
            server.checkAccess(UsmiCimClientFactory.CERTIFICATE);
        } catch (WBEMException e) {
            logger.log(Level.WARNING, "Cannot subscribe at " + accessInfo, e);
            return;
        }
        Set<String> namespaces = subscribed.computeIfAbsent(accessInfo, key -> ConcurrentHashMap.newKeySet());
        for (String namespace : server.getNamespaces()) {
            if (namespaces.add(namespace)) {
                server.putInstance(new CIMInstance(subscriptionPath(namespace), subscriptionPath(namespace).getKeys()));
            }
        }
    }

    public static void removeDefaultSubscriptionAllNamespaces(String accessInfo) {
        CimServer server = UsmiCimClientFactory.getInstance().getServer(accessInfo);
        Set<String> namespaces = subscribed.remove(accessInfo);
        if (server != null && namespaces != null) {
            for (String namespace : namespaces) {
                server.removeInstance(subscriptionPath(namespace));
            }
        }
    }

    /** Ends the threads that handle indications: there are none of its own here. */
    public static void terminateThreadPool() {
    }

    /** Forgets which namespaces were subscribed, so the next setup subscribes them all again. */
    public static void resetNamespaces(String accessInfo) {
        subscribed.remove(accessInfo);
    }
}
