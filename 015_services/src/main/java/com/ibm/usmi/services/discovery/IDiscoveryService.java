package com.ibm.usmi.services.discovery;

/**
 * Runs discovery modules over address ranges.
 */
public interface IDiscoveryService
{
}
