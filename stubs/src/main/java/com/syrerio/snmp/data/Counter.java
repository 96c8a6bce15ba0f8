/*
 * Stand-in for the SNMP stack's 32-bit counter value: the number in value.
 */
package com.syrerio.snmp.data;

public class Counter {

    public long value;

    public Counter(long value) {
        this.value = value;
    }

    public String toString() {
        return String.valueOf(value);
    }
}
