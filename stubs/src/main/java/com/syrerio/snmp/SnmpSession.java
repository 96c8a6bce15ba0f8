/*
 * Stand-in for the SNMP stack's v1/v2c session with one agent: sends each PDU through snmp4j over
 * UDP from its own port with the session's community, version (0 v1, 2 v2c), retries and timeout,
 * and puts the answer, or a timeout (error status 100), on the caller's queue with the request's
 * correlator.
 */
package com.syrerio.snmp;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;

import org.snmp4j.CommunityTarget;
import org.snmp4j.MessageDispatcherImpl;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.Target;
import org.snmp4j.event.ResponseEvent;
import org.snmp4j.event.ResponseListener;
import org.snmp4j.mp.MPv1;
import org.snmp4j.mp.MPv2c;
import org.snmp4j.mp.MPv3;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.security.USM;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.transport.DefaultUdpTransportMapping;

import com.syrerio.snmp.utils.Queue;

public class SnmpSession {

    private final Snmp snmp;
    private final InetAddress host;
    private String commName;
    private String setCommName;
    private int retries;
    private int timeout;
    private int remotePort;
    private int version;

    SnmpSession(InetAddress host, String commName, String setCommName, int retries, int timeout, int port, int version,
            USM usm) throws SnmpSocketException {
        this.host = host;
        this.commName = commName;
        this.setCommName = setCommName;
        this.retries = retries;
        this.timeout = timeout;
        this.remotePort = port;
        this.version = version;
        this.snmp = open(usm);
    }

    public static SnmpSession open(String host, String commName, String setCommName, int retries, int timeout, int port)
            throws SnmpUnknownHostException, SnmpSocketException {
        return new SnmpSession(resolve(host), commName, setCommName, retries, timeout, port, 0, null);
    }

    static InetAddress resolve(String host) throws SnmpUnknownHostException {
        try {
            return InetAddress.getByName(host);
        } catch (UnknownHostException e) {
            throw new SnmpUnknownHostException(host);
        }
    }

    /** An snmp4j engine on a new UDP port, for v1 and v2c and, given a user model, v3. */
    static Snmp open(USM usm) throws SnmpSocketException {
        MessageDispatcherImpl dispatcher = new MessageDispatcherImpl();
        dispatcher.addMessageProcessingModel(new MPv1());
        dispatcher.addMessageProcessingModel(new MPv2c());
        if (usm != null) {
            dispatcher.addMessageProcessingModel(new MPv3(usm));
        }
        try {
            Snmp snmp = new Snmp(dispatcher, new DefaultUdpTransportMapping());
            snmp.listen();
            return snmp;
        } catch (IOException e) {
            throw new SnmpSocketException(e.toString());
        }
    }

    public SnmpPDU makePDU() {
        return version == 3 ? new SnmpV3PDU() : version == 2 ? new SnmpV2PDU() : new SnmpPDU();
    }

    /** Sends the PDU; its answer or timeout is put on the queue when it comes. */
    public void send(SnmpPDU pdu, Queue queue) throws IOException {
        PDU request = pdu.toPDU();
        snmp.send(request, target(request.getType() == PDU.SET ? setCommName : commName), null, new ResponseListener() {
            public <A extends org.snmp4j.smi.Address> void onResponse(ResponseEvent<A> event) {
                snmp.cancel(event.getRequest(), this);
                queue.enqueue(pdu.reply(event.getResponse()));
            }
        });
    }

    Target<UdpAddress> target(String community) {
        CommunityTarget<UdpAddress> target = new CommunityTarget<UdpAddress>(address(), new org.snmp4j.smi.OctetString(community));
        target.setVersion(version == 2 ? SnmpConstants.version2c : SnmpConstants.version1);
        return timed(target);
    }

    Target<UdpAddress> timed(Target<UdpAddress> target) {
        target.setRetries(retries);
        target.setTimeout(timeout);
        return target;
    }

    UdpAddress address() {
        return new UdpAddress(host, remotePort);
    }

    public void close() {
        try {
            snmp.close();
        } catch (IOException e) {
            // the port is given up either way
        }
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public String getCommName() {
        return commName;
    }

    public void changeCommName(String commName) {
        this.commName = commName;
    }

    public void changeSetCommName(String setCommName) {
        this.setCommName = setCommName;
    }

    public int getRemotePort() {
        return remotePort;
    }

    public void changeRemotePort(int remotePort) {
        this.remotePort = remotePort;
    }

    public int getRetries() {
        return retries;
    }

    public void changeRetries(int retries) {
        this.retries = retries;
    }

    public int getTimeout() {
        return timeout;
    }

    public void changeTimeout(int timeout) {
        this.timeout = timeout;
    }
}
