package com.ibm.usmi.services.manageablecomponent;

/**
 * Creates manageable components of a type.
 */
public interface IManageableComponentFactory
{
}
