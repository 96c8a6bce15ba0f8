/*
 * Stand-in for the common agent's core service, as an agent offers it: its name, free space under
 * a path, a query of its properties, its install folder, and moving to another agent manager.
 */
package com.ibm.usmi.agent.coreagent;

import com.ibm.sysmgmt.utils.PropertyHintList;

public interface ICoreAgent {

    String getName();

    long getFreespace(String path);

    PropertyHintList query(PropertyHintList properties);

    String getInstallDirectory();

    void migrate(String agentManagerAddress, String registrationPassword);
}
