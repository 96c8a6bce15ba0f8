/*
 * Stand-in for the management server's IP address utilities: it splits an address from its
 * "%scope" or "/prefix" suffix and checks address literals with java.net; no server address is
 * preferred.
 */
package com.ibm.sysmgmt.utils;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

public final class IpAddrUtil {

    private IpAddrUtil() {
    }

    /** The address without its suffix, or null if it is no address literal or the unspecified address. */
    public static String getManageableIPAddress(String address) {
        String ip = retrieveIPAddressFromLocalOrScope(address);
        try {
            InetAddress inet = InetAddress.getByAddress(getIpAddrAsBytes(ip));
            return inet.isAnyLocalAddress() ? null : ip;
        } catch (NumberFormatException | UnknownHostException e) {
            return null;
        }
    }

    /** The address without a "%scope" or "/prefix" suffix. */
    public static String retrieveIPAddressFromLocalOrScope(String address) {
        int at = suffixStart(address);
        return at < 0 ? address : address.substring(0, at);
    }

    /** The "/prefix" suffix (or else the "%scope" suffix) of an address, or null if it has none. */
    public static String retrieveSuffixFromLocalOrScope(String address) {
        int slash = address.lastIndexOf('/');
        int at = slash >= 0 ? slash : suffixStart(address);
        return at < 0 ? null : address.substring(at);
    }

    /**
     * The bytes of an IPv4 or IPv6 address literal.
     *
     * @throws NumberFormatException if the text is no address literal
     */
    public static byte[] getIpAddrAsBytes(String address) {
        if (address == null || !(address.contains(":") || address.matches("((25[0-5]|2[0-4]\\d|1?\\d?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1?\\d?\\d)"))) {
            throw new NumberFormatException("Not an IP address: " + address);
        }
        try {
            return InetAddress.getByName(address).getAddress();
        } catch (UnknownHostException e) {
            throw new NumberFormatException("Not an IP address: " + address);
        }
    }

    /**
     * The prefix length of an IPv4 subnet mask, e.g. 24 for 255.255.255.0.
     *
     * @throws NumberFormatException if the text is no IPv4 mask of leading one bits
     */
    public static int getSubnetMask(String mask) {
        byte[] bytes = getIpAddrAsBytes(mask);
        if (bytes.length != 4) {
            throw new NumberFormatException("Not an IPv4 subnet mask: " + mask);
        }
        int bits = ((bytes[0] & 0xff) << 24) | ((bytes[1] & 0xff) << 16) | ((bytes[2] & 0xff) << 8) | (bytes[3] & 0xff);
        int prefix = Integer.bitCount(bits);
        if (prefix > 0 && bits != -1 << (32 - prefix)) {
            throw new NumberFormatException("Not a subnet mask: " + mask);
        }
        return prefix;
    }

    /** The server addresses preferred for the agents: none is preferred here. */
    public static List<String> getPreferredDirectorServerIP() {
        return new ArrayList<String>();
    }

    private static int suffixStart(String address) {
        int percent = address.indexOf('%');
        int slash = address.indexOf('/');
        return percent < 0 ? slash : slash < 0 ? percent : Math.min(percent, slash);
    }
}
