/*
 * Stand-in for the engine's extension: a component the engine loads and runs through its
 * lifecycle (made, InitClassRegistration, InitClassInstances, InitCompletion; at the end TermBegin
 * and TermComplete). Registering a class makes the engine know it; a managed object factory class
 * gets an instance of its own.
 */
package com.syrerio.twg.engine;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public abstract class TWGExtension {

    private static final Set<String> registered = new CopyOnWriteArraySet<String>();

    public abstract void InitClassRegistration() throws TWGExtensionInitException;

    public abstract void InitClassInstances() throws TWGExtensionInitException;

    public abstract void InitCompletion() throws TWGExtensionInitException;

    public abstract void TermBegin() throws TWGExtensionTermException;

    public abstract void TermComplete() throws TWGExtensionTermException;

    /** Whether an extension registered the class. */
    public static boolean isRegistered(String className) {
        return registered.contains(className);
    }

    public void RegisterClass(String className) throws ClassNotFoundException {
        Class<?> type = Class.forName(className);
        if (TWGManagedObjectFactory.class.isAssignableFrom(type)) {
            try {
                type.getConstructor().newInstance();
            } catch (NoSuchMethodException e) {
                // a factory the engine cannot make by itself is made by its own code
            } catch (ReflectiveOperationException e) {
                throw new ClassNotFoundException("The factory " + className + " cannot be made", e);
            }
        }
        registered.add(className);
    }
}
