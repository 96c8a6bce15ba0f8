/*
 * Stand-in for the remote-session (RXA) client service: it keeps in memory the credentials the
 * calls hand over (user and password by access info and source principal, other credentials as
 * identities by access info) and opens SSH sessions (SecureSession, over JSch) with a user and
 * password, or by key with the first RSA credential kept for the access info. An RSA credential it
 * generates is a key pair that the JDK's keytool makes in a PKCS#12 key store of its own under the
 * data directory's rsa/ folder, whose public key it adds to the authorized keys of the user signed
 * in at the access info, over a session of that user.
 */
package com.ibm.usmi.client.remotesession.rxaimpl;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.security.SecureRandom;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import com.ibm.crypto.tools.KeyTool;
import com.ibm.net.ssh.AuthKeyInteractive;
import com.ibm.net.ssh.AuthMethod;
import com.ibm.net.ssh.AuthPublicKey;
import com.ibm.net.ssh.PrivateKeyFile;
import com.ibm.net.ssh.PublicKeyFile;
import com.ibm.net.ssh.SecurePublicKeyExchange;
import com.ibm.net.ssh.SecureSession;
import com.ibm.tivoli.remoteaccess.RemoteAccessAuthException;
import com.ibm.usmi.client.remotesession.IRemoteSession;
import com.ibm.usmi.client.remotesession.IRemoteSessionService;
import com.ibm.usmi.server.security.cts.impl.IdentityImpl;
import com.ibm.usmi.server.security.cts.impl.credential.rsa.RSACredential;
import com.ibm.usmi.server.security.cts.services.ICredential;
import com.ibm.usmi.server.security.cts.services.IIdentity;
import com.syrerio.twg.libs.TWGEnvironment;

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

    /** A session signed in by key if an RSA credential is kept for the access info and byKey, else with the login. */
    private IRemoteSession open(String accessInfo, Login login, boolean byKey) throws RemoteAccessAuthException, ConnectException {
        InetSocketAddress address = SecureSession.address(accessInfo);
        List<IIdentity> rsa = byKey ? getCredentials(accessInfo, List.of(2)) : List.of();
        if ((login == null && rsa.isEmpty()) || address == null) {
            return null;
        }
        AuthMethod auth = login == null ? null : new AuthKeyInteractive(login.username(), login.password());
        if (!rsa.isEmpty()) {
            RSACredential key = (RSACredential) rsa.get(0).getCredential();
            try {
                auth = new AuthPublicKey(rsa.get(0).getUserPrincipal(),
                    new PrivateKeyFile(key.getKeystoreLocation(), key.getKeystorePassword()).getKeyPair());
            } catch (IOException e) {
                throw new RemoteAccessAuthException("No key for " + accessInfo + ": " + e);
            }
        }
        SecureSession session = new SecureSession();
        int result = session.connect(address, TIMEOUT, auth, Locale.getDefault());
        if (result == SecureSession.CONNECTED) {
            return new SSHRemoteSession(session, login == null ? null : new String(login.password()).getBytes());
        }
        session.disconnect();
        if (result == SecureSession.AUTH_FAILED) {
            throw new RemoteAccessAuthException(accessInfo + " refused user " + auth.getUsername());
        } else if (result == SecureSession.UNREACHABLE) {
            throw new ConnectException("No connection to " + accessInfo);
        }
        return null;
    }

    public IRemoteSession getSession(String accessInfo) throws RemoteAccessAuthException, ConnectException {
        return open(accessInfo, login(ANY_USER, accessInfo), true);
    }

    public IRemoteSession getSession(String principal, String accessInfo) throws RemoteAccessAuthException, ConnectException {
        return open(accessInfo, login(principal, accessInfo), true);
    }

    /** Only "SSH" sessions are served. */
    public IRemoteSession getSession(String protocol, String accessInfo, String username, String password)
        throws RemoteAccessAuthException, ConnectException {
        return "SSH".equals(protocol) ? open(accessInfo, new Login(username, password.toCharArray()), false) : null;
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

    /** A new RSA credential whose public key the user signed in at the access info now accepts; null if a step fails. */
    public ICredential generateRSACredential(String accessInfo) {
        Login login = login(ANY_USER, accessInfo);
        IRemoteSession session = null;
        if (login == null) {
            return null;
        }
        try {
            File folder = new File(TWGEnvironment.getDataDirectory(), "rsa");
            folder.mkdirs();
            File store = File.createTempFile("key", ".p12", folder);
            store.delete();
            char[] password = new BigInteger(130, new SecureRandom()).toString(32).toCharArray();
            KeyTool.main(new String[] {"-genkeypair", "-keyalg", "RSA", "-keysize", "2048", "-alias", "rsa", "-validity", "3650",
                "-dname", "CN=" + login.username(), "-storetype", "PKCS12", "-keystore", store.getPath(), "-storepass", new String(password)});
            PublicKeyFile key = new PublicKeyFile(new PrivateKeyFile(store.getPath(), password).getKeyPair().getPublic());
            session = open(accessInfo, login, false);
            if (session != null && SecurePublicKeyExchange.writePublicKey(((SSHRemoteSession) session).getSecureSession(), key)) {
                return new RSACredential(store.getPath(), password);
            }
        } catch (IOException | RemoteAccessAuthException e) {
            // no credential
        } finally {
            if (session != null) {
                session.endSession();
            }
        }
        return null;
    }

    public void addCredential(String accessInfo, String username, ICredential credential) {
        identities.computeIfAbsent(accessInfo, k -> new CopyOnWriteArrayList<>()).add(new IdentityImpl(username, credential, null));
    }
}
