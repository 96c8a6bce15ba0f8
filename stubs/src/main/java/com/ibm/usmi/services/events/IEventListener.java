/*
 * Stand-in for the management server's event listener: told of each event the router is given.
 */
package com.ibm.usmi.services.events;

public interface IEventListener {

    void eventOccurred(IEvent event);
}
