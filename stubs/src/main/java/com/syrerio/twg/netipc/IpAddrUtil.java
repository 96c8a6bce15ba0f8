/*
 * Stand-in for the transport's address helper: address literals as bytes, as the server's
 * IpAddrUtil reads them.
 */
package com.syrerio.twg.netipc;

public class IpAddrUtil {

    /** The bytes of an IPv4 or IPv6 address literal; NumberFormatException if it is none. */
    public static byte[] getIpAddrAsBytes(String address) {
        return com.ibm.sysmgmt.utils.IpAddrUtil.getIpAddrAsBytes(address);
    }
}
