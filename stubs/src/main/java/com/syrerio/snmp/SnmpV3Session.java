/*
 * Stand-in for the SNMP stack's v3 session with one agent: a user-based security model in snmp4j
 * holding the one user with its authentication (1 MD5, 2 SHA) and privacy (1 DES, 2 AES)
 * passwords; requests go out at the session's security level (1 none, 2 authentication, 3 both)
 * with its context, snmp4j finding the agent's engine ID first.
 */
package com.syrerio.snmp;

import org.snmp4j.Target;
import org.snmp4j.UserTarget;
import org.snmp4j.mp.MPv3;
import org.snmp4j.security.AuthMD5;
import org.snmp4j.security.AuthSHA;
import org.snmp4j.security.PrivAES128;
import org.snmp4j.security.PrivDES;
import org.snmp4j.security.SecurityProtocols;
import org.snmp4j.security.USM;
import org.snmp4j.security.UsmUser;
import org.snmp4j.smi.UdpAddress;

import com.syrerio.snmp.data.OctetString;

public class SnmpV3Session extends SnmpSession {

    public static final OctetString DEFAULT_CONTEXTENGINEID = new OctetString(new byte[0]);
    public static final OctetString DEFAULT_CONTEXTNAME = new OctetString(new byte[0]);

    private static final org.snmp4j.smi.OID[] AUTH = { null, AuthMD5.ID, AuthSHA.ID };
    private static final org.snmp4j.smi.OID[] PRIV = { null, PrivDES.ID, PrivAES128.ID };

    static {
        SecurityProtocols protocols = SecurityProtocols.getInstance();
        protocols.addAuthenticationProtocol(new AuthMD5());
        protocols.addAuthenticationProtocol(new AuthSHA());
        protocols.addPrivacyProtocol(new PrivDES());
        protocols.addPrivacyProtocol(new PrivAES128());
    }

    private final org.snmp4j.smi.OctetString userName;
    private final int securityLevel;
    private final int maxBufferSize;
    private final OctetString contextEngineID;
    private final OctetString contextName;

    private SnmpV3Session(java.net.InetAddress host, int retries, int timeout, int port, int maxBufferSize,
            int securityLevel, OctetString contextEngineID, OctetString contextName, String userName, USM usm)
            throws SnmpSocketException {
        super(host, userName, userName, retries, timeout, port, 3, usm);
        this.userName = new org.snmp4j.smi.OctetString(userName);
        this.securityLevel = securityLevel;
        this.maxBufferSize = maxBufferSize;
        this.contextEngineID = contextEngineID;
        this.contextName = contextName;
    }

    public static SnmpV3Session open(String host, int retries, int timeout, int port, int maxBufferSize,
            int securityLevel, OctetString contextEngineID, OctetString contextName, String userName,
            String authPassword, String privPassword, int authProtocol, int privProtocol)
            throws SnmpUnknownHostException, SnmpSocketException {
        USM usm = new USM(SecurityProtocols.getInstance(), new org.snmp4j.smi.OctetString(MPv3.createLocalEngineID()), 0);
        org.snmp4j.smi.OctetString name = new org.snmp4j.smi.OctetString(userName);
        usm.addUser(name, new UsmUser(name, AUTH[authProtocol], text(authPassword), PRIV[privProtocol], text(privPassword)));
        return new SnmpV3Session(resolve(host), retries, timeout, port, maxBufferSize, securityLevel, contextEngineID,
            contextName, userName, usm);
    }

    private static org.snmp4j.smi.OctetString text(String password) {
        return password == null ? null : new org.snmp4j.smi.OctetString(password);
    }

    public SnmpPDU makePDU() {
        SnmpV3PDU pdu = new SnmpV3PDU();
        pdu.contextEngineID = contextEngineID;
        pdu.contextName = contextName;
        return pdu;
    }

    Target<UdpAddress> target(String community) {
        UserTarget<UdpAddress> target = new UserTarget<UdpAddress>();
        target.setAddress(address());
        target.setSecurityName(userName);
        target.setSecurityLevel(securityLevel);
        target.setMaxSizeRequestPDU(maxBufferSize);
        return timed(target);
    }
}
