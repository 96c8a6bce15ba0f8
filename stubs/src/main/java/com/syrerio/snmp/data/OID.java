/*
 * Stand-in for the SNMP stack's object identifier: dotted text, ordered as snmp4j's OID orders it.
 */
package com.syrerio.snmp.data;

public class OID implements Comparable<OID> {

    private final org.snmp4j.smi.OID oid;

    public OID(String dotted) {
        oid = new org.snmp4j.smi.OID(dotted);
    }

    public int compareTo(OID other) {
        return oid.compareTo(other.oid);
    }

    public String toString() {
        return oid.toDottedString();
    }
}
