/*
 * Stand-in for the engine's CIM protocol module: a system answers CIM when the CIM client factory
 * knows a CIM server at https://<address>:<port> (the in-memory CIM servers that callers make
 * known); the legacy CIM client it makes keeps what it is given.
 */
package com.syrerio.twg.engine;

import java.net.InetAddress;
import java.net.InetSocketAddress;

import com.ibm.sysmgt.cim.client.CIMClient;
import com.ibm.usmi.client.cim.UsmiCimClientFactory;
import com.sun.wbem.cim.CIMException;
import com.sun.wbem.security.KeystoreCredential;

public class CIMModule extends ProtocolModule {

    public byte getProtocolType() {
        return 4;
    }

    public int getDefaultPort() {
        return 5989;
    }

    public int ping(InetSocketAddress address, AttributeHintList attributeHintList) {
        String url = "https://" + address.getAddress().getHostAddress() + ":" + address.getPort();
        return UsmiCimClientFactory.getInstance().getServer(url) != null ? 5 : 3;
    }

    public int ping(InetSocketAddress address, String username, char[] password, Object securityObject,
        AttributeHintList attributeHintList) {
        return ping(address, attributeHintList);
    }

    public static CIMClient newLegacyCIMClient(String namespace, InetAddress address, int port, String username,
        char[] password, KeystoreCredential credential) throws CIMException {
        return new CIMClient(namespace, address, port, username, password, credential);
    }
}
