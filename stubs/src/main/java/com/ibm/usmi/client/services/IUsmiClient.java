/*
 * Stand-in for the management server's access-type client: keeps the credentials of one or more
 * access types (getTypes) in the credential trust service.
 */
package com.ibm.usmi.client.services;

import java.util.List;

import com.ibm.usmi.server.security.cts.services.ICredential;
import com.ibm.usmi.server.security.cts.services.IIdentity;

public interface IUsmiClient {

    String[] getTypes();

    String[] getSupportedRegistryTypes();

    List<IIdentity> getCredentials(String accessInfo, List<Integer> credentialTypes);

    void addCredential(String accessInfo, String userPrincipal, ICredential credential);

    void updateCredential(String accessInfo, String userPrincipal, ICredential credential);

    void removeAllCredentials(String accessInfo);
}
