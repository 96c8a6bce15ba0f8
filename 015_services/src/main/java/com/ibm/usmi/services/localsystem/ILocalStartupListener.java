package com.ibm.usmi.services.localsystem;

/**
 * Is told when the management server changes its start-up state.
 */
public interface ILocalStartupListener
{
}
