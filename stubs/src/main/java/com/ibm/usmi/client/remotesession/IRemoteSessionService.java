/*
 * Stand-in for the remote-session client service: it keeps credentials for managed systems (by
 * access info, and by the source principal they serve) and opens sessions to the systems with them.
 */
package com.ibm.usmi.client.remotesession;

import java.net.ConnectException;
import java.util.List;

import com.ibm.tivoli.remoteaccess.RemoteAccessAuthException;
import com.ibm.usmi.server.security.cts.services.IIdentity;

public interface IRemoteSessionService {

    /** Opens a session with the credentials kept for any authenticated user. */
    IRemoteSession getSession(String accessInfo) throws RemoteAccessAuthException, ConnectException;

    /** Opens a session with the credentials kept for the principal. */
    IRemoteSession getSession(String principal, String accessInfo) throws RemoteAccessAuthException, ConnectException;

    /** Opens a session of the protocol with the user and password given. */
    IRemoteSession getSession(String protocol, String accessInfo, String username, String password)
        throws RemoteAccessAuthException, ConnectException;

    String getUsername(String accessInfo);

    String getUsernameForRSA(String accessInfo);

    char[] getPassword(String accessInfo);

    char[] getPassword(String principal, String accessInfo);

    void setCredentials(String accessInfo, String principal, String username, char[] password);

    void removeAllCredentials(String accessInfo);

    /** The identities kept for the system whose credential is of one of the types. */
    List<IIdentity> getCredentials(String accessInfo, List<Integer> credentialTypes);
}
