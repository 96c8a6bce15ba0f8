/*
 * Stand-in for the server's pool that works through a list of addresses, one queue element each:
 * it keeps its name, addresses and listener. The server's notation of address ranges is not known
 * here, so each entry asked for stands for one address.
 */
package com.ibm.sysmgmt.utils;

import java.util.ArrayList;
import java.util.List;

public abstract class UnicastThreadPool {

    private final String name;
    private final List<String> addresses;
    private final UnicastThreadPoolListener listener;

    protected UnicastThreadPool(String name, List<String> addresses, UnicastThreadPoolListener listener) {
        this.name = name;
        this.addresses = addresses;
        this.listener = listener;
    }

    /** The work for one address. */
    public abstract Runnable getQueueElement(String address);

    /** The addresses of the entries, trimmed, without empty ones. */
    public static List<String> getFlatIPList(List<String> entries) {
        List<String> flat = new ArrayList<String>();
        for (String entry : entries) {
            if (entry != null && !entry.trim().isEmpty()) {
                flat.add(entry.trim());
            }
        }
        return flat;
    }

    @Override
    public String toString() {
        return name + " over " + addresses + " for " + listener;
    }
}
