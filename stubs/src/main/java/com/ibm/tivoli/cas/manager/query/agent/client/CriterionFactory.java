/*
 * Stand-in for the agent manager's criterion factory: each criterion tests the agent record the
 * agent manager stand-in holds (deleted flag, state, observed address, registration time).
 */
package com.ibm.tivoli.cas.manager.query.agent.client;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Date;

import com.syrerio.agentmgr.resources.Agent;

public class CriterionFactory {

    private static final CriterionFactory INSTANCE = new CriterionFactory();

    public static CriterionFactory getInstance() {
        return INSTANCE;
    }

    public AndCriterion createEmptyAndCriterion() {
        return new AndCriterion();
    }

    public CompositeCriterion createNotDeletedCriterion(final boolean notDeleted) {
        return new CompositeCriterion() {
            public boolean matches(Agent agent) {
                return agent.isDeleted() != notDeleted;
            }
        };
    }

    public CompositeCriterion createAgentStateCriterion(final String state) {
        return new CompositeCriterion() {
            public boolean matches(Agent agent) {
                return state.equals(agent.getState());
            }
        };
    }

    /** The agent's observed address is the given one (as addresses, when both resolve). */
    public CompositeCriterion createInetAddressCriterion(final String address) {
        return new CompositeCriterion() {
            public boolean matches(Agent agent) {
                String observed = agent.getAgentDescription().getObservedIPAddress();
                try {
                    return InetAddress.getByName(observed).equals(InetAddress.getByName(address));
                } catch (UnknownHostException e) {
                    return observed.equals(address);
                }
            }
        };
    }

    public CompositeCriterion createOrCriterion(final CompositeCriterion[] criteria) {
        return new CompositeCriterion() {
            public boolean matches(Agent agent) {
                for (CompositeCriterion criterion : criteria) {
                    if (criterion.matches(agent)) {
                        return true;
                    }
                }
                return false;
            }
        };
    }

    /** The agent registered at or after from and before to. */
    public CompositeCriterion createRegistrationCriterion(final Date from, final Date to) {
        return new CompositeCriterion() {
            public boolean matches(Agent agent) {
                Date registered = agent.getRegistrationDate();
                return !registered.before(from) && registered.before(to);
            }
        };
    }
}
