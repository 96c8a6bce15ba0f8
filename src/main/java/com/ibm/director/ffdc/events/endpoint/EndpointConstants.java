/*
 * Shared keys for querying and reading managed resources: property IDs, relationship types and
 * resource type names that go into resource filters, plus the locale used when reading localized
 * properties such as Name.
 */
package com.ibm.director.ffdc.events.endpoint;

import java.util.Locale;

public class EndpointConstants {

    public static final String PROPID_NAME = "Name";

    /**
     * An OperatingSystem runsOn a ComputerSystem, so lookups put the OS on the source side and the
     * ComputerSystem on the target side.
     */
    public static final String RELATIONSHIP_TYPE_RUNS_ON = "runsOn";

    public static final String RELATIONSHIP_TYPE_HOSTS = "hosts";

    public static final String PROPID_IPV4ADDRESS = "IPv4Address";

    public static final String PROPID_IPV6ADDRESS = "IPv6Address";

    public static final String PROPID_HOSTNAME = "HostName";

    /**
     * Captured once when the class loads, so later Locale.setDefault calls do not change it.
     */
    public static final Locale DEFAULT_SERVER_LOCALE = Locale.getDefault();

    public static final String RESOURCE_TYPE_SYSTEM = "System";

    public static final String RESOURCE_TYPE_COMPUTER_SYSTEM = "ComputerSystem";

    public static final String RESOURCE_TYPE_SOFTWARE = "Software";

    public static final String RESOURCE_TYPE_SERVER = "Server";

    public static final String RESOURCE_TYPE_OPERATING_SYSTEM = "OperatingSystem";

    public static final String RESOURCE_TYPE_IP_PROTOCOL_ENDPOINT = "IPProtocolEndpoint";

    public static final String RESOURCE_TYPE_DNS_PROTOCOL_ENDPOINT = "DNSProtocolEndpoint";

    public static final String COPYRIGHT = "\n" + "\n" + "Licensed Materials - Property of ExampleCo\n" + "\n"
            + "(C) Copyright ExampleCo Corp. 2010 All Rights Reserved.\n" + "\n"
            + "US Government Users Restricted Rights - Use, duplication or\n"
            + "disclosure restricted by GSA ADP Schedule Contract with\n" + "ExampleCo Corp.\n" + "\n" + "\n";

}
