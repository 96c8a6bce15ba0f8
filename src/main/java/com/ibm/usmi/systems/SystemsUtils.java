package com.ibm.usmi.systems;

/**
 * Helpers of the systems managed endpoints.
 */
public class SystemsUtils
{
    /**
     * The number written in hexadecimal, up to 16 digits, read as unsigned ("FFFFFFFFFFFFFFFF" is -1).
     *
     * @throws NumberFormatException if the text is no such number
     */
    public static long parseHexStringToLong(String hex)
    {
        // Surrounding whitespace is ignored. A "0x" prefix is not accepted, and null throws
        // NullPointerException.
        return Long.parseUnsignedLong(hex.trim(), 16);
    }
}
