/*
 * Stand-in for the core service of the common agent on this machine: its name is this machine's
 * host name, its free space is the usable space of the file system under a path of this machine,
 * its install folder is the agent's, a query fills in the properties asked for that this machine
 * tells (host and computer name, the agent's address, the OS name, version and architecture), and
 * migrating registers the agent with the agent-manager stand-in at the address given.
 */
package com.ibm.usmi.agent.coreagent;

import java.io.File;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

import com.ibm.sysmgmt.utils.PropertyHintList;
import com.ibm.tivoli.cas.client.manager.AgentManagerServer;
import com.syrerio.agentmgr.resources.Agent;

public class CoreAgent implements ICoreAgent {

    private final Agent agent;

    public CoreAgent(Agent agent) {
        this.agent = agent;
    }

    public String getName() {
        try {
            return InetAddress.getLocalHost().getHostName();
        } catch (UnknownHostException e) {
            return "localhost";
        }
    }

    public long getFreespace(String path) {
        return new File(path).getUsableSpace();
    }

    public PropertyHintList query(PropertyHintList properties) {
        Map<String, Object> known = new HashMap<String, Object>();
        known.put("HostName", new String[] {getName()});
        known.put("ComputerName", getName());
        known.put("IPv4Address", new String[] {agent.getAgentDescription().getObservedIPAddress()});
        known.put("OSTypeString", System.getProperty("os.name"));
        known.put("OSVersion", System.getProperty("os.version"));
        known.put("Architecture", System.getProperty("os.arch"));
        for (String id : properties.getAttributeIdSet()) {
            if (known.containsKey(id)) {
                properties.setAttributeValue(id, known.get(id));
            }
        }
        return properties;
    }

    public String getInstallDirectory() {
        return agent.getInstallDirectory();
    }

    /** The agent registers with the agent manager at the address; the registration password is not checked. */
    public void migrate(String agentManagerAddress, String registrationPassword) {
        AgentManagerServer server = AgentManagerServer.find(agentManagerAddress);
        if (server == null) {
            throw new IllegalArgumentException("No agent manager at " + agentManagerAddress);
        }
        server.addAgent(agent);
    }
}
