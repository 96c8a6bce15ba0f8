package com.ibm.usmi.services.task;

/**
 * Is told how a task activation progresses.
 */
public interface ITaskActivationProgressListener
{
}
