/*
 * Stand-in for the management server's event router: it keeps the events it is given, in order,
 * and gives them back, and tells each listener it was given of each event; nothing routes them
 * further.
 */
package com.ibm.usmi.kernel.events;

import java.util.ArrayList;
import java.util.List;

import com.ibm.usmi.services.events.IEvent;
import com.ibm.usmi.services.events.IEventListener;
import com.ibm.usmi.services.events.IEventRouterService;

public class EventRouterService implements IEventRouterService {

    private final List<IEvent> events = new ArrayList<IEvent>();
    private final List<IEventListener> listeners = new ArrayList<IEventListener>();

    public void queueEvent(IEvent event) {
        List<IEventListener> told;
        synchronized (this) {
            events.add(event);
            told = new ArrayList<IEventListener>(listeners);
        }
        for (IEventListener listener : told) {
            listener.eventOccurred(event);
        }
    }

    public synchronized void addListener(IEventListener listener) {
        listeners.add(listener);
    }

    public synchronized List<IEvent> getEvents() {
        return new ArrayList<IEvent>(events);
    }
}
