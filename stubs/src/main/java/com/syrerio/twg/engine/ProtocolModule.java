/*
 * Stand-in for the engine's protocol module: a way to reach systems (its type bit and default
 * port). A check runs the module's ping on a thread of its own and tells the listener the state
 * found (5 online, 4 online but refused, 3 offline); the engine's OS type names by number; SLP
 * discovery, which the engine's absent SLP agent would do, finds nothing here.
 */
package com.syrerio.twg.engine;

import java.net.InetSocketAddress;

public abstract class ProtocolModule {

    /** The engine's OS type names, by the numbers the protocol modules use (null for the others). */
    public static final String[] osTypeCodes = {
        "UNKNOWN", null, null, null, "WINDOWS_NT", "AIX", null, null, null, null, null, null, "OS400", "LINUX", "HPUX",
        "SOLARIS", null, null, "OS390", "IVM", "WINDOWS_XP64"
    };

    private static final int DEFAULT_TIMEOUT = 5000;

    public abstract byte getProtocolType();

    public abstract int getDefaultPort();

    /** The state of the system at the address; the attributes found go into the list. */
    public abstract int ping(InetSocketAddress address, AttributeHintList attributeHintList);

    /** The state of the system at the address, signed in with the credentials. */
    public abstract int ping(InetSocketAddress address, String username, char[] password, Object securityObject,
        AttributeHintList attributeHintList);

    /** Pings on a thread of its own and tells the listener the state found. */
    public void ping(InetSocketAddress address, AttributeHintList attributeHintList, ConnectionListener listener) {
        Thread check = new Thread(() -> listener.connectionEvent(getProtocolType(), ping(address, attributeHintList),
            attributeHintList), getClass().getSimpleName() + " " + address);
        check.setDaemon(true);
        check.start();
    }

    /** Checks whether a system that is to be added answers this protocol. */
    public void manualCreateCheck(InetSocketAddress address, AttributeHintList attributeHintList, ConnectionListener listener) {
        ping(address, attributeHintList, listener);
    }

    /** Milliseconds a module waits for a system. */
    public static int getDefaultTimeout() {
        return DEFAULT_TIMEOUT;
    }

    /** The engine's OS type name of a CIM OSType number (DMTF CIM_OperatingSystem). */
    public static String mapTWGOSTypeToMEP(Integer osType) {
        int type = osType == null ? 0 : osType;
        switch (type) {
            case 8: return osTypeCodes[14];
            case 9: return osTypeCodes[5];
            case 11: return osTypeCodes[12];
            case 18: return osTypeCodes[4];
            case 29: return osTypeCodes[15];
            case 36: return osTypeCodes[13];
            default: return osTypeCodes[0];
        }
    }

    /** The engine's architecture code; the engine's codes are not known here, so every one is 0, unknown. */
    public static byte mapTWGArchTypeToMEP(String architecture) {
        return 0;
    }

    /** The systems SLP finds offering the service of the list; the engine's SLP agent is absent: none. */
    public static AttributeHintList[] slpDiscovery(AttributeHintList attributeHintList) {
        return null;
    }
}
