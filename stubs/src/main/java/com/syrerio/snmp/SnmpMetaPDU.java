/*
 * Stand-in for the SNMP stack's common PDU part: the community string and the variable bindings,
 * added by OID and value (a value of the stack's data types, Integer or Long; none for NULL).
 */
package com.syrerio.snmp;

import java.util.Vector;

import org.snmp4j.PDU;
import org.snmp4j.smi.VariableBinding;

import com.syrerio.snmp.data.OctetString;

public abstract class SnmpMetaPDU {

    public OctetString communityString;

    private final Vector<SnmpVarBind> varBinds = new Vector<SnmpVarBind>();

    public void addVarBind(String oid, Object value) {
        varBinds.addElement(new SnmpVarBind(oid, value));
    }

    public void addVarBind(String oid) {
        addVarBind(oid, null);
    }

    public Vector varBindList() {
        return varBinds;
    }

    public int varBindListSize() {
        return varBinds.size();
    }

    public SnmpVarBind varBindAt(int index) {
        return varBinds.elementAt(index);
    }

    /** Copies the bindings into an snmp4j PDU. */
    void copyTo(PDU pdu) {
        for (SnmpVarBind binding : varBinds) {
            pdu.add(binding.toVariableBinding());
        }
    }

    /** Takes the bindings of an snmp4j PDU. */
    void copyFrom(PDU pdu) {
        for (VariableBinding binding : pdu.getVariableBindings()) {
            varBinds.addElement(SnmpVarBind.of(binding));
        }
    }
}
