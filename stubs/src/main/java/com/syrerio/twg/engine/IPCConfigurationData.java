/*
 * Stand-in for the engine's IPC discovery settings of a discovery profile: broadcast, multicast,
 * unicast and relay addresses, the multicast TTL and whether to broadcast in general. A profile
 * holds them as an XML document, an element each (the addresses may repeat):
 * <IPCConfiguration><UseBroadcast>true</UseBroadcast><MulticastTTL>32</MulticastTTL>
 * <BroadcastAddress>..</BroadcastAddress><MulticastAddress>..</MulticastAddress>
 * <UnicastAddress>..</UnicastAddress><RelayAddress>..</RelayAddress></IPCConfiguration>
 */
package com.syrerio.twg.engine;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class IPCConfigurationData {

    private final List<String> broadcastAddresses = new ArrayList<String>();
    private final List<String> multicastAddresses = new ArrayList<String>();
    private final List<String> unicastAddresses = new ArrayList<String>();
    private final List<String> relayAddresses = new ArrayList<String>();
    private int multicastTTL;
    private boolean useBroadcast;

    /** The settings the document holds; null if it is no such document. */
    public static IPCConfigurationData parseProfileData(String profile) {
        IPCConfigurationData data = new IPCConfigurationData();
        try {
            Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new InputSource(new StringReader(profile))).getDocumentElement();
            if (!"IPCConfiguration".equals(root.getTagName())) {
                return null;
            }
            Map<String, List<String>> lists = Map.of("BroadcastAddress", data.broadcastAddresses, "MulticastAddress",
                data.multicastAddresses, "UnicastAddress", data.unicastAddresses, "RelayAddress", data.relayAddresses);
            for (Node node = root.getFirstChild(); node != null; node = node.getNextSibling()) {
                String value = node.getTextContent().trim();
                if ("UseBroadcast".equals(node.getNodeName())) {
                    data.useBroadcast = Boolean.parseBoolean(value);
                } else if ("MulticastTTL".equals(node.getNodeName())) {
                    data.multicastTTL = Integer.parseInt(value);
                } else if (lists.containsKey(node.getNodeName())) {
                    lists.get(node.getNodeName()).add(value);
                }
            }
            return data;
        } catch (ParserConfigurationException | SAXException | IOException | NumberFormatException e) {
            return null;
        }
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
