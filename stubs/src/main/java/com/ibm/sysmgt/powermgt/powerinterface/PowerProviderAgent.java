/*
 * Stand-in for the power service's provider agent: which power tasks (by task id) a managed object
 * supports and which subsystem runs each.
 */
package com.ibm.sysmgt.powermgt.powerinterface;

public interface PowerProviderAgent {

    void setSupportedTask(PowerSubSystem subSystem, String taskID, boolean supported);

    boolean isTaskSupported(String taskID);

    PowerSubSystem getSubSystem(String taskID);
}
