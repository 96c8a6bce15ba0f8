/*
 * Stand-in for the management server's client service: builds the clients contributed to the
 * extension point com.ibm.usmi.client.services.usmiClient (attribute "class") and hands each call
 * to the client whose types hold the access type; with no such client it reads nothing and keeps
 * nothing.
 */
package com.ibm.usmi.kernel.services;

import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;

import com.ibm.usmi.client.services.IUsmiClient;
import com.ibm.usmi.client.services.IUsmiClientService;
import com.ibm.usmi.server.security.cts.services.ICredential;
import com.ibm.usmi.server.security.cts.services.IIdentity;

public class UsmiClientService implements IUsmiClientService {

    public static final String EXTENSION_POINT = "com.ibm.usmi.client.services.usmiClient";

    private static final Logger logger = Logger.getLogger(UsmiClientService.class.getName());

    private IUsmiClient[] clients;

    public List<IIdentity> getCredentials(String accessInfo, String accessType, List<Integer> credentialTypes) {
        IUsmiClient client = client(accessType);
        return client == null ? null : client.getCredentials(accessInfo, credentialTypes);
    }

    public void addCredential(String accessInfo, String accessType, String userPrincipal, ICredential credential) {
        IUsmiClient client = client(accessType);
        if (client != null) {
            client.addCredential(accessInfo, userPrincipal, credential);
        }
    }

    public void updateCredential(String accessInfo, String accessType, String userPrincipal, ICredential credential) {
        IUsmiClient client = client(accessType);
        if (client != null) {
            client.updateCredential(accessInfo, userPrincipal, credential);
        }
    }

    public void removeAllCredentials(String accessInfo, String accessType) {
        IUsmiClient client = client(accessType);
        if (client != null) {
            client.removeAllCredentials(accessInfo);
        }
    }

    private synchronized IUsmiClient client(String accessType) {
        if (clients == null) {
            IConfigurationElement[] elements = Platform.getExtensionRegistry().getConfigurationElementsFor(EXTENSION_POINT);
            clients = new IUsmiClient[elements.length];
            for (int i = 0; i < elements.length; i++) {
                try {
                    clients[i] = (IUsmiClient) elements[i].createExecutableExtension("class");
                } catch (CoreException e) {
                    logger.log(Level.WARNING, "Client not built: " + elements[i].getAttribute("class"), e);
                }
            }
        }
        for (IUsmiClient client : clients) {
            if (client != null && Arrays.asList(client.getTypes()).contains(accessType)) {
                return client;
            }
        }
        logger.warning("No client for access type " + accessType);
        return null;
    }
}
