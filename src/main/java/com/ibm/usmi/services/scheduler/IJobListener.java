package com.ibm.usmi.services.scheduler;

/**
 * Is told of the activations of scheduled jobs.
 */
public interface IJobListener
{
}
