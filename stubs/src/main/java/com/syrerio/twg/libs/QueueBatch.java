/*
 * Stand-in for the server engine's batch queue: a daemon thread of its own runs the elements put
 * on it, one at a time, in the order they came.
 */
package com.syrerio.twg.libs;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;
import java.util.logging.Logger;

public class QueueBatch {

    private final ExecutorService worker;

    public QueueBatch(String name) {
        worker = Executors.newSingleThreadExecutor(task -> {
            Thread thread = new Thread(task, name);
            thread.setDaemon(true);
            return thread;
        });
    }

    public void enqueue(QueueElement element) {
        worker.execute(() -> {
            try {
                element.process(0);
            } catch (RuntimeException e) {
                Logger.getLogger("com.syrerio.twg.libs").log(Level.WARNING, "Queue element failed", e);
            }
        });
    }
}
