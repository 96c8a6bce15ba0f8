/*
 * Stand-in for the SNMP stack's octet string: the bytes in value; text, printability and hex form
 * are handed on to snmp4j's OctetString.
 */
package com.syrerio.snmp.data;

import java.nio.charset.StandardCharsets;

public class OctetString {

    public byte[] value;

    public OctetString(byte[] value) {
        this.value = value;
    }

    /** The text's bytes; the flag is not used. */
    public OctetString(String text, boolean unused) {
        this(text == null ? null : text.getBytes(StandardCharsets.UTF_8));
    }

    public OctetString(String text) {
        this(text, true);
    }

    public boolean isDisplayString() {
        return value != null && new org.snmp4j.smi.OctetString(value).isPrintable();
    }

    public String toDisplayString() {
        return value == null ? null : new String(value, StandardCharsets.UTF_8);
    }

    /** The text when printable, else the bytes in hex separated by colons. */
    public String toString() {
        return value == null ? null : new org.snmp4j.smi.OctetString(value).toString();
    }
}
