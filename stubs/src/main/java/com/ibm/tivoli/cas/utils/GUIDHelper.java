/*
 * Stand-in for the agent-manager client library's GUIDs: this server's id towards agent managers,
 * a random GUID made once a run; a repository's instance id in that form; this machine's GUID,
 * made from its host name.
 */
package com.ibm.tivoli.cas.utils;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class GUIDHelper {

    private static final String INSTANCE_ID = UUID.randomUUID().toString().replace("-", "").toUpperCase();

    public static String getInstanceId() {
        return INSTANCE_ID;
    }

    public static String getInstanceId(String repositoryInstanceId) {
        return repositoryInstanceId.replace("-", "").toUpperCase();
    }

    public static String getHostId() {
        String host;
        try {
            host = InetAddress.getLocalHost().getHostName();
        } catch (UnknownHostException e) {
            host = "localhost";
        }
        return UUID.nameUUIDFromBytes(host.getBytes(StandardCharsets.UTF_8)).toString().replace("-", "").toUpperCase();
    }
}
