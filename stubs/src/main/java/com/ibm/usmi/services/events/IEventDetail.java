/*
 * Stand-in for the management server's event detail: a named value of a data type.
 */
package com.ibm.usmi.services.events;

public interface IEventDetail {

    String getID();

    Object getData();

    int getDataType();
}
