package com.ibm.director.ffdc.events.queue;

/**
 * Signals that an add failed because the queue is full.
 */
public class QueueFullException extends Exception {

    private static final long serialVersionUID = 1L;

    public static final String COPYRIGHT = "\n" + "\n" + "Licensed Materials - Property of ExampleCo\n" + "\n"
            + "(C) Copyright ExampleCo Corp. 2010 All Rights Reserved.\n" + "\n"
            + "US Government Users Restricted Rights - Use, duplication or\n"
            + "disclosure restricted by GSA ADP Schedule Contract with\n" + "ExampleCo Corp.\n" + "\n" + "\n";

    /**
     * Constructor
     * 
     * @param s
     *            message
     */
    public QueueFullException(String s) {
        // The message is used as given, with no class prefix.
        super(s);
    }

    /**
     * Constructor. The message is built by concatenating the className and msg
     * separated by ">>".
     * 
     * @param className
     *            class name to pass in the exception message
     * @param msg
     *            exception message
     */
    public QueueFullException(String className, String msg) {
        // For example ("a.B", "Current size=100/100") gives "a.B>>Current size=100/100".
        super(className + ">>" + msg);
    }
}
