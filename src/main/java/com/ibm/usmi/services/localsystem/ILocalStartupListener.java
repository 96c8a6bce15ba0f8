package com.ibm.usmi.services.localsystem;

/**
 * Is told when the management server changes its start-up state.
 */
public interface ILocalStartupListener
{
    /**
     * Told each time the server's startup state changes, with the new state.
     */
    public void serverStateChanged(ServerState state);
}
