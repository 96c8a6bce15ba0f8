/*
 * Stand-in for the engine's task server: the code that serves a task; the engine activates it and
 * runs it on a thread of its own.
 */
package com.syrerio.twg.engine;

public interface TWGTaskServer extends Runnable {

    boolean serverActivate(TWGTask task);

    void serverDeactivate();

    int subtaskActivate(TWGTaskActivation activation);

    void subtaskDeactivate(TWGTaskActivation activation);
}
