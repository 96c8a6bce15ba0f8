/*
 * Stand-in for the agent-manager client library's instance id: this server's id towards agent
 * managers, a random GUID made once a run.
 */
package com.ibm.tivoli.cas.utils;

import java.util.UUID;

public class GUIDHelper {

    private static final String INSTANCE_ID = UUID.randomUUID().toString().replace("-", "").toUpperCase();

    public static String getInstanceId() {
        return INSTANCE_ID;
    }
}
