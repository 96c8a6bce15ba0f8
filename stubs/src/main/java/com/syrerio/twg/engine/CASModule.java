/*
 * Stand-in for the engine's common agent (CAS) protocol module: no common agent answers here, so
 * every system it checks is offline (3).
 */
package com.syrerio.twg.engine;

import java.net.InetSocketAddress;

public class CASModule extends ProtocolModule {

    public byte getProtocolType() {
        return 32;
    }

    public int getDefaultPort() {
        return 9510;
    }

    public int ping(InetSocketAddress address, AttributeHintList attributeHintList) {
        return 3;
    }

    public int ping(InetSocketAddress address, String username, char[] password, Object securityObject,
        AttributeHintList attributeHintList) {
        return 3;
    }
}
