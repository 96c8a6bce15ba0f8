package com.ibm.usmi.services.discovery;

/**
 * Runs discovery modules over address ranges.
 */
public interface IDiscoveryService
{
    /**
     * The discovery protocols the service runs.
     */
    public DiscoveryProtocol[] getDiscoveryProtocols();

    /**
     * Starts discovery of the resource types over the address ranges with the protocols; the
     * listener, if any, is told how it goes.
     */
    public void discover(String[] ranges, String[] resourceTypes, DiscoveryProtocol[] protocols, IDiscoveryStatusListener listener);
}
