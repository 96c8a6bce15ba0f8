package com.ibm.usmi.client.cas.asynch.event;

import com.ibm.usmi.client.cas.asynch.ICasAsynchClient;
import com.ibm.usmi.services.events.IEvent;

/**
 * ICasEventClient
 * 
 * ICasEventClient is the interface for the client of the ICasEventManager
 *
 */

public interface ICasEventClient extends ICasAsynchClient {

    /**
     * This interface is used by Apps running in the CAS container to asynchronously 
     * send events to a destination. The method sets up the async invocation channel and 
     * posts the event to a publisher, which DeRegularly tries to send the event to the 
     * EventManager container at the destination specified in the event.
     * 
     * @param event - IEvent to be delivered to the destination
     */
    public String sendEvent2(IEvent event);
    
    /**
     * This interface is used by Apps running in the CAS container to asynchronously 
     * send events to a destination. The method sets up the async invocation channel and 
     * posts the event to a publisher, which DeRegularly tries to send the event to the 
     * EventManager container at the destination specified in the event.
     * 
     * @param event - IEvent to be delivered to the destination
     */
    public boolean sendEvent(IEvent event);
}
