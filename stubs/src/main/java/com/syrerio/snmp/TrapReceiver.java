/*
 * Stand-in for the SNMP stack's trap receiver: an snmp4j engine on the given UDP port that turns
 * each v1 trap, v2c trap and inform into the stack's types and hands it to every subscribed
 * listener whose filter takes it; it answers nothing itself.
 */
package com.syrerio.snmp;

import java.io.IOException;
import java.net.SocketException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.snmp4j.CommandResponder;
import org.snmp4j.CommandResponderEvent;
import org.snmp4j.MessageDispatcherImpl;
import org.snmp4j.PDU;
import org.snmp4j.PDUv1;
import org.snmp4j.Snmp;
import org.snmp4j.mp.MPv1;
import org.snmp4j.mp.MPv2c;
import org.snmp4j.smi.Address;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.transport.DefaultUdpTransportMapping;

import com.syrerio.snmp.data.IPAddress;
import com.syrerio.snmp.data.OctetString;

public class TrapReceiver implements Runnable, CommandResponder {

    private static final Logger logger = Logger.getLogger(TrapReceiver.class.getName());

    private final Snmp snmp;
    private final List<Object[]> v1 = new CopyOnWriteArrayList<Object[]>();
    private final List<Object[]> v2 = new CopyOnWriteArrayList<Object[]>();

    /** Binds the port at once; the second argument is not used. */
    public TrapReceiver(int port, int unused) throws SocketException {
        MessageDispatcherImpl dispatcher = new MessageDispatcherImpl();
        dispatcher.addMessageProcessingModel(new MPv1());
        dispatcher.addMessageProcessingModel(new MPv2c());
        snmp = new Snmp(dispatcher, new DefaultUdpTransportMapping(new UdpAddress(port), false));
        snmp.addCommandResponder(this);
    }

    public void subscribe(TrapFilter filter, TrapListener listener) {
        v1.add(new Object[] { filter, listener });
    }

    public void subscribeV2(V2TrapFilter filter, V2TrapListener listener) {
        v2.add(new Object[] { filter, listener });
    }

    public void unsubscribe(TrapFilter filter, TrapListener listener) {
        v1.removeIf(s -> s[0] == filter && s[1] == listener);
    }

    public void unsubscribe(V2TrapFilter filter, V2TrapListener listener) {
        v2.removeIf(s -> s[0] == filter && s[1] == listener);
    }

    /** Starts receiving. */
    public void run() {
        try {
            snmp.listen();
        } catch (IOException e) {
            logger.log(Level.WARNING, "Trap receiver not listening", e);
        }
    }

    public void terminate() {
        try {
            snmp.close();
        } catch (IOException e) {
            // the port is given up either way
        }
    }

    public <A extends Address> void processPdu(CommandResponderEvent<A> event) {
        PDU pdu = event.getPDU();
        if (pdu instanceof PDUv1 && pdu.getType() == PDU.V1TRAP) {
            SnmpTrap trap = SnmpTrap.of((PDUv1) pdu, event.getSecurityName());
            for (Object[] s : v1) {
                if (((TrapFilter) s[0]).filter(trap)) {
                    ((TrapListener) s[1]).handle(trap);
                }
            }
        } else if (pdu.getType() == PDU.TRAP || pdu.getType() == PDU.INFORM) {
            SnmpV2Trap trap = new SnmpV2Trap();
            trap.operation = SnmpPDU.operationOf(pdu.getType());
            trap.correlator = pdu.getRequestID().toInt();
            trap.communityString = new OctetString(event.getSecurityName());
            UdpAddress sender = (UdpAddress) event.getPeerAddress();
            trap.senderAddr = new IPAddress(sender.getInetAddress().getHostAddress());
            trap.senderPort = sender.getPort();
            trap.copyFrom(pdu);
            for (Object[] s : v2) {
                if (((V2TrapFilter) s[0]).filter(trap)) {
                    ((V2TrapListener) s[1]).handle(trap);
                }
            }
        } else {
            return;
        }
        event.setProcessed(true);
    }
}
