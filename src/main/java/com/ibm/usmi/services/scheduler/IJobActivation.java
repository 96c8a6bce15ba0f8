package com.ibm.usmi.services.scheduler;

/**
 * One activation of a scheduled job.
 */
public interface IJobActivation
{
}
