/*
 * Stand-in for the power service's provider agent: keeps, for each task id, the subsystem that
 * runs it and whether it is supported.
 */
package com.ibm.sysmgt.powermgt.powerinterface;

import java.util.LinkedHashMap;
import java.util.Map;

public class PowerProviderAgentImpl implements PowerProviderAgent {

    private final Map<String, PowerSubSystem> subSystems = new LinkedHashMap<String, PowerSubSystem>();
    private final Map<String, Boolean> supported = new LinkedHashMap<String, Boolean>();

    public synchronized void setSupportedTask(PowerSubSystem subSystem, String taskID, boolean isSupported) {
        subSystems.put(taskID, subSystem);
        supported.put(taskID, isSupported);
    }

    public synchronized boolean isTaskSupported(String taskID) {
        return Boolean.TRUE.equals(supported.get(taskID));
    }

    public synchronized PowerSubSystem getSubSystem(String taskID) {
        return subSystems.get(taskID);
    }

    @Override
    public synchronized String toString() {
        return "supported tasks " + supported;
    }
}
