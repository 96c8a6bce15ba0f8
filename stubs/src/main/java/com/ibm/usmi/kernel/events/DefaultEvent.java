/*
 * Stand-in for the management server's plain event: it keeps the component categories and type,
 * the event id, severity, the managed element it is about, the mode, the text template with its
 * substitution values, and the details it is given.
 */
package com.ibm.usmi.kernel.events;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import com.ibm.usmi.services.events.IEvent;
import com.ibm.usmi.services.events.IEventDetail;

/**
 * Keeps the six constructor values fixed, with the text template and substitution values settable
 * afterwards. Its family is the event id and its qualifiers an empty array. Component instance,
 * condition type, condition value and sender are always null. getDetails hands out the live list,
 * so details are added to it directly.
 */
public class DefaultEvent implements IEvent {

    private final String[] componentCategory;
    private final String componentType;
    private final String eventID;
    private final short severity;
    private final long meid;
    private final int mode;
    private final List<IEventDetail> details = new ArrayList<IEventDetail>();
    private String textTemplate;
    private String[] subVars;
    private final Date generated = new Date();

    public DefaultEvent(String[] componentCategory, String componentType, String eventID, short severity,
        long meid, int mode) {
        this.componentCategory = componentCategory;
        this.componentType = componentType;
        this.eventID = eventID;
        this.severity = severity;
        this.meid = meid;
        this.mode = mode;
    }

    public List<IEventDetail> getDetails() {
        return details;
    }

    public String getEventID() {
        return eventID;
    }

    public long getMEID() {
        return meid;
    }

    public Date getGeneratedDate() {
        return generated;
    }

    /** The event id; a plain event has no family of its own. */
    public String getFamily() {
        return eventID;
    }

    public String[] getQualifiers() {
        return new String[0];
    }

    public String getTextTemplate() {
        return textTemplate;
    }

    public List<String> getTextSubstitutionVariables() {
        return subVars == null ? new ArrayList<String>() : Arrays.asList(subVars);
    }

    public String[] getComponentCategory() {
        return componentCategory;
    }

    public String getComponentInstance() {
        return null;
    }

    public String getComponentType() {
        return componentType;
    }

    public String getConditionType() {
        return null;
    }

    public String getConditionValue() {
        return null;
    }

    public int getMode() {
        return mode;
    }

    public String getSender() {
        return null;
    }

    public short getSeverity() {
        return severity;
    }

    public void setTextTemplate(String textTemplate) {
        this.textTemplate = textTemplate;
    }

    public void setSubVars(String[] subVars) {
        this.subVars = subVars;
    }

    @Override
    public String toString() {
        return eventID + " about " + meid + " (" + componentType + " " + Arrays.toString(componentCategory)
            + ", severity " + severity + ", mode " + mode + "): " + textTemplate + " " + Arrays.toString(subVars)
            + " " + details;
    }
}
