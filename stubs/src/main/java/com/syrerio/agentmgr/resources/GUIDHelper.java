/*
 * Stand-in for the agent manager's instance id helper: the same id as the client library's.
 */
package com.syrerio.agentmgr.resources;

public class GUIDHelper {

    public static String getInstanceId() {
        return com.ibm.tivoli.cas.utils.GUIDHelper.getInstanceId();
    }
}
