/*
 * Stand-in for the engine's timer queue: one daemon thread (see QueueTimer) runs each element
 * after its delay, once or, if asked, again every delay. When the engine stops, what is queued is
 * dropped.
 */
package com.syrerio.twg.engine;

import com.syrerio.twg.libs.QueueTimer;

public class TWGQueueTimer {

    private static QueueTimer timer = new QueueTimer("TWGQueueTimer");

    public static synchronized void enqueue(TWGQueueElement element, long msDelay, boolean repeat) {
        timer.enqueue(element, (int) Math.min(msDelay, Integer.MAX_VALUE), repeat);
    }

    /** The engine stops: nothing queued runs, and a later start queues on a new timer. */
    public static synchronized void stop() {
        timer.stop();
        timer = new QueueTimer("TWGQueueTimer");
    }
}
