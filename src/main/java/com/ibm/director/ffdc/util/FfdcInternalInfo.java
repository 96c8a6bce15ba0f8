package com.ibm.director.ffdc.util;

/**
 * An incident that the incident handling raises about itself; it is not sent on as an event.
 */
public class FfdcInternalInfo extends Exception {

    /**
     * The serialized form is tied to this fixed version number rather than to one computed from
     * the class.
     */
    private static final long serialVersionUID = 1L;

    public FfdcInternalInfo(String message) {
        super(message);
    }
}
