/*
 * Stand-in for the agent-manager client library's credential repository that a caller supplies:
 * its instance id and the record of the registration with an agent manager (none until one is
 * made), which is what the client's trust store stands for here.
 */
package com.ibm.tivoli.cas.client;

import java.util.Properties;

public interface Repository {

    String getInstanceID();

    Properties getRegistration();

    void setRegistration(Properties registration);
}
