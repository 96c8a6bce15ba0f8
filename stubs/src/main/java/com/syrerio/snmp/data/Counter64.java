/*
 * Stand-in for the SNMP stack's 64-bit counter value: the number in value.
 */
package com.syrerio.snmp.data;

public class Counter64 {

    public long value;

    public Counter64(long value) {
        this.value = value;
    }

    public String toString() {
        return String.valueOf(value);
    }
}
