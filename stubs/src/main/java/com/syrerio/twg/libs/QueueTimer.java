/*
 * Stand-in for the engine's timed queue: one daemon thread, named after the queue, processes each
 * element once its delay has passed, in the order they fall due.
 */
package com.syrerio.twg.libs;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class QueueTimer {

    /** The queue type handed to the elements this queue processes. */
    public static final int TIMER_QUEUE = 0;

    private final ScheduledExecutorService executor;

    public QueueTimer(String name) {
        executor = Executors.newSingleThreadScheduledExecutor(work -> {
            Thread thread = new Thread(work, name);
            thread.setDaemon(true);
            return thread;
        });
    }

    /** Processes the element after the delay in milliseconds; the last argument is not used. */
    public void enqueue(QueueElement element, int delay, boolean unused) {
        executor.schedule(() -> element.process(TIMER_QUEUE), delay, TimeUnit.MILLISECONDS);
    }
}
