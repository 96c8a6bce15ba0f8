/*
 * Stand-in for the native agents' datagrams: it sends pings, discovery requests, key exchange
 * (DH) requests and licence checks over UDP to an agent's address, broadcasts pings by unique ID
 * and licence checks to the setting twg.netipc.broadcast (the loopback address if none) at the
 * agents' port, and hands each datagram received to SystemNode by its type (the first byte), a
 * discovery acknowledgement then to the network manager too.
 * A ping is the type and a 16-bit transfer ID; a ping by unique ID the type, a 16-bit count and
 * the IDs; a licence check the type, flags (1: reply wanted), the local unique ID, the number of
 * keys, the local system name and the key hashes; the other requests are the type alone.
 * Numbers are little-endian.
 */
package com.syrerio.twg.netipc;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.Vector;

import com.syrerio.twg.libs.CompUnicodeString;
import com.syrerio.twg.libs.IntelByteBuffer;
import com.syrerio.twg.libs.ServiceNode;
import com.syrerio.twg.libs.ServiceNodeException;
import com.syrerio.twg.log.TWGRas;

public class TWGDatagram {

    public static final byte PING = 1;
    public static final byte PING_ACK = 2;
    public static final byte DISCOVERY_REQUEST = 3;
    public static final byte DISCOVERY_ACK = 4;
    public static final byte LICENSE_CHECK = 5;
    public static final byte CONFIG_CHANGE = 6;
    public static final byte PING_BY_UID = 7;
    public static final byte DH_INFO = 8;

    /** Sends a ping; a failure is logged. */
    public static void SendPing(TWGNetAddress to) {
        try {
            send(to, new byte[] {PING, 0, 0});
        } catch (IOException e) {
            TWGRas.error(64L, "Ping to " + to + " failed", e);
        }
    }

    public static void SendDiscoveryRequest(TWGNetAddress to) throws IOException {
        send(to, new byte[] {DISCOVERY_REQUEST});
    }

    public static void SendDHInfo(TWGNetAddress to) throws IOException {
        send(to, new byte[] {DH_INFO});
    }

    /** Sends the licence key hashes; a reply asks for no reply in turn. */
    public static void SendLicenseCheck(TWGNetAddress to, boolean reply, long[] keyHashes) throws IOException {
        send(to, licenseCheck(reply, keyHashes));
    }

    public static void BroadcastPingByUID(DatagramSocket socket, Vector uids) throws IOException {
        IntelByteBuffer buf = new IntelByteBuffer(3 + 8 * uids.size());
        buf.WriteCHARArray(new byte[] {PING_BY_UID, (byte) uids.size(), (byte) (uids.size() >> 8)});
        for (Object uid : uids) {
            buf.WriteLong64((Long) uid);
        }
        broadcast(socket, buf.GetBuffer());
    }

    static byte[] licenseCheck(boolean reply, long[] keyHashes) throws IOException {
        long uid;
        try {
            uid = IntelByteBuffer.ReadLong64(ServiceNode.LocalUniqueID(), 0);
        } catch (ServiceNodeException e) {
            throw new IOException(e.getMessage());
        }
        String name = InetAddress.getLocalHost().getHostName();
        IntelByteBuffer buf = new IntelByteBuffer(11 + CompUnicodeString.GetEncodedLength(name) + 8 * keyHashes.length);
        buf.WriteCHARArray(new byte[] {LICENSE_CHECK, (byte) (reply ? 0 : 1)});
        buf.WriteLong64(uid);
        buf.WriteCHARArray(new byte[] {(byte) keyHashes.length});
        buf.WriteCompUnicode(name);
        for (long keyHash : keyHashes) {
            buf.WriteLong64(keyHash);
        }
        return buf.GetBuffer();
    }

    static int agentPort() {
        return Integer.getInteger("twg.netipc.port", SystemNode.DEFAULT_PORT);
    }

    static void broadcast(DatagramSocket socket, byte[] datagram) throws IOException {
        socket.setBroadcast(true);
        send(socket, datagram, new InetSocketAddress(
            InetAddress.getByName(System.getProperty("twg.netipc.broadcast", InetAddress.getLoopbackAddress().getHostAddress())), agentPort()));
    }

    /** Hands a datagram received to SystemNode; datagrams of other types are left alone. */
    static void process(byte[] b, int len, TWGNetAddress from) {
        switch (b[0]) {
        case PING_ACK:
            SystemNode.ProcessPingAck(b, len, from);
            break;
        case DISCOVERY_ACK:
            SystemNode.ProcessDiscoveryAck(b, len, from);
            ((TWGNetMgrServiceNode) TWGNetMgrServiceNode.my_svcnode).ProcessDiscoveryAck(from);
            break;
        case LICENSE_CHECK:
            SystemNode.ProcessLicenseCheck(b, len, from);
            break;
        case CONFIG_CHANGE:
            SystemNode.ProcessConfigChange(b, len, from);
            break;
        default:
            TWGRas.debug(64L, "Datagram of type " + b[0] + " from " + from + " left alone");
        }
    }

    private static void send(TWGNetAddress to, byte[] datagram) throws IOException {
        send(to.getProtocol().getDatagramSocket(), datagram, to.getSocketAddress());
    }

    private static void send(DatagramSocket socket, byte[] datagram, SocketAddress to) throws IOException {
        socket.send(new DatagramPacket(datagram, datagram.length, to));
    }
}
