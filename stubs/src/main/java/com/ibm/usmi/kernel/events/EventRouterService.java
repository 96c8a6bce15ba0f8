/*
 * Stand-in for the management server's event router: it keeps the events it is given, in order,
 * and gives them back; nothing routes them further.
 */
package com.ibm.usmi.kernel.events;

import java.util.ArrayList;
import java.util.List;

import com.ibm.usmi.services.events.IEvent;
import com.ibm.usmi.services.events.IEventRouterService;

public class EventRouterService implements IEventRouterService {

    private final List<IEvent> events = new ArrayList<IEvent>();

    public synchronized void queueEvent(IEvent event) {
        events.add(event);
    }

    public synchronized List<IEvent> getEvents() {
        return new ArrayList<IEvent>(events);
    }
}
