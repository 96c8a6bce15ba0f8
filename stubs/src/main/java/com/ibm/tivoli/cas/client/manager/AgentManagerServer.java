/*
 * Stand-in for the agent managers on the network: an in-memory registry of agent managers, each
 * at a host and catalogue port with its instance id and addresses. It keeps what it is told: the
 * resource managers registered with it and their credentials, and the agents that registered with
 * it with their states. The agent managers it knows are those of the file
 * agentmanagers.properties in the data directory ("<host>\\:<port>=<instance id>") and those started
 * here; a host is matched by address when both resolve. The common agent installed on this machine
 * (in the folder the setting agent.directory.root names) registers with the agent manager that its
 * configuration names (runtime/agent/config/endpoint.properties: ep.am.host, ep.am.port), as this
 * machine (GUIDHelper.getHostId()) at 127.0.0.1 and its port ep.port; it offers the agent-side
 * services over this machine's "/" (AgentFolderServices) and its core service (CoreAgent).
 */
package com.ibm.tivoli.cas.client.manager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import com.ibm.tivoli.cas.utils.GUIDHelper;
import com.ibm.tivoli.tpm.osgi.service.AgentFolderServices;
import com.ibm.usmi.agent.coreagent.CoreAgent;
import com.ibm.usmi.agent.coreagent.ICoreAgent;
import com.syrerio.agentmgr.resources.Agent;
import com.syrerio.twg.libs.TWGEnvironment;

public class AgentManagerServer {

    private static List<AgentManagerServer> servers;

    private final String host;
    private final int port;
    private final String instanceId;
    private final List<String> addresses;
    private final Map<String, String[]> managers = new HashMap<String, String[]>();
    private final List<Agent> agents = new ArrayList<Agent>();
    private boolean localAgentRegistered;

    private AgentManagerServer(String host, int port, String instanceId, List<String> addresses) {
        this.host = host;
        this.port = port;
        this.instanceId = instanceId;
        this.addresses = addresses;
    }

    /** Starts an agent manager at host and port that answers to the addresses (its host if none). */
    public static synchronized AgentManagerServer start(String host, int port, String instanceId, String... addresses) {
        AgentManagerServer server = new AgentManagerServer(host, port, instanceId,
            addresses.length == 0 ? Arrays.asList(host) : Arrays.asList(addresses));
        known().add(0, server);
        return server;
    }

    /** The agent manager at host and port, null if none is there. */
    public static synchronized AgentManagerServer find(String host, int port) {
        for (AgentManagerServer server : known()) {
            if (server.port == port && sameHost(server.host, host)) {
                return server;
            }
        }
        return null;
    }

    /** The first agent manager at the host, null if none is there. */
    public static synchronized AgentManagerServer find(String host) {
        for (AgentManagerServer server : known()) {
            if (sameHost(server.host, host)) {
                return server;
            }
        }
        return null;
    }

    /** The agent that any agent manager holds at the address and port, null if none. */
    public static synchronized Agent findAnyAgent(String address, int agentPort) {
        for (AgentManagerServer server : known()) {
            Agent agent = server.findAgent(address, agentPort);
            if (agent != null) {
                return agent;
            }
        }
        return null;
    }

    private static List<AgentManagerServer> known() {
        if (servers == null) {
            servers = new ArrayList<AgentManagerServer>();
            File file = new File(TWGEnvironment.getDataDirectory(), "agentmanagers.properties");
            if (file.exists()) {
                Properties properties = new Properties();
                try (InputStream in = new FileInputStream(file)) {
                    properties.load(in);
                } catch (IOException e) {
                    throw new IllegalStateException("Cannot read " + file, e);
                }
                for (String key : properties.stringPropertyNames()) {
                    int colon = key.lastIndexOf(':');
                    String server = key.substring(0, colon);
                    servers.add(new AgentManagerServer(server, Integer.parseInt(key.substring(colon + 1)),
                        properties.getProperty(key).trim(), Arrays.asList(server)));
                }
            }
        }
        return servers;
    }

    private static boolean sameHost(String one, String other) {
        try {
            return InetAddress.getByName(one).equals(InetAddress.getByName(other));
        } catch (UnknownHostException e) {
            return one.equalsIgnoreCase(other);
        }
    }

    public String getInstanceId() {
        return instanceId;
    }

    public List<String> getAddresses() {
        return addresses;
    }

    /** Keeps a resource manager's credentials under its id. */
    public synchronized void registerManager(String managerId, String user, String password) {
        managers.put(managerId, new String[] {user, password});
    }

    /** The user and password a resource manager registered with, null if it did not. */
    public synchronized String[] getManagerCredentials(String managerId) {
        return managers.get(managerId);
    }

    /** Takes a resource manager's registration off. */
    public synchronized void unregisterManager(String managerId) {
        managers.remove(managerId);
    }

    /** An agent registers now. */
    public synchronized void addAgent(Agent agent) {
        agent.setRegistrationDate(new Date());
        agents.add(agent);
    }

    public synchronized List<Agent> getAgents() {
        registerLocalAgent();
        return new ArrayList<Agent>(agents);
    }

    /** The common agent of this machine registers once its configuration names this agent manager. */
    private void registerLocalAgent() {
        String root = System.getProperty("agent.directory.root");
        File file = new File(root + "/runtime/agent/config/endpoint.properties");
        if (root == null || localAgentRegistered || !file.isFile()) {
            return;
        }
        Properties endpoint = new Properties();
        try (InputStream in = new FileInputStream(file)) {
            endpoint.load(in);
            if (String.valueOf(port).equals(endpoint.getProperty("ep.am.port", "").trim())
                && sameHost(host, endpoint.getProperty("ep.am.host", "").trim())) {
                String hostId = GUIDHelper.getHostId();
                Agent agent = new Agent(hostId, "127.0.0.1", Integer.parseInt(endpoint.getProperty("ep.port", "9510").trim()), hostId, root);
                new AgentFolderServices(new File("/"), false).offerTo(agent);
                agent.addService(ICoreAgent.class, new CoreAgent(agent));
                addAgent(agent);
                localAgentRegistered = true;
            }
        } catch (IOException e) {
            // not registered: a later call tries again
        }
    }

    /** The agent seen at the address and port, null if none. */
    public synchronized Agent findAgent(String address, int agentPort) {
        registerLocalAgent();
        for (Agent agent : agents) {
            if (agent.getPort() == agentPort && sameHost(agent.getAgentDescription().getObservedIPAddress(), address)) {
                return agent;
            }
        }
        return null;
    }
}
