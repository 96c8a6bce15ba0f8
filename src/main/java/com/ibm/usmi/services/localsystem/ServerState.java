package com.ibm.usmi.services.localsystem;

/**
 * The start-up states of the management server.
 */
public enum ServerState
{
    /**
     * Ordinals follow declaration order: STATE_STARTING is 0, STATE_ACTIVE is 1 and STATE_STOPPING
     * is 2.
     */
    STATE_STARTING, STATE_ACTIVE, STATE_STOPPING
}
