package com.ibm.usmi.services.discovery;

/**
 * Describes a discovery module: its id, protocols and the resource types it finds.
 */
public class DiscoveryModuleDefinition
{
    private final String moduleIdentifier;
    private final DiscoveryProtocol[] protocols;
    private final String[] resourceTypes;
    private final String[] componentTypes;

    /**
     * All four arguments are stored by reference without null checks, so later changes the caller
     * makes to the arrays show through.
     */
    public DiscoveryModuleDefinition(String moduleIdentifier, DiscoveryProtocol[] protocols, String[] resourceTypes,
        String[] componentTypes)
    {
        this.moduleIdentifier = moduleIdentifier;
        this.protocols = protocols;
        this.resourceTypes = resourceTypes;
        this.componentTypes = componentTypes;
    }
}
