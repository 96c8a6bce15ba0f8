/*
 * Stand-in for the engine's service node: the local system's unique ID is the setting twg.uid
 * (hexadecimal; none set is an error), the engine's feature flags the setting twg.feature.flags
 * (0 if none), and sending a postponed reply ends the command's postponement.
 */
package com.syrerio.twg.libs;

public class ServiceNode {

    /** The local system's unique ID, 8 bytes little-endian. */
    public static byte[] LocalUniqueID() throws ServiceNodeException {
        String uid = System.getProperty("twg.uid");
        if (uid == null) {
            throw new ServiceNodeException("No local unique ID (twg.uid)");
        }
        IntelByteBuffer buf = new IntelByteBuffer(8);
        buf.WriteLong64(Long.parseUnsignedLong(uid, 16));
        return buf.GetBuffer();
    }

    public static int GetFeatureFlags() throws ServiceNodeException {
        return Integer.getInteger("twg.feature.flags", 0);
    }

    public void SendPostponedReply(Command cmd) throws ServiceNodeException {
        if (!cmd.postponed) {
            throw new ServiceNodeException("The reply to " + cmd + " was not postponed");
        }
        cmd.postponed = false;
    }
}
