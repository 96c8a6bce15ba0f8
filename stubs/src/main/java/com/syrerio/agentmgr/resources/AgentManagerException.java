/*
 * Stand-in for the agent manager's error: the agent manager reported a failure.
 */
package com.syrerio.agentmgr.resources;

public class AgentManagerException extends Exception {

    private static final long serialVersionUID = 1L;

    public AgentManagerException(String message) {
        super(message);
    }
}
