/*
 * Stand-in for the agent-manager client library's agent client: plain proxies and sockets of the
 * agent at an address and port as the agent manager stand-in holds it. A proxy hands each call to
 * the service object of that interface the agent offers (looked up at call time; none is an
 * error); a socket connects to the address the agent gave for the service.
 */
package com.ibm.tivoli.cas.client.agent;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Hashtable;

import com.ibm.tivoli.cas.client.CommunicationException;
import com.ibm.tivoli.cas.client.manager.AgentManagerServer;
import com.syrerio.agentmgr.resources.Agent;

public class AgentClient {

    private final AgentManagerServer server;
    private final String address;
    private final int port;

    AgentClient(AgentManagerServer server, String address, int port) {
        this.server = server;
        this.address = address;
        this.port = port;
    }

    private Agent agent() throws CommunicationException {
        Agent agent = server == null ? null : server.findAgent(address, port);
        if (agent == null) {
            throw new CommunicationException("No agent at " + address + ":" + port);
        }
        return agent;
    }

    public Object getProxy(final Class<?> type) {
        return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                return method.getName().equals("toString") ? "proxy of " + type.getName() + " at " + address + ":" + port
                    : method.getName().equals("hashCode") ? System.identityHashCode(proxy) : proxy == args[0];
            }
            Object service = agent().getService(type);
            if (service == null) {
                throw new CommunicationException("The agent at " + address + ":" + port + " has no " + type.getName());
            }
            try {
                return method.invoke(service, args);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
        });
    }

    public Object getProxy(Class<?> type, Hashtable<?, ?> properties) {
        return getProxy(type);
    }

    public Object getProxy(String wsdl, Class<?> type) {
        return getProxy(type);
    }

    public Object getProxy(String wsdl, Class<?> type, Hashtable<?, ?> properties) {
        return getProxy(type);
    }

    public DeployerClient getDeployerClient() {
        return new DeployerClient(address, port);
    }

    public Socket getSocket(String serviceName) throws CommunicationException, IOException {
        InetSocketAddress socket = agent().getSocket(serviceName);
        if (socket == null) {
            throw new CommunicationException("The agent at " + address + ":" + port + " has no socket for " + serviceName);
        }
        return new Socket(socket.getAddress(), socket.getPort());
    }
}
