/*
 * Stand-in for the SNMP stack's time ticks (hundredths of a second) value: the number in value.
 */
package com.syrerio.snmp.data;

public class TimeTicks {

    public long value;

    public TimeTicks(long value) {
        this.value = value;
    }

    public long getValue() {
        return value;
    }

    public String toString() {
        return String.valueOf(value);
    }
}
