/*
 * Stand-in for the management server's event: what it tells of, with its details.
 */
package com.ibm.usmi.services.events;

import java.util.Date;
import java.util.List;

public interface IEvent {

    List<IEventDetail> getDetails();

    Date getGeneratedDate();

    String getFamily();

    String[] getQualifiers();

    String getTextTemplate();

    List<String> getTextSubstitutionVariables();

    String[] getComponentCategory();

    String getComponentInstance();

    String getComponentType();

    String getConditionType();

    String getConditionValue();

    long getMEID();

    int getMode();

    String getSender();

    short getSeverity();
}
