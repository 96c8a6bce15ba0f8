/*
 * Bounded queue backed by a LinkedList: add appends at the tail and getNext removes from the head,
 * so items come out in insertion order. No method is synchronized, so sharing one queue across
 * threads needs outside locking.
 */
package com.ibm.director.ffdc.events.queue;

import java.util.LinkedList;

/**
 * Simple size-limited queue.
 */
public class SimpleQueue implements IQueue {

	public static final int DEFAULT_MAX_SIZE = 100;
	
	public static final String COPYRIGHT = "\n" + 
	"\n" + 
	"Licensed Materials - Property of ExampleCo\n" + 
	"\n" + 
	"(C) Copyright ExampleCo Corp. 2010 All Rights Reserved.\n" + 
	"\n" + 
	"US Government Users Restricted Rights - Use, duplication or\n" + 
	"disclosure restricted by GSA ADP Schedule Contract with\n" + 
	"ExampleCo Corp.\n" + 
	"\n" + 
	"\n";
    
    private LinkedList<Object> queue;
    
    private int maxSize;
    
    /**
     * Simple, default priority, size-limited (100 items) queue.
     */
    public SimpleQueue() {
    	this(DEFAULT_MAX_SIZE);
    }
    
    /**
     * Simple, default priority, size-limited queue.
     */
    public SimpleQueue(int maxSize) {
    	// There is no range check, so a maxSize of zero or less makes isFull true at once and
    	// every add throws.
    	this.maxSize = maxSize;
    	queue = new LinkedList<Object>();
    }

	/* (non-Javadoc)
	 * @see com.ibm.director.ffdc.events.queue.IQueue#add(java.lang.Object)
	 */
	public void add(Object item) throws QueueFullException {		
		if (isFull()) {
			// With the default cap the message reads
			// com.ibm.director.ffdc.events.queue.SimpleQueue>>Current size=100/100.
			throw new QueueFullException(SimpleQueue.class.getName(), "Current size=" + queue.size() + "/" + maxSize);
		}
		queue.add(item);
	}

	/* (non-Javadoc)
	 * @see com.ibm.director.ffdc.events.queue.IQueue#getNext()
	 */
	public Object getNext() {
		Object next = null;
		
		// An empty queue returns null instead of letting removeFirst throw NoSuchElementException.
		if (queue != null && queue.size() > 0) {
			next = queue.removeFirst();
		}
		
		return next;
	}

	/* (non-Javadoc)
	 * @see com.ibm.director.ffdc.events.queue.IQueue#isFull()
	 */
	public boolean isFull() {
		return queue.size() >= maxSize;
	}

	/* (non-Javadoc)
	 * @see com.ibm.director.ffdc.events.queue.IQueue#size()
	 */
	public int size() {
		return queue.size();
	}
}
