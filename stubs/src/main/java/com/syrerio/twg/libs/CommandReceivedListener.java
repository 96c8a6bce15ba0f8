/*
 * Stand-in for the engine's listener of the commands that reach a service node.
 */
package com.syrerio.twg.libs;

public interface CommandReceivedListener {

    /** Handles the command; the command is answered when this returns. */
    boolean CommandReceived(ServiceNode serviceNode, Command command);
}
