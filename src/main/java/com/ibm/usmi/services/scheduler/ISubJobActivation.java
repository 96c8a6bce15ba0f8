package com.ibm.usmi.services.scheduler;

/**
 * One activation of a job that runs under another.
 */
public interface ISubJobActivation
{
}
