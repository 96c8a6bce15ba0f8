package com.ibm.usmi.properties;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Locale;

import org.junit.Test;

import com.ibm.sysmgmt.resource.collection.Property;
import com.ibm.sysmgmt.resource.collection.ResourceCollectionException;

public class PropertiesTest {

    @Test
    public void propertiesCarryTheirTypeValueDisplayAndFlags() throws Exception {
        Property os = new OSTypeProperty(OSTypeProperty.AIX, Locale.US);
        assertEquals("OSType", os.getName());
        assertEquals(OSTypeProperty.PROPTYPE_OS_TYPE, os.getType());
        assertEquals(OSTypeProperty.AIX, os.getValueObject());
        assertEquals("Prop.OSType.AIX.Key", os.getDisplayValue());
        assertEquals("50", os.getQualifiers().get("SORTWEIGHT"));
        assertFalse(os.isHidden());

        Property state = new OperatingStateProperty(OperatingStateProperty.IN_SERVICE, Locale.US);
        assertEquals("OperatingState", state.getName());
        assertEquals("Prop.OperatingState.Maintenance.Key", state.getDisplayValue());
        String[] states = state.getEnumValues();
        assertEquals(OperatingStateProperty.FAILED + 1, states.length);
        assertEquals("Prop.OperatingState.Unknown.Key", states[OperatingStateProperty.UNKNOWN]);

        Property pingable = new PingableProperty(Boolean.TRUE, Locale.US);
        assertEquals("Prop.true.Key", pingable.getDisplayValue());
        assertTrue(pingable.isHidden());
    }

    @Test
    public void osTypesAreClassified() {
        assertTrue(OSTypeProperty.isAIX(OSTypeProperty.AIX));
        assertFalse(OSTypeProperty.isAIX(OSTypeProperty.LINUX));
        assertTrue(OSTypeProperty.isWindows(OSTypeProperty.WIN2008_64));
        assertFalse(OSTypeProperty.isWindows(OSTypeProperty.LINUX));
    }

    @Test
    public void valuesOutsideTheirRangeAreRefused() throws Exception {
        assertNull(new OSTypeProperty(null, Locale.US).getValueObject());
        for (int value : new int[] {-1, OSTypeProperty.MAX_OS_TYPE_VALUE + 1}) {
            try {
                new OSTypeProperty(value, Locale.US);
                fail("OS type " + value);
            } catch (ResourceCollectionException expected) {
                // refused
            }
        }
        try {
            new OperatingStateProperty(OperatingStateProperty.FAILED + 1, Locale.US);
            fail("operating state");
        } catch (ResourceCollectionException expected) {
            // refused
        }
    }
}
