package com.ibm.sysmgt.powermgt.powermodule.platformmodule;

import com.ibm.sysmgt.powermgt.powerinterface.PowerSubSystem;
import com.ibm.sysmgt.powermgt.powerinterface.PowerTask;
import com.syrerio.twg.engine.TWGManagedObject;

/**
 * The power subsystem of platforms and partitions: queues power tasks and power checks for
 * CIMProvider to run.
 */
public class PlatformPowerSubSystem implements PowerSubSystem {

    /** The subsystems that run the power on, power down and restart tasks. */
    public static final PlatformPowerSubSystem powerOn = new PlatformPowerSubSystem();
    public static final PlatformPowerSubSystem powerDown = new PlatformPowerSubSystem();
    public static final PlatformPowerSubSystem restart = new PlatformPowerSubSystem();

    /**
     * Only queues the task on CIMProvider.queue and returns; the power operation runs later, so it
     * may not have finished when this returns.
     */
    public void runTask(PowerTask task) {
        CIMProvider.queue.enqueue(new CIMProvider.RunPowerOp(task));
    }

    /**
     * Queued the same way as runTask, not checked here.
     */
    public void checkPower(TWGManagedObject mo) {
        CIMProvider.queue.enqueue(new CIMProvider.RunPowerChk(mo));
    }
}
