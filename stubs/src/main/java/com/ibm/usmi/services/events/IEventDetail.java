/*
 * Stand-in for the management server's event detail: a named value.
 */
package com.ibm.usmi.services.events;

public interface IEventDetail {

    String getID();

    Object getData();
}
