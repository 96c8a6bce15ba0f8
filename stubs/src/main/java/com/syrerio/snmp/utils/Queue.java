/*
 * Stand-in for the SNMP stack's blocking queue: first in, first out; null may be queued to wake a
 * waiting reader; dequeue waits for an element when the queue blocks, else returns null at once.
 */
package com.syrerio.snmp.utils;

import java.util.LinkedList;

public class Queue {

    private final LinkedList<Object> elements = new LinkedList<Object>();
    private final boolean blocking;

    public Queue(boolean blocking) {
        this.blocking = blocking;
    }

    public synchronized void enqueue(Object element) {
        elements.addLast(element);
        notifyAll();
    }

    public synchronized Object dequeue() {
        while (blocking && elements.isEmpty()) {
            try {
                wait();
            } catch (InterruptedException e) {
                return null;
            }
        }
        return elements.isEmpty() ? null : elements.removeFirst();
    }
}
