/*
 * Stand-in for the engine's mark of a managed object that gives SSH sessions; the engine asks nothing of it here.
 */
package com.syrerio.twg.engine;

public interface SSHSessionContext {
}
