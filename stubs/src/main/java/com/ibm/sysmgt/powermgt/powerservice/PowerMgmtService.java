/*
 * Stand-in for the server's power management service: keeps the power subsystems that register
 * and the supported tasks set for each managed object and gives them back; checking a managed
 * object asks every subsystem, and running a task hands it to the subsystem set for that task if
 * the task is supported (otherwise the task fails with 5).
 */
package com.ibm.sysmgt.powermgt.powerservice;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import com.ibm.sysmgt.powermgt.powerinterface.PowerProviderAgent;
import com.ibm.sysmgt.powermgt.powerinterface.PowerSubSystem;
import com.ibm.sysmgt.powermgt.powerinterface.PowerTask;
import com.syrerio.twg.engine.TWGManagedObject;

public class PowerMgmtService {

    private static final PowerMgmtService INSTANCE = new PowerMgmtService();

    private final List<PowerSubSystem> subSystems = new CopyOnWriteArrayList<PowerSubSystem>();
    private final Map<Long, PowerProviderAgent> agents = new ConcurrentHashMap<Long, PowerProviderAgent>();

    public static PowerMgmtService getInstance() {
        return INSTANCE;
    }

    public void addSubSystem(PowerSubSystem subSystem) {
        subSystems.add(subSystem);
    }

    public void removeSubSystem(PowerSubSystem subSystem) {
        subSystems.remove(subSystem);
    }

    public void setSupportedTasks(TWGManagedObject mo, PowerProviderAgent agent) {
        agents.put(mo.getObjectID(), agent);
    }

    public PowerProviderAgent getSupportedTasks(TWGManagedObject mo) {
        return agents.get(mo.getObjectID());
    }

    public void checkPower(TWGManagedObject mo) {
        for (PowerSubSystem subSystem : subSystems) {
            subSystem.checkPower(mo);
        }
    }

    public PowerTask runTask(TWGManagedObject mo, String taskID) {
        PowerTask task = new PowerTask(taskID, mo);
        PowerProviderAgent agent = agents.get(mo.getObjectID());
        if (agent == null || !agent.isTaskSupported(taskID) || agent.getSubSystem(taskID) == null) {
            task.notifyResults(5);
        } else {
            agent.getSubSystem(taskID).runTask(task);
        }
        return task;
    }
}
