/*
 * Stand-in for the engine's activation of a subtask; it carries nothing here.
 */
package com.syrerio.twg.engine;

public class TWGTaskActivation {
}
