/*
 * Stand-in for the engine's IPC discovery settings of a discovery profile: broadcast, multicast,
 * unicast and relay addresses, the multicast TTL and whether to broadcast in general. The engine's
 * profile format is not known here, so a profile parses to none (null).
 */
package com.syrerio.twg.engine;

import java.util.ArrayList;
import java.util.List;

public class IPCConfigurationData {

    private final List<String> broadcastAddresses = new ArrayList<String>();
    private final List<String> multicastAddresses = new ArrayList<String>();
    private final List<String> unicastAddresses = new ArrayList<String>();
    private final List<String> relayAddresses = new ArrayList<String>();
    private int multicastTTL;
    private boolean useBroadcast;

    public static IPCConfigurationData parseProfileData(String profile) {
        return null;
    }

    public List<String> getBroadcastAddresses() {
        return broadcastAddresses;
    }

    public List<String> getMulticastAddresses() {
        return multicastAddresses;
    }

    public List<String> getUnicastAddresses() {
        return unicastAddresses;
    }

    public List<String> getRelayAddresses() {
        return relayAddresses;
    }

    public int getMulticast_TTL() {
        return multicastTTL;
    }

    public boolean isUseBroadcast() {
        return useBroadcast;
    }
}
