/*
 * Stand-in for the alert manager's event: its source (its family), qualifiers, severity, the
 * systems it comes from and is about, its text (its text template), locale, text resource and
 * details, kept as given, and the time it was made; it is an event of the server's event router.
 * What it is not given (component, condition, managed element, sender) it answers as none.
 */
package com.syrerio.twg.alertmgr;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import com.ibm.usmi.services.events.IEvent;
import com.ibm.usmi.services.events.IEventDetail;

public class TWGBaseEvent implements IEvent {

    private final String source;
    private final String[] qualifiers;
    private final short severity;
    private final byte[] sender;
    private final byte[] target;
    private final String text;
    private final Locale locale;
    private final Object extension;
    private final Object data;
    private final int flags;
    private final List<IEventDetail> details = new ArrayList<IEventDetail>();
    private final Date generated = new Date();
    private String textKeyword;
    private String bundleName;

    /** An event whose subclass answers for its content. */
    protected TWGBaseEvent() {
        this(null, new String[0], (short) 0, null, null, null, null, null, null, 0);
    }

    public TWGBaseEvent(String source, String[] qualifiers, short severity, byte[] sender, byte[] target, String text,
        Locale locale, Object extension, Object data, int flags) {
        this.source = source;
        this.qualifiers = qualifiers;
        this.severity = severity;
        this.sender = sender;
        this.target = target;
        this.text = text;
        this.locale = locale;
        this.extension = extension;
        this.data = data;
        this.flags = flags;
    }

    public void setTextKeywordAndBundleName(String textKeyword, String bundleName) {
        this.textKeyword = textKeyword;
        this.bundleName = bundleName;
    }

    public String getTextKeyword() {
        return textKeyword;
    }

    public String getTextBundleName() {
        return bundleName;
    }

    public void addEventDetail(TWGEventDetail detail) {
        details.add(detail);
    }

    public List<IEventDetail> getDetails() {
        return details;
    }

    public String[] getQualifiers() {
        return qualifiers.clone();
    }

    public short getSeverity() {
        return severity;
    }

    public Date getGeneratedDate() {
        return generated;
    }

    public String getFamily() {
        return source;
    }

    public String getTextTemplate() {
        return text;
    }

    public List<String> getTextSubstitutionVariables() {
        return Collections.emptyList();
    }

    public String[] getComponentCategory() {
        return new String[0];
    }

    public String getComponentInstance() {
        return null;
    }

    public String getComponentType() {
        return null;
    }

    public String getConditionType() {
        return null;
    }

    public String getConditionValue() {
        return null;
    }

    public long getMEID() {
        return 0;
    }

    public int getMode() {
        return 0;
    }

    public String getSender() {
        return null;
    }

    @Override
    public String toString() {
        return source + Arrays.toString(qualifiers) + " severity " + severity + " from " + Arrays.toString(sender) + " about "
            + Arrays.toString(target) + ": " + text + " (" + textKeyword + " in " + bundleName + ", " + locale + ") " + details
            + (extension == null && data == null ? "" : " " + extension + " " + data) + ", flags " + flags;
    }
}
