/*
 * Stand-in for the management server's event: it keeps its type, severity, mode, the managed
 * element it is about, its text template with substitution values, its details and the optional
 * fields it is given; its generated date is when it was made.
 */
package com.ibm.usmi.kernel.events;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import com.ibm.usmi.services.events.IEventDetail;
import com.syrerio.twg.alertmgr.TWGPartialEvent;

/**
 * A null type makes the constructor throw USMSEventException. Otherwise the given variable and
 * detail lists are kept themselves, and a null list is replaced by a new empty one. The reserved
 * and timestamp arguments are ignored, so the generated date is the moment the object is made.
 * Family and qualifiers are read from the type each time. The component and condition fields and
 * the sender start unset and change only through their setters.
 */
public class USMSEvent extends TWGPartialEvent {

    private final USMSEventType type;
    private final short severity;
    private final int mode;
    private final long meid;
    private final String textTemplate;
    private final List<String> textVariables;
    private final List<IEventDetail> details;
    private final Date generated = new Date();
    private String[] componentCategory = new String[0];
    private String componentInstance;
    private String componentType;
    private String conditionType;
    private String conditionValue;
    private String sender;

    public USMSEvent(USMSEventType type, short severity, int mode, int reserved, long timestamp, long meid,
        String textTemplate, List<String> textVariables, List<IEventDetail> details) throws USMSEventException {
        if (type == null) {
            throw new USMSEventException("An event needs a type");
        }
        this.type = type;
        this.severity = severity;
        this.mode = mode;
        this.meid = meid;
        this.textTemplate = textTemplate;
        this.textVariables = textVariables == null ? new ArrayList<String>() : textVariables;
        this.details = details == null ? new ArrayList<IEventDetail>() : details;
    }

    public List<IEventDetail> getDetails() { return details; }
    public Date getGeneratedDate() { return generated; }
    public String getFamily() { return type.getFamily(); }
    public String[] getQualifiers() { return type.getQualifiers(); }
    public String getTextTemplate() { return textTemplate; }
    public List<String> getTextSubstitutionVariables() { return textVariables; }
    public String[] getComponentCategory() { return componentCategory; }
    public String getComponentInstance() { return componentInstance; }
    public String getComponentType() { return componentType; }
    public String getConditionType() { return conditionType; }
    public String getConditionValue() { return conditionValue; }
    public long getMEID() { return meid; }
    public int getMode() { return mode; }
    public String getSender() { return sender; }
    public short getSeverity() { return severity; }

    public void setComponentCategory(String[] componentCategory) { this.componentCategory = componentCategory; }
    public void setComponentInstance(String componentInstance) { this.componentInstance = componentInstance; }
    public void setComponentType(String componentType) { this.componentType = componentType; }
    public void setConditionType(String conditionType) { this.conditionType = conditionType; }
    public void setConditionValue(String conditionValue) { this.conditionValue = conditionValue; }
    public void setSender(String sender) { this.sender = sender; }

    @Override
    public String toString() {
        return type.getFamily() + " " + Arrays.toString(type.getQualifiers()) + " about " + meid + " from " + sender
            + " (severity " + severity + "): " + textTemplate + " " + textVariables + " " + details;
    }
}
