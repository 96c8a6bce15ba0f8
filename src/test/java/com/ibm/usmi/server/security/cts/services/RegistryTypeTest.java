/*
 * Checks that RegistryType maps the shorthand AIX to its type, gives LINUX back for the Linux
 * type, and gives an empty shorthand for RSA.
 */
package com.ibm.usmi.server.security.cts.services;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class RegistryTypeTest {

    @Test
    public void eachShorthandNameBelongsToItsOwnType() {
        assertEquals(RegistryType.REGTYPE_AIX, RegistryType.getRegTypeFromShorthandName("AIX"));
        assertEquals("LINUX", RegistryType.getShorthandName(RegistryType.REGTYPE_LINUX));
        assertEquals("", RegistryType.getShorthandName(RegistryType.REGTYPE_RSA));
    }
}
