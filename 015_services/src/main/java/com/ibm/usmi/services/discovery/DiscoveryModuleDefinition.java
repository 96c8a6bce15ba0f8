package com.ibm.usmi.services.discovery;

/**
 * Describes a discovery module: its id, protocols and the resource types it finds.
 */
public class DiscoveryModuleDefinition
{
}
