/*
 * Stand-in for the power service's task: a power task id run on a managed object, and the result
 * its subsystem tells (0 for success), which a caller may wait for.
 */
package com.ibm.sysmgt.powermgt.powerinterface;

import com.syrerio.twg.engine.TWGManagedObject;

public class PowerTask {

    private final String taskID;
    private final TWGManagedObject mo;
    private Integer result;

    public PowerTask(String taskID, TWGManagedObject mo) {
        this.taskID = taskID;
        this.mo = mo;
    }

    public String getTaskID() {
        return taskID;
    }

    public TWGManagedObject getTWGManagedObject() {
        return mo;
    }

    public synchronized void notifyResults(int result) {
        this.result = result;
        notifyAll();
    }

    /** The result, waiting for it up to the time given; null if none came. */
    public synchronized Integer waitForResult(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (result == null && System.currentTimeMillis() < end) {
            wait(Math.max(1, end - System.currentTimeMillis()));
        }
        return result;
    }
}
