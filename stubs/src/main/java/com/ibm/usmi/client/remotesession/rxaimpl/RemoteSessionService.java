/*
 * Stand-in for the remote-session (RXA) client service: it keeps in memory the credentials the
 * calls hand over (user and password by access info and source principal, other credentials as
 * identities by access info) and opens SSH sessions (SecureSession, over JSch) with a user and
 * password; it makes no key pairs (generateRSACredential gives none).
 */
package com.ibm.usmi.client.remotesession.rxaimpl;

import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import com.ibm.net.ssh.AuthKeyInteractive;
import com.ibm.net.ssh.SecureSession;
import com.ibm.tivoli.remoteaccess.RemoteAccessAuthException;
import com.ibm.usmi.client.remotesession.IRemoteSession;
import com.ibm.usmi.client.remotesession.IRemoteSessionService;
import com.ibm.usmi.server.security.cts.impl.IdentityImpl;
import com.ibm.usmi.server.security.cts.services.ICredential;
import com.ibm.usmi.server.security.cts.services.IIdentity;

public class RemoteSessionService implements IRemoteSessionService {

    private static final String ANY_USER = "any_authenticated_user";
    private static final int TIMEOUT = 30000;

    private record Login(String username, char[] password) {
    }

    /** access info, then source principal, to the user and password kept */
    private final Map<String, Map<String, Login>> logins = new ConcurrentHashMap<>();
    private final Map<String, List<IIdentity>> identities = new ConcurrentHashMap<>();

    private Login login(String principal, String accessInfo) {
        Map<String, Login> byPrincipal = logins.get(accessInfo);
        return byPrincipal == null ? null : byPrincipal.get(principal);
    }

    private IRemoteSession open(String accessInfo, Login login) throws RemoteAccessAuthException, ConnectException {
        InetSocketAddress address = SecureSession.address(accessInfo);
        if (login == null || address == null) {
            return null;
        }
        SecureSession session = new SecureSession();
        int result = session.connect(address, TIMEOUT, new AuthKeyInteractive(login.username(), login.password()), Locale.getDefault());
        if (result == SecureSession.CONNECTED) {
            return new SSHRemoteSession(session, new String(login.password()).getBytes());
        }
        session.disconnect();
        if (result == SecureSession.AUTH_FAILED) {
            throw new RemoteAccessAuthException(accessInfo + " refused user " + login.username());
        } else if (result == SecureSession.UNREACHABLE) {
            throw new ConnectException("No connection to " + accessInfo);
        }
        return null;
    }

    public IRemoteSession getSession(String accessInfo) throws RemoteAccessAuthException, ConnectException {
        return open(accessInfo, login(ANY_USER, accessInfo));
    }

    public IRemoteSession getSession(String principal, String accessInfo) throws RemoteAccessAuthException, ConnectException {
        return open(accessInfo, login(principal, accessInfo));
    }

    /** Only "SSH" sessions are served. */
    public IRemoteSession getSession(String protocol, String accessInfo, String username, String password)
        throws RemoteAccessAuthException, ConnectException {
        return "SSH".equals(protocol) ? open(accessInfo, new Login(username, password.toCharArray())) : null;
    }

    public String getUsername(String accessInfo) {
        Login login = login(ANY_USER, accessInfo);
        return login == null ? null : login.username();
    }

    public char[] getPassword(String accessInfo) {
        return getPassword(ANY_USER, accessInfo);
    }

    public char[] getPassword(String principal, String accessInfo) {
        Login login = login(principal, accessInfo);
        return login == null ? null : login.password();
    }

    public void setCredentials(String accessInfo, String principal, String username, char[] password) {
        logins.computeIfAbsent(accessInfo, k -> new ConcurrentHashMap<>()).put(principal, new Login(username, password));
    }

    public void removeAllCredentials(String accessInfo) {
        logins.remove(accessInfo);
        identities.remove(accessInfo);
    }

    public List<IIdentity> getCredentials(String accessInfo, List<Integer> credentialTypes) {
        List<IIdentity> found = new ArrayList<IIdentity>();
        for (IIdentity identity : identities.getOrDefault(accessInfo, List.of())) {
            if (credentialTypes.contains(identity.getCredential().getCredentialType())) {
                found.add(identity);
            }
        }
        return found;
    }

    public String getUsernameForRSA(String accessInfo) {
        List<IIdentity> rsa = getCredentials(accessInfo, List.of(2));
        return rsa.isEmpty() ? null : rsa.get(0).getUserPrincipal();
    }

    /** Makes no key pair: there is no RSA credential to give. */
    public ICredential generateRSACredential(String accessInfo) {
        return null;
    }

    public void addCredential(String accessInfo, String username, ICredential credential) {
        identities.computeIfAbsent(accessInfo, k -> new CopyOnWriteArrayList<>()).add(new IdentityImpl(username, credential, null));
    }
}
