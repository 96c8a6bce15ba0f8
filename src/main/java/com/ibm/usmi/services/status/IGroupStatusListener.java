package com.ibm.usmi.services.status;

/**
 * Is told of changes to the status of a group.
 */
public interface IGroupStatusListener
{
}
