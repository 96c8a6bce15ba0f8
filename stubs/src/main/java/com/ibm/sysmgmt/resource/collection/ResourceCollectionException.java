/*
 * Stand-in for the resource store's collection exception: a checked exception with a message and
 * an optional cause.
 */
package com.ibm.sysmgmt.resource.collection;

public class ResourceCollectionException extends Exception {

    private static final long serialVersionUID = 1L;

    public ResourceCollectionException(String message) {
        super(message);
    }

    public ResourceCollectionException(String message, Throwable cause) {
        super(message, cause);
    }
}
