/*
 * Stand-in for the management server's plain event detail: it keeps the name and value it is
 * given; its data type is told from the value's class (1 character, 2 short, 3 int, 4 long, 5
 * boolean, 6 float, 7 double, 8 bytes, 9 text, 10 date, 12 byte; 0 another).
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

    public int getDataType() {
        Class<?>[] types = {null, Character.class, Short.class, Integer.class, Long.class, Boolean.class, Float.class,
            Double.class, byte[].class, String.class, java.util.Date.class, null, Byte.class};
        for (int type = 1; type < types.length; type++) {
            if (types[type] != null && types[type].isInstance(data)) {
                return type;
            }
        }
        return data instanceof Byte[] ? 8 : 0;
    }

    @Override
    public String toString() {
        return id + "=" + data;
    }
}
