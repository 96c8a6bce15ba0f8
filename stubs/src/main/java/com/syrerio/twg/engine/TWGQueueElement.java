/*
 * Stand-in for the engine's queue element: work that the engine's timer queue runs.
 */
package com.syrerio.twg.engine;

import com.syrerio.twg.libs.QueueElement;

public interface TWGQueueElement extends QueueElement {
}
