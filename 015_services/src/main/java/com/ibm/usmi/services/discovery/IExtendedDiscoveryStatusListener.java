package com.ibm.usmi.services.discovery;

/**
 * Is told how an extended discovery progresses.
 */
public interface IExtendedDiscoveryStatusListener
{
}
