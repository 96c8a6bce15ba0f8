/*
 * Stand-in for the agent manager's description of an agent: the address the agent manager saw it
 * at and when it registered.
 */
package com.syrerio.agentmgr.resources;

import java.util.Date;

public class AgentDescription {

    private final String observedIPAddress;
    private Date registrationTime = new Date();

    public AgentDescription(String observedIPAddress) {
        this.observedIPAddress = observedIPAddress;
    }

    public String getObservedIPAddress() {
        return observedIPAddress;
    }

    public Date getRegistrationTime() {
        return registrationTime;
    }

    public void setRegistrationTime(Date registrationTime) {
        this.registrationTime = registrationTime;
    }
}
