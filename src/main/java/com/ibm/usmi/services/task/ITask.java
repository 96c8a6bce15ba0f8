package com.ibm.usmi.services.task;

/**
 * A task that the server can run on elements.
 */
public interface ITask
{
}
