/*
 * Stand-in for the server kernel's job scheduler: it keeps the job listeners registered with it
 * and gives them back; it runs no jobs.
 */
package com.ibm.usmi.kernel.scheduler;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.ibm.usmi.services.scheduler.IJobListener;

public class USMSSchedulerService {

    private static final USMSSchedulerService INSTANCE = new USMSSchedulerService();

    private final List<IJobListener> jobListeners = new CopyOnWriteArrayList<IJobListener>();

    public static USMSSchedulerService getInstance() {
        return INSTANCE;
    }

    public void registerJobListener(IJobListener listener) {
        if (!jobListeners.contains(listener)) {
            jobListeners.add(listener);
        }
    }

    public List<IJobListener> getJobListeners() {
        return List.copyOf(jobListeners);
    }
}
