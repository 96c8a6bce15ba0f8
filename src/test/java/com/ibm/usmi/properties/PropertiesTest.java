/*
 * Checks that OSTypeProperty sorts its type constants into the AIX and Windows families, and that
 * OSTypeProperty and OperatingStateProperty both refuse an out-of-range number with a
 * ResourceCollectionException while OSTypeProperty takes null.
 */
package com.ibm.usmi.properties;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Locale;

import org.junit.Test;

import com.ibm.sysmgmt.resource.collection.ResourceCollectionException;

public class PropertiesTest {

    @Test
    public void osTypesAreClassified() {
        assertTrue(OSTypeProperty.isAIX(OSTypeProperty.AIX));
        assertFalse(OSTypeProperty.isAIX(OSTypeProperty.LINUX));
        assertTrue(OSTypeProperty.isWindows(OSTypeProperty.WIN2008_64));
        assertFalse(OSTypeProperty.isWindows(OSTypeProperty.LINUX));
    }

    @Test
    public void valuesOutsideTheirRangeAreRefused() throws Exception {
        // A null value is accepted and leaves the value object null, unlike a number outside the
        // range.
        assertNull(new OSTypeProperty(null, Locale.US).getValueObject());
        // Both sides of the range are tried: -1 lies below zero and MAX_OS_TYPE_VALUE + 1 lies
        // just past the top. fail is reached only if the constructor returns.
        for (int value : new int[] {-1, OSTypeProperty.MAX_OS_TYPE_VALUE + 1}) {
            try {
                new OSTypeProperty(value, Locale.US);
                fail("OS type " + value);
            } catch (ResourceCollectionException expected) {
                // refused
            }
        }
        try {
            // The test treats FAILED as the highest operating state, so FAILED + 1 must be
            // refused.
            new OperatingStateProperty(OperatingStateProperty.FAILED + 1, Locale.US);
            fail("operating state");
        } catch (ResourceCollectionException expected) {
            // refused
        }
    }
}
