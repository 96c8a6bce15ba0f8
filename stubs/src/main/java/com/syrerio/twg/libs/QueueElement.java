/*
 * Stand-in for the server engine's queue element: work that a queue runs.
 */
package com.syrerio.twg.libs;

public interface QueueElement {

    void process(int qType);
}
