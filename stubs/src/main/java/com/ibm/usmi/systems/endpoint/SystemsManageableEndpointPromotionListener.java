/*
 * Stand-in for the server's listener that promotes endpoints when their jobs run; the scheduler
 * runs no jobs here, so it is only registered.
 */
package com.ibm.usmi.systems.endpoint;

import com.ibm.usmi.services.scheduler.IJobListener;

public class SystemsManageableEndpointPromotionListener implements IJobListener {

    private static final SystemsManageableEndpointPromotionListener INSTANCE = new SystemsManageableEndpointPromotionListener();

    public static SystemsManageableEndpointPromotionListener getInstance() {
        return INSTANCE;
    }
}
