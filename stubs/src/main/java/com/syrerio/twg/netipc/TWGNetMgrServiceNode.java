/*
 * Stand-in for the engine's network manager service node: it keeps the ping acknowledgements for
 * the pings it sent (transfer IDs 32768 and up), the latest record for each transfer ID.
 */
package com.syrerio.twg.netipc;

import java.util.concurrent.ConcurrentHashMap;

import com.syrerio.twg.libs.ServiceNode;

public class TWGNetMgrServiceNode extends ServiceNode {

    public static ServiceNode my_svcnode = new TWGNetMgrServiceNode();

    private final ConcurrentHashMap<Integer, SystemNodeItemData> pingAcks = new ConcurrentHashMap<Integer, SystemNodeItemData>();

    public void ProcessPingAck(int xferId, TWGNetAddress from, SystemNodeItemData snid) {
        pingAcks.put(xferId, snid);
    }
}
