/*
 * Stand-in for the server engine's batch queue: daemon threads of its own (one unless more are
 * asked for) run the elements put on it in the order they came; an element not yet begun can be
 * taken off, and one can wait until the queue is idle.
 */
package com.syrerio.twg.libs;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

public class QueueBatch {

    private final ThreadPoolExecutor workers;
    private final Map<QueueElement, Future<?>> waiting = new ConcurrentHashMap<QueueElement, Future<?>>();
    private int pending;

    public QueueBatch(String name) {
        this(name, 1, true);
    }

    /** A queue of this many threads; the engine's flags are not used here. */
    public QueueBatch(String name, int threads, boolean flag) {
        this(name, threads, flag, 0);
    }

    public QueueBatch(String name, int threads, boolean flag, int priority) {
        workers = new ThreadPoolExecutor(threads, threads, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(), task -> {
            Thread thread = new Thread(task, name);
            thread.setDaemon(true);
            return thread;
        });
    }

    public void enqueue(QueueElement element) {
        synchronized (this) {
            pending++;
        }
        waiting.put(element, workers.submit(() -> {
            try {
                element.process(0);
            } catch (RuntimeException e) {
                Logger.getLogger("com.syrerio.twg.libs").log(Level.WARNING, "Queue element failed", e);
            } finally {
                waiting.remove(element);
                done();
            }
        }));
    }

    /** Takes the element off the queue if it has not begun. */
    public void remove(QueueElement element) {
        Future<?> work = waiting.remove(element);
        if (work != null && work.cancel(false)) {
            done();
        }
    }

    private synchronized void done() {
        pending--;
        notifyAll();
    }

    /** Waits until every element put on the queue has been run or taken off (or the thread is interrupted). */
    public synchronized void waitForIdle() {
        try {
            while (pending > 0) {
                wait();
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
