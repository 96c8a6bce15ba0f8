/*
 * Stand-in for the management server's client service: the credential calls of every access type,
 * each handed to the client for that type.
 */
package com.ibm.usmi.client.services;

import java.util.List;

import com.ibm.usmi.server.security.cts.services.ICredential;
import com.ibm.usmi.server.security.cts.services.IIdentity;

public interface IUsmiClientService {

    List<IIdentity> getCredentials(String accessInfo, String accessType, List<Integer> credentialTypes);

    void addCredential(String accessInfo, String accessType, String userPrincipal, ICredential credential);

    void updateCredential(String accessInfo, String accessType, String userPrincipal, ICredential credential);

    void removeAllCredentials(String accessInfo, String accessType);
}
