/*
 * Stand-in for the management server's plain event detail: it keeps the name and value it is
 * given.
 */
package com.ibm.usmi.kernel.events;

import com.ibm.usmi.services.events.IEventDetail;

public class DefaultEventDetail implements IEventDetail {

    private final String id;
    private final Object data;

    public DefaultEventDetail(String id, Object data) {
        this.id = id;
        this.data = data;
    }

    public String getID() {
        return id;
    }

    public Object getData() {
        return data;
    }

    @Override
    public String toString() {
        return id + "=" + data;
    }
}
