/*
 * Stand-in for the engine's protocol module: a way to reach systems (its type bit and default
 * port). A check runs the module's ping on a thread of its own and tells the listener the state
 * found (5 online, 4 online but refused, 3 offline); the engine's OS type names by number; SLP
 * discovery asks the SLP user agent for the services of a type and reads their attributes.
 */
package com.syrerio.twg.engine;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import com.syrerio.twg.engine.slp.Attribute;
import com.syrerio.twg.engine.slp.ServiceLocation;
import com.syrerio.twg.engine.slp.ServiceLocationException;
import com.syrerio.twg.engine.slp.UserAgent;
import com.syrerio.twg.libs.DataValue;
import com.syrerio.twg.libs.TWGInteger;
import com.syrerio.twg.libs.TWGLong;
import com.syrerio.twg.libs.TWGString;
import com.syrerio.twg.libs.TWGStringArray;
import com.syrerio.twg.log.TWGRas;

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

    /**
     * The systems SLP finds offering the service type that the list's slp-service-type hint names:
     * for each service the SLP user agent knows, a list asking for the same attributes that holds
     * the service's SLP attributes the hints "slp:<tag>" name (as the attribute's data type asks)
     * and its URL as slp-url; null if SLP cannot be asked.
     */
    public static AttributeHintList[] slpDiscovery(AttributeHintList attributeHintList) {
        String serviceType = attributeHintList.hints.get("slp-service-type");
        try {
            ServiceLocation.initialize();
            UserAgent agent = ServiceLocation.getUserAgent();
            List<AttributeHintList> systems = new ArrayList<AttributeHintList>();
            for (String url : serviceType == null ? new ArrayList<String>() : agent.findServices(serviceType)) {
                List<?> attributes = agent.findAttributes(url);
                AttributeHintList system = new AttributeHintList(attributeHintList);
                for (String id : attributeHintList.hints.keySet()) {
                    String hint = attributeHintList.hints.get(id);
                    Attribute attribute = hint.startsWith("slp:") ? Attribute.find(hint.substring(4), attributes) : null;
                    if (id.equals("slp-url")) {
                        system.setAttributeValue(id, new TWGString(url));
                    } else if (attribute != null && attribute.getValue() != null) {
                        system.setAttributeValue(id, dataValue(attribute.getValue(), attributeHintList.types.get(id)));
                    }
                }
                systems.add(system);
            }
            return systems.toArray(new AttributeHintList[0]);
        } catch (ServiceLocationException e) {
            TWGRas.error(4L, "SLP discovery of " + serviceType + " failed", e);
            return null;
        }
    }

    /** An SLP attribute's value (one, or several in an array) as the data type asks; null for other types. */
    private static DataValue dataValue(Object value, int type) {
        Object[] values = value instanceof Object[] ? (Object[]) value : new Object[] {value};
        switch (type) {
            case 0:
                return new TWGString(String.valueOf(values[0]));
            case 1:
                String[] texts = new String[values.length];
                for (int i = 0; i < values.length; i++) {
                    texts[i] = String.valueOf(values[i]);
                }
                return new TWGStringArray(texts);
            case 2:
                return values[0] instanceof Number ? new TWGLong(((Number) values[0]).longValue()) : null;
            case 4:
                return values[0] instanceof Number ? new TWGInteger(((Number) values[0]).intValue()) : null;
            default:
                return null;
        }
    }
}
