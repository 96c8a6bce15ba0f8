/*
 * Stand-in for the server's CIM certificate push: signs in to the managed system's in-memory CIM
 * server with the user and password given and has it trust this management server's certificate,
 * keeping the user as the access point's credentials; deleting takes the trust back.
 */
package com.ibm.usmi.client.cim.sblimimpl.helpers;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.wbem.WBEMException;

import com.ibm.usmi.client.cim.CimServer;
import com.ibm.usmi.client.cim.UsmiCimClientFactory;

public class CimCertificatePushClient {

    private static final Map<String, String> credentials = new ConcurrentHashMap<String, String>();

    private static CimServer server(String accessInfo) throws WBEMException {
        CimServer server = UsmiCimClientFactory.getInstance().getServer(accessInfo);
        if (server == null) {
            throw new WBEMException(WBEMException.CIM_ERR_FAILED, "no CIM server at " + accessInfo);
        }
        return server;
    }

    /** Pushes the certificate; tells whether the CIM server took the user and password. */
    public static Boolean pushCertificate(String accessInfo, String user, String password, boolean allNamespaces)
        throws WBEMException {
        boolean pushed = server(accessInfo).addCertificate(user, password, UsmiCimClientFactory.CERTIFICATE);
        if (pushed) {
            credentials.put(accessInfo, user);
        }
        return Boolean.valueOf(pushed);
    }

    public static void deleteCertificate(String accessInfo, boolean allNamespaces) throws WBEMException {
        server(accessInfo).removeCertificate(UsmiCimClientFactory.CERTIFICATE);
        credentials.remove(accessInfo);
    }

    /** Forgets the credentials kept for the access point. */
    public static void removeCredentials(String accessInfo) {
        credentials.remove(accessInfo);
    }

    /** The user whose credentials are kept for the access point, or null. */
    public static String getCredentials(String accessInfo) {
        return credentials.get(accessInfo);
    }
}
