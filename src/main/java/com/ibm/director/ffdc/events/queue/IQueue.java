/*
 * Bounded item store: add throws QueueFullException when no room remains, so producers may check
 * isFull first, and getNext hands out the next queued item.
 */
package com.ibm.director.ffdc.events.queue;

public interface IQueue {

    public static final String COPYRIGHT = "\n" + "\n" + "Licensed Materials - Property of ExampleCo\n" + "\n"
            + "(C) Copyright ExampleCo Corp. 2010 All Rights Reserved.\n" + "\n"
            + "US Government Users Restricted Rights - Use, duplication or\n"
            + "disclosure restricted by GSA ADP Schedule Contract with\n" + "ExampleCo Corp.\n" + "\n" + "\n";

    public abstract boolean isFull();

    public abstract int size();

    public abstract void add(Object item) throws QueueFullException;

    public abstract Object getNext();

}
