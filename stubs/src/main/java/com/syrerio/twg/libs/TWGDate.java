/*
 * Stand-in for the engine's date attribute value: it keeps the value it is given.
 */
package com.syrerio.twg.libs;

import java.util.Date;

public class TWGDate implements DataValue {

    private static final long serialVersionUID = 1L;

    private final Date value;

    public TWGDate(Date value) {
        this.value = value;
    }

    public Date getValue() {
        return value;
    }

    public int getDataValueType() {
        return 12;
    }
}
