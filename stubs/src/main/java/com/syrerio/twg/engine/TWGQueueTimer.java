/*
 * Stand-in for the engine's timer queue: one daemon thread (see QueueTimer) runs each element
 * after its delay, once or, if asked, again every delay.
 */
package com.syrerio.twg.engine;

import com.syrerio.twg.libs.QueueTimer;

public class TWGQueueTimer {

    private static final QueueTimer timer = new QueueTimer("TWGQueueTimer");

    public static void enqueue(TWGQueueElement element, long msDelay, boolean repeat) {
        timer.enqueue(element, (int) Math.min(msDelay, Integer.MAX_VALUE), repeat);
    }
}
