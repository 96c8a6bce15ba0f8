/*
 * Stand-in for the server's pool that works through a list of addresses, one queue element each:
 * it keeps its name, addresses and listener. An entry is one address, or a range of IPv4 addresses
 * written "<first>-<last>".
 */
package com.ibm.sysmgmt.utils;

import java.nio.ByteBuffer;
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

    /** The addresses of the entries, trimmed, without empty ones; a range gives each of its addresses. */
    public static List<String> getFlatIPList(List<String> entries) {
        List<String> flat = new ArrayList<String>();
        for (String entry : entries) {
            if (entry == null || entry.trim().isEmpty()) {
                continue;
            }
            String[] ends = entry.trim().split("\\s*-\\s*");
            long first = ends.length == 2 ? ipv4(ends[0]) : -1;
            long last = ends.length == 2 ? ipv4(ends[1]) : -1;
            if (first < 0 || last < 0) {
                flat.add(entry.trim());
            } else {
                for (long address = first; address <= last; address++) {
                    flat.add((address >> 24) + "." + (address >> 16 & 255) + "." + (address >> 8 & 255) + "." + (address & 255));
                }
            }
        }
        return flat;
    }

    /** The IPv4 address literal as a number; -1 if the text is none. */
    private static long ipv4(String text) {
        try {
            byte[] bytes = IpAddrUtil.getIpAddrAsBytes(text);
            return bytes.length == 4 ? ByteBuffer.wrap(bytes).getInt() & 0xffffffffL : -1;
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    @Override
    public String toString() {
        return name + " over " + addresses + " for " + listener;
    }
}
