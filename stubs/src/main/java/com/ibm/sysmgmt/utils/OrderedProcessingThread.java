/*
 * Stand-in for the server's ordered processing: each named queue has a daemon thread of its own
 * that runs the elements submitted to it one at a time, in the order they came.
 */
package com.ibm.sysmgmt.utils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;
import java.util.logging.Logger;

public class OrderedProcessingThread {

    private static final Map<String, ExecutorService> queues = new ConcurrentHashMap<String, ExecutorService>();

    public static void submitElement(String queue, IOrderedProcessingElement element) {
        queues.computeIfAbsent(queue, name -> Executors.newSingleThreadExecutor(task -> {
            Thread thread = new Thread(task, name);
            thread.setDaemon(true);
            return thread;
        })).execute(() -> {
            try {
                element.processElement();
            } catch (RuntimeException e) {
                Logger.getLogger("com.ibm.sysmgmt.utils").log(Level.WARNING, "Element of " + queue + " failed", e);
            }
        });
    }
}
