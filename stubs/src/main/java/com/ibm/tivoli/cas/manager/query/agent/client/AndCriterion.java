/*
 * Stand-in for the agent manager's "and" criterion: an agent passes when it passes every criterion
 * held (none held: every agent passes).
 */
package com.ibm.tivoli.cas.manager.query.agent.client;

import com.syrerio.agentmgr.resources.Agent;

public class AndCriterion extends CompositeCriterion {

    private CompositeCriterion[] criteria;

    public AndCriterion(CompositeCriterion... criteria) {
        this.criteria = criteria;
    }

    public void setCriteria(CompositeCriterion[] criteria) {
        this.criteria = criteria;
    }

    public boolean matches(Agent agent) {
        for (CompositeCriterion criterion : criteria) {
            if (!criterion.matches(agent)) {
                return false;
            }
        }
        return true;
    }
}
