package com.ibm.usmi.services.manageableelement;

/**
 * Is told of changes to manageable elements.
 */
public interface IManageableElementListener
{
}
