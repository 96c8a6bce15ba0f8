/*
 * Stand-in for an agent known to an agent manager: its id, the address and port it was seen at
 * (its contact), the GUID of its operating system (its endpoint's id), its install folder, its
 * state, that it is not deleted, when it registered, and the services and sockets it offers (objects
 * and addresses on this machine that stand for the agent's own); all kept as given.
 */
package com.syrerio.agentmgr.resources;

import java.net.InetSocketAddress;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class Agent {

    private final String id;
    private final AgentDescription description;
    private final int port;
    private final String osGuid;
    private final String installDirectory;
    private final Map<Class<?>, Object> services = new HashMap<Class<?>, Object>();
    private final Map<String, InetSocketAddress> sockets = new HashMap<String, InetSocketAddress>();
    private String state = "RUNNING";

    public Agent(String id, String ipAddress, int port, String osGuid, String installDirectory) {
        this.id = id;
        this.description = new AgentDescription(ipAddress);
        this.port = port;
        this.osGuid = osGuid;
        this.installDirectory = installDirectory;
    }

    public AgentDescription getAgentDescription() {
        return description;
    }

    public int getPort() {
        return port;
    }

    public String getOsGuid() {
        return osGuid;
    }

    public String getInstallDirectory() {
        return installDirectory;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public boolean isDeleted() {
        return false;
    }

    public Date getRegistrationDate() {
        return description.getRegistrationTime();
    }

    public void setRegistrationDate(Date registrationDate) {
        description.setRegistrationTime(registrationDate);
    }

    public String getGuid() {
        return id;
    }

    public AgentContactInfo[] getAgentContactInfo() {
        return new AgentContactInfo[] {new AgentContactInfo(description.getObservedIPAddress(), port)};
    }

    public EndpointDescription getEndpointDescription() {
        return new EndpointDescription(osGuid);
    }

    public synchronized <S> void addService(Class<S> type, S service) {
        services.put(type, service);
    }

    public synchronized Object getService(Class<?> type) {
        return services.get(type);
    }

    public synchronized void addSocket(String serviceName, InetSocketAddress address) {
        sockets.put(serviceName, address);
    }

    public synchronized InetSocketAddress getSocket(String serviceName) {
        return sockets.get(serviceName);
    }

    @Override
    public String toString() {
        return id + " at " + description.getObservedIPAddress() + ":" + port + " (" + state
            + ", OS " + osGuid + ", registered " + getRegistrationDate() + ")";
    }
}
