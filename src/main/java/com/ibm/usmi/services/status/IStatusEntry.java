package com.ibm.usmi.services.status;

/**
 * One entry of an element's status.
 */
public interface IStatusEntry
{
}
