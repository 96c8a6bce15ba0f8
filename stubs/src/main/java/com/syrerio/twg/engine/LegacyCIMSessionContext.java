/*
 * Stand-in for the engine's mark of a managed object that gives sessions of the old CIM client; the engine asks nothing of it here.
 */
package com.syrerio.twg.engine;

public interface LegacyCIMSessionContext {
}
