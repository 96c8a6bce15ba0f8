/*
 * Stand-in for the resource store's caching exception: a checked exception with a message.
 */
package com.ibm.sysmgmt.resource.caching;

public class ResourceCachingException extends Exception {

    private static final long serialVersionUID = 1L;

    public ResourceCachingException(String message) {
        super(message);
    }
}
