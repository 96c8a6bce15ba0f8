/*
 * Stand-in for the alert manager's published event type: its source, qualifiers, severity, keyword
 * qualifiers and resource bundle, kept as given.
 */
package com.syrerio.twg.alertmgr;

import java.util.Arrays;

public class TWGPublishEventType {

    private final String source;
    private final String[] qualifiers;
    private final int severity;
    private final String[] keywordQualifiers;
    private final String bundle;
    private final int flags;

    public TWGPublishEventType(String source, String[] qualifiers, int severity, String[] keywordQualifiers, String bundle,
        int flags) {
        this.source = source;
        this.qualifiers = qualifiers;
        this.severity = severity;
        this.keywordQualifiers = keywordQualifiers;
        this.bundle = bundle;
        this.flags = flags;
    }

    @Override
    public String toString() {
        return source + Arrays.toString(qualifiers) + " severity " + severity + ", keywords " + Arrays.toString(keywordQualifiers)
            + " in " + bundle + ", flags " + flags;
    }
}
