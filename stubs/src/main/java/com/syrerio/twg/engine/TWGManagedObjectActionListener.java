/*
 * Stand-in for the engine's listener of the result of an action on a managed object.
 */
package com.syrerio.twg.engine;

public interface TWGManagedObjectActionListener {

    void actionResultNofication(TWGManagedObject managedObject, Object requestId, int result);
}
