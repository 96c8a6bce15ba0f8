package com.ibm.usmi.services.localsystem;

/**
 * Reports the health of the management server.
 */
public interface ILocalHealthService
{
}
