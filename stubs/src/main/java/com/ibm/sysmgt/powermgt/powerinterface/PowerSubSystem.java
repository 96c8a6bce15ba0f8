/*
 * Stand-in for the power service's provider interface: a power subsystem runs the power tasks it
 * supports and checks which tasks a managed object supports.
 */
package com.ibm.sysmgt.powermgt.powerinterface;

import com.syrerio.twg.engine.TWGManagedObject;

public interface PowerSubSystem {

    void runTask(PowerTask task);

    void checkPower(TWGManagedObject mo);
}
