package com.ibm.usmi.services.discovery;

/**
 * Is told how a discovery progresses.
 */
public interface IDiscoveryStatusListener
{
}
