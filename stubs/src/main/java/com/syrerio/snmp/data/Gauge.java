/*
 * Stand-in for the SNMP stack's 32-bit gauge value: the number in value.
 */
package com.syrerio.snmp.data;

public class Gauge {

    public long value;

    public Gauge(long value) {
        this.value = value;
    }

    public String toString() {
        return String.valueOf(value);
    }
}
