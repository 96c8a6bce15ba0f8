/*
 * Stand-in for the agent manager's query criterion: a test an agent passes or fails, which the
 * agent manager stand-in applies to the agents it holds.
 */
package com.ibm.tivoli.cas.manager.query.agent.client;

import com.syrerio.agentmgr.resources.Agent;

public abstract class CompositeCriterion {

    public abstract boolean matches(Agent agent);
}
