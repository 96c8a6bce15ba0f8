/*
 * Stand-in for the engine's common agent (CAS) protocol module: a system answers (5, online) when
 * an agent-manager stand-in holds a common agent at its address and port, else it is offline (3).
 */
package com.syrerio.twg.engine;

import java.net.InetSocketAddress;

import com.ibm.tivoli.cas.client.manager.AgentManagerServer;

public class CASModule extends ProtocolModule {

    public byte getProtocolType() {
        return 32;
    }

    public int getDefaultPort() {
        return 9510;
    }

    public int ping(InetSocketAddress address, AttributeHintList attributeHintList) {
        return AgentManagerServer.findAnyAgent(address.getAddress().getHostAddress(), address.getPort()) != null ? 5 : 3;
    }

    public int ping(InetSocketAddress address, String username, char[] password, Object securityObject,
        AttributeHintList attributeHintList) {
        return ping(address, attributeHintList);
    }
}
