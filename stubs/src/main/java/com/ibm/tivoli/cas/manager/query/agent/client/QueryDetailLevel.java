/*
 * Stand-in for the agent manager's query detail levels; the stand-in answers every level with the
 * whole agent record.
 */
package com.ibm.tivoli.cas.manager.query.agent.client;

public class QueryDetailLevel {

    public static final QueryDetailLevel AGENT = new QueryDetailLevel();
    public static final QueryDetailLevel ENDPOINT = new QueryDetailLevel();
    public static final QueryDetailLevel STATUS = new QueryDetailLevel();
    public static final QueryDetailLevel CONTACT = new QueryDetailLevel();
}
