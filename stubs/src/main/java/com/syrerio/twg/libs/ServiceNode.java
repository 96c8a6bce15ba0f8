/*
 * Stand-in for the engine's service node: the local system's unique ID is the setting twg.uid
 * (hexadecimal), else the first 64 bits of this machine's host id (GUIDHelper), the engine's
 * feature flags the setting twg.feature.flags (0 if none). A node made under a name and created
 * is found by that name: commands sent to it wait until its owner's ProcessCommands hands them to
 * its listener, or a node made with a handler answers them at once; sending to a name no node has
 * is an error. Closing a node ends its ProcessCommands.
 */
package com.syrerio.twg.libs;

import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

import com.ibm.tivoli.cas.utils.GUIDHelper;

public class ServiceNode {

    private static final Map<String, ServiceNode> nodes = new ConcurrentHashMap<String, ServiceNode>();

    private final String name;
    private final BlockingQueue<Command> received = new LinkedBlockingQueue<Command>();
    private final boolean handlesAtOnce;
    private volatile CommandReceivedListener listener;
    private volatile boolean closed;

    public ServiceNode() {
        this(null, false);
    }

    /** A node of this name; the flag is the engine's and not used here. */
    public ServiceNode(String name, boolean flag) {
        this.name = name;
        this.handlesAtOnce = false;
    }

    /** A node of this name, created at once, whose handler answers each command as it comes. */
    protected ServiceNode(String name, CommandReceivedListener handler) {
        this.name = name;
        this.handlesAtOnce = true;
        this.listener = handler;
        nodes.put(name, this);
    }

    /** The local system's unique ID, 8 bytes little-endian. */
    public static byte[] LocalUniqueID() throws ServiceNodeException {
        String uid = System.getProperty("twg.uid", GUIDHelper.getHostId().substring(0, 16));
        IntelByteBuffer buf = new IntelByteBuffer(8);
        buf.WriteLong64(Long.parseUnsignedLong(uid, 16));
        return buf.GetBuffer();
    }

    public static int GetFeatureFlags() throws ServiceNodeException {
        return Integer.getInteger("twg.feature.flags", 0);
    }

    public void RegisterDefaultCommandListener(CommandReceivedListener listener) {
        this.listener = listener;
    }

    public void DeregisterDefaultCommandListener() {
        listener = null;
    }

    /** Makes the node known by its name; false if an open node has that name already. */
    public boolean Create() throws ServiceNodeException {
        if (name == null) {
            throw new BadServiceNodeImplException("A service node needs a name");
        }
        return nodes.putIfAbsent(name, this) == null;
    }

    public void Close() throws ServiceNodeException {
        closed = true;
        if (name != null) {
            nodes.remove(name, this);
        }
        received.add(new Command(-1));
    }

    /** Waits for the next command sent to this node, hands it to the listener and answers it. */
    public void ProcessCommands() throws ServiceNodeException, InterruptedException {
        Command cmd = received.take();
        if (closed) {
            throw new ServiceNodeClosedException("Service node " + name + " is closed");
        }
        handle(cmd);
    }

    private void handle(Command cmd) {
        CommandReceivedListener current = listener;
        try {
            if (current != null) {
                current.CommandReceived(this, cmd);
            }
        } finally {
            if (!cmd.postponed) {
                cmd.answer();
            }
        }
    }

    /** Sends the command to the node its destination names and waits for the answer. */
    public void SendCommand(Command cmd) throws ServiceNodeException, InterruptedException {
        deliver(cmd, false);
        if (!cmd.awaitAnswer()) {
            throw new ServiceNodeException("No answer in time to " + cmd);
        }
    }

    /** Sends the command without waiting; its CommandComplete runs once it is answered. */
    public void SendAsynchCommand(Command cmd) throws ServiceNodeException, InterruptedException {
        deliver(cmd, true);
    }

    public void SendLocalAsyncCommand(Command cmd) throws ServiceNodeException, InterruptedException {
        deliver(cmd, true);
    }

    private static void deliver(Command cmd, boolean asynch) throws ServiceNodeException {
        ServiceNode node = cmd.DestinationAddress() == null ? null : nodes.get(cmd.DestinationAddress());
        if (node == null) {
            throw new ServiceNodeException("No service node named " + cmd.DestinationAddress());
        }
        cmd.asynch = asynch;
        if (node.handlesAtOnce) {
            node.handle(cmd);
        } else {
            node.received.add(cmd);
        }
    }

    public void SendPostponedReply(Command cmd) throws ServiceNodeException {
        if (!cmd.postponed) {
            throw new ServiceNodeException("The reply to " + cmd + " was not postponed");
        }
        cmd.postponed = false;
        cmd.answer();
    }
}
