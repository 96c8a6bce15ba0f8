package com.ibm.usmi.server.security.cts.services;

/**
 * This is the listener interface. Any object that wants to be a listener of
 * CTS events needs to implement this interface.
 *
 */
public interface ICTSListener
{

    /**
     * Handles/processes event.
     *
     * @param ctsEvent The CTS Event.
     */
    public void handleCTSEvent( CTSEvent ctsEvent);

}
