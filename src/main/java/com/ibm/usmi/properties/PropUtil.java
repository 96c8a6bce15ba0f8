package com.ibm.usmi.properties;

import java.util.Locale;

/**
 * Looks up the display text of the properties in this package; a key that has no text is
 * returned as it is.
 */
final class PropUtil
{
    private PropUtil()
    {
    }

    /**
     * Every property class here reads its text through this one call.
     */
    static String getString(String key, Locale loc)
    {
        return USMIDataModelProperty.getString(key, loc);
    }
}
