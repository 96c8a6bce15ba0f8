/*
 * Stand-in for the management server's event router service: it takes events to route and
 * listeners to tell of them.
 */
package com.ibm.usmi.services.events;

public interface IEventRouterService {

    void queueEvent(IEvent event);

    void addListener(IEventListener listener);
}
