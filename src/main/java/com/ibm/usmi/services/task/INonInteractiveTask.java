package com.ibm.usmi.services.task;

/**
 * A task that runs without user interaction.
 */
public interface INonInteractiveTask
{
}
