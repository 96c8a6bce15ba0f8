/*
 * Stand-in for the alert manager's published details of an event type: the type's source,
 * qualifiers and locale and its details, kept as given.
 */
package com.syrerio.twg.alertmgr;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class TWGPublishDetail {

    private final String source;
    private final String[] qualifiers;
    private final Locale locale;
    private final List<TWGDetail> details = new ArrayList<TWGDetail>();

    public TWGPublishDetail(String source, String[] qualifiers, Locale locale) {
        this.source = source;
        this.qualifiers = qualifiers;
        this.locale = locale;
    }

    public void addDetail(TWGDetail detail) {
        details.add(detail);
    }

    @Override
    public String toString() {
        return source + Arrays.toString(qualifiers) + " in " + locale + ": " + details;
    }
}
