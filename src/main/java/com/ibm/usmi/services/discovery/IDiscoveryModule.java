package com.ibm.usmi.services.discovery;

/**
 * A module that discovers resources for its protocols.
 */
public interface IDiscoveryModule
{
}
