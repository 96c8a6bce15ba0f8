/*
 * Stand-in for the agent manager's agent query service: the agents the agent manager stand-in holds
 * that pass the criterion, at most max of them (no limit when max is negative).
 */
package com.ibm.tivoli.cas.client.service;

import java.util.ArrayList;
import java.util.List;

import com.ibm.tivoli.cas.client.manager.AgentManagerServer;
import com.ibm.tivoli.cas.manager.query.agent.client.AndCriterion;
import com.ibm.tivoli.cas.manager.query.agent.client.QueryDetailLevel;
import com.syrerio.agentmgr.resources.Agent;
import com.syrerio.agentmgr.resources.AgentQueryResults;

public class CommonAgentQueryServiceClient {

    private final AgentManagerServer server;

    public CommonAgentQueryServiceClient(AgentManagerServer server) {
        this.server = server;
    }

    public AgentQueryResults queryAgents(AndCriterion criterion, QueryDetailLevel[] detailLevel, int max, String cursor) {
        List<Agent> found = new ArrayList<Agent>();
        for (Agent agent : server.getAgents()) {
            if ((max < 0 || found.size() < max) && criterion.matches(agent)) {
                found.add(agent);
            }
        }
        return new AgentQueryResults(found.toArray(new Agent[found.size()]));
    }
}
