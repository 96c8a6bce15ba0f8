/*
 * Stand-in for the agent manager's agent states: a state is its name.
 */
package com.ibm.tivoli.cas.manager.query.agent.client;

public class AgentState {

    public static final AgentState RUNNING = new AgentState("RUNNING");

    private final String state;

    private AgentState(String state) {
        this.state = state;
    }

    public String getState() {
        return state;
    }
}
