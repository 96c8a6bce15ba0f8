/*
 * Stand-in for the engine's error when a task cannot be made.
 */
package com.syrerio.twg.engine;

public class TWGTaskCreationException extends Exception {

    private static final long serialVersionUID = 1L;

    public TWGTaskCreationException(String message) {
        super(message);
    }

    public TWGTaskCreationException(String message, Throwable cause) {
        super(message, cause);
    }
}
