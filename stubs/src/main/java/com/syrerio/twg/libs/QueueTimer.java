/*
 * Stand-in for the server engine's timer queue: a daemon thread of its own runs each element
 * after its delay, once or, if asked, again every delay.
 */
package com.syrerio.twg.libs;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class QueueTimer {

    private final ScheduledExecutorService timer;

    public QueueTimer(String name) {
        timer = Executors.newSingleThreadScheduledExecutor(task -> {
            Thread thread = new Thread(task, name);
            thread.setDaemon(true);
            return thread;
        });
    }

    public void enqueue(QueueElement element, int msDelay, boolean repeat) {
        if (repeat) {
            timer.scheduleAtFixedRate(() -> element.process(0), msDelay, msDelay, TimeUnit.MILLISECONDS);
        } else {
            timer.schedule(() -> element.process(0), msDelay, TimeUnit.MILLISECONDS);
        }
    }

    /** Drops what is queued and ends the thread. */
    public void stop() {
        timer.shutdownNow();
    }
}
