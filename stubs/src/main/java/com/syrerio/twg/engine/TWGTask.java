/*
 * Stand-in for the engine's task: a task made is known by its id.
 */
package com.syrerio.twg.engine;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class TWGTask {

    private static final Map<String, TWGTask> tasks = new ConcurrentHashMap<String, TWGTask>();

    public static boolean isTaskID(String id) {
        return tasks.containsKey(id);
    }

    /** Makes the task known by its id; false if a task has that id already. */
    boolean register(String id) {
        return tasks.putIfAbsent(id, this) == null;
    }
}
