package com.ibm.usmi.services.discovery;

/**
 * Describes a extended discovery module: its id, protocols and the resource types it finds.
 */
public class ExtendedDiscoveryModuleDefinition
{
}
