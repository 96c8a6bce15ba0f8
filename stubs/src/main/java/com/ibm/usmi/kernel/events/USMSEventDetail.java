/*
 * Stand-in for the management server's typed event detail: a named value, its data type told from
 * the value as the plain detail does.
 */
package com.ibm.usmi.kernel.events;

import java.util.Date;

public class USMSEventDetail extends DefaultEventDetail {

    public USMSEventDetail(String id, boolean value) { super(id, value); }
    public USMSEventDetail(String id, byte value) { super(id, value); }
    public USMSEventDetail(String id, byte[] value) { super(id, value); }
    public USMSEventDetail(String id, char value) { super(id, value); }
    public USMSEventDetail(String id, Date value) { super(id, value); }
    public USMSEventDetail(String id, double value) { super(id, value); }
    public USMSEventDetail(String id, float value) { super(id, value); }
    public USMSEventDetail(String id, int value) { super(id, value); }
    public USMSEventDetail(String id, long value) { super(id, value); }
    public USMSEventDetail(String id, short value) { super(id, value); }
    public USMSEventDetail(String id, String value) { super(id, value); }
}
