package com.ibm.usmi.services.status;

/**
 * Is told of changes to the members of a status set.
 */
public interface IStatusMembershipListener
{
}
