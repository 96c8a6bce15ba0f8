/*
 * Stand-in for the engine's network manager service node "NetMgr": it answers from SystemNode's
 * table of the systems with native agents. Command 9 asks for the system at the protocol address
 * of its input record: if the table does not hold one, a discovery request goes there over the IPC
 * transport, and the reply waits until the system is in the table or the command's time-out (the
 * protocol modules' default time-out if it has none) has passed; it is return code 0 and the
 * system's record, else 1. Command 17 gets the number of the transport's protocols, then each
 * name; other commands get 1. Its discovery pass sends a discovery request to each address (or
 * range) that a protocol's advanced discovery settings list (<protocol>.prop in the data directory,
 * as the IPC discovery module writes them), and broadcasts one if they say so. The first time a
 * discovery finds a system with a unique ID, it makes the engine's native managed object of it and
 * puts its resources in the store. It keeps the ping acknowledgements for the pings it sent
 * (transfer IDs 32768 and up), the latest record for each transfer ID.
 */
package com.syrerio.twg.netipc;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import com.ibm.sysmgmt.utils.UnicastThreadPool;
import com.syrerio.twg.engine.ProtocolModule;
import com.syrerio.twg.engine.TWGNativeManagedObject;
import com.syrerio.twg.libs.Command;
import com.syrerio.twg.libs.IntelByteBuffer;
import com.syrerio.twg.libs.ServiceNode;
import com.syrerio.twg.libs.ServiceNodeException;
import com.syrerio.twg.libs.TWGEnvironment;
import com.syrerio.twg.log.TWGRas;

public class TWGNetMgrServiceNode extends ServiceNode {

    public static ServiceNode my_svcnode = new TWGNetMgrServiceNode();

    private static final int FAILED = 1;

    private final ConcurrentHashMap<Integer, SystemNodeItemData> pingAcks = new ConcurrentHashMap<Integer, SystemNodeItemData>();

    private TWGNetMgrServiceNode() {
        super("NetMgr", TWGNetMgrServiceNode::commandReceived);
    }

    public void ProcessPingAck(int xferId, TWGNetAddress from, SystemNodeItemData snid) {
        pingAcks.put(xferId, snid);
    }

    /** Makes the native managed object and the resources of the system a discovery found at the address, if new. */
    public void ProcessDiscoveryAck(TWGNetAddress from) {
        SystemNode sn = SystemNode.FindByAddress(from);
        long uid = sn == null ? 0 : sn.snid.UniqueID();
        if (uid != 0 && TWGNativeManagedObject.FindByUniqueID(uid) == null) {
            new TWGNativeManagedObject(uid);
            SystemNode.addNewResource(sn.snid, null);
        }
    }

    /** The IPC discovery pass over the protocols' advanced discovery settings. */
    public static void ProcessDiscovery() {
        TWGIPCTransport net = TWGIPCTransport.getSharedTransport();
        for (Object each : Collections.list(net.getProtocols())) {
            TWGIPCTransportProtocol protocol = (TWGIPCTransportProtocol) each;
            Properties settings = new Properties();
            try (InputStream in = new FileInputStream(new File(TWGEnvironment.getDataDirectory(), protocol.getName() + ".prop"))) {
                settings.load(in);
                protocol.getDatagramSocket().setBroadcast(true);
                if (Boolean.parseBoolean(settings.getProperty("Broadcast.General"))) {
                    TWGDatagram.broadcast(protocol.getDatagramSocket(), new byte[] {TWGDatagram.DISCOVERY_REQUEST});
                }
            } catch (FileNotFoundException e) {
                continue;
            } catch (IOException e) {
                TWGRas.error(64L, "IPC discovery on " + protocol.getName() + " failed", e);
            }
            for (String key : settings.stringPropertyNames()) {
                if (key.matches("(Broadcast|Multicast|Unicast|Relay)\\.Address\\.\\d+")) {
                    for (String address : UnicastThreadPool.getFlatIPList(List.of(settings.getProperty(key)))) {
                        try {
                            TWGDatagram.SendDiscoveryRequest(net.GetAddressFromProtocolName(protocol.getName(), address));
                        } catch (IOException | TWGNetAddressException e) {
                            TWGRas.error(64L, "IPC discovery of " + address + " failed", e);
                        }
                    }
                }
            }
        }
    }

    private static boolean commandReceived(ServiceNode node, Command cmd) {
        if (cmd.CommandCode() == 9) {
            systemInfo(cmd);
        } else if (cmd.CommandCode() == 17) {
            String[] names = TWGIPCTransport.getSharedTransport().getProtocolNames();
            IntelByteBuffer count = new IntelByteBuffer(2);
            count.WriteUSHORT(names.length);
            cmd.AttachOutputParm(count.GetBuffer());
            for (String name : names) {
                IntelByteBuffer buf = new IntelByteBuffer(IntelByteBuffer.GetCompUnicodeLength(name));
                buf.WriteCompUnicode(name);
                cmd.AttachOutputParm(buf.GetBuffer());
            }
        } else {
            cmd.SetReturnCode(FAILED);
        }
        return true;
    }

    private static void systemInfo(Command cmd) {
        SystemNodeItemData asked = new SystemNodeItemData(cmd.InputParm(0), 0, true);
        TWGNetAddress address;
        try {
            address = TWGIPCTransport.getSharedTransport().GetAddressFromProtocolName(asked.ProtocolName(), asked.ProtocolAddress());
            if (SystemNode.FindByAddress(address) == null) {
                TWGDatagram.SendDiscoveryRequest(address);
            }
        } catch (TWGNetAddressException | IOException e) {
            cmd.SetReturnCode(FAILED);
            return;
        }
        long end = System.currentTimeMillis() + (cmd.TimeOut() > 0 ? cmd.TimeOut() : ProtocolModule.getDefaultTimeout());
        cmd.PostponeReply();
        Thread reply = new Thread(() -> {
            SystemNode sn = SystemNode.FindByAddress(address);
            try {
                for (; sn == null && System.currentTimeMillis() < end; sn = SystemNode.FindByAddress(address)) {
                    Thread.sleep(20);
                }
            } catch (InterruptedException e) {
                // answered as it is
            }
            if (sn == null) {
                cmd.SetReturnCode(FAILED);
            } else {
                byte[] record = new byte[sn.snid.GetSNIDLength(true)];
                sn.snid.WriteSNID(record, 0, true);
                cmd.AttachOutputParm(record);
                cmd.SetReturnCode(0);
            }
            try {
                my_svcnode.SendPostponedReply(cmd);
            } catch (ServiceNodeException e) {
                TWGRas.error(64L, "NetMgr could not answer " + cmd, e);
            }
        }, "NetMgr " + address);
        reply.setDaemon(true);
        reply.start();
    }
}
