/*
 * Stand-in for the management server's event type: a family and its qualifiers, kept as given.
 */
package com.ibm.usmi.kernel.events;

import java.util.Locale;

public class USMSEventType {

    private final String family;
    private final String[] qualifiers;

    public USMSEventType(String family, String[] qualifiers, Locale locale, String[] displayQualifiers) {
        this.family = family;
        this.qualifiers = qualifiers;
    }

    public String getFamily() {
        return family;
    }

    public String[] getQualifiers() {
        return qualifiers;
    }
}
