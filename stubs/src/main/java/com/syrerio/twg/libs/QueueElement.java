/*
 * Stand-in for the engine's queue element: work that a queue (see QueueTimer) processes.
 */
package com.syrerio.twg.libs;

public interface QueueElement {

    void process(int qtype);
}
