/*
 * Stand-in for the incident (FFDC) engine's incident: the failure's exception name, the source
 * and probe where it was caught, the incident file's path (its label), and how often and since
 * when it occurred.
 */
package com.ibm.ffdc.util.provider;

import java.util.Date;

public interface Incident {

    int getCount();

    Date getDateOfFirstOccurrence();

    String getExceptionName();

    String getLabel();

    String getProbeId();

    String getSourceId();

    long getTimeStamp();
}
