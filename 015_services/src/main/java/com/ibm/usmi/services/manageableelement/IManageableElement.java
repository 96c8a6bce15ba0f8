package com.ibm.usmi.services.manageableelement;

/**
 * An element of the resource model that the server manages.
 */
public interface IManageableElement
{
}
