/*
 * Stand-in for the SNMP stack's variable binding: an OID, a value of the stack's data types and
 * its syntax tag; converted to and from snmp4j's VariableBinding.
 */
package com.syrerio.snmp;

import org.snmp4j.smi.Counter32;
import org.snmp4j.smi.Gauge32;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.IpAddress;
import org.snmp4j.smi.Null;
import org.snmp4j.smi.SMIConstants;
import org.snmp4j.smi.UnsignedInteger32;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;

import com.syrerio.snmp.data.Counter;
import com.syrerio.snmp.data.Counter64;
import com.syrerio.snmp.data.Gauge;
import com.syrerio.snmp.data.IPAddress;
import com.syrerio.snmp.data.OID;
import com.syrerio.snmp.data.OctetString;
import com.syrerio.snmp.data.TimeTicks;

public class SnmpVarBind {

    private final OID oid;
    private final Object var;
    private final int syntax;

    SnmpVarBind(String oid, Object var) {
        this.oid = new OID(oid);
        this.var = var;
        this.syntax = syntaxOf(var);
    }

    private SnmpVarBind(String oid, Object var, int syntax) {
        this.oid = new OID(oid);
        this.var = var;
        this.syntax = syntax;
    }

    public Object getVar() {
        return var;
    }

    public OID getOID() {
        return oid;
    }

    /** The BER tag; noSuchObject, noSuchInstance and endOfMibView as signed bytes (-128 to -126). */
    public int get_syntax() {
        return syntax;
    }

    public String get_printable_oid() {
        return oid.toString();
    }

    public String get_printable_value() {
        return var == null ? null : var.toString();
    }

    private static int syntaxOf(Object var) {
        if (var instanceof Integer) return SMIConstants.SYNTAX_INTEGER;
        if (var instanceof OctetString) return SMIConstants.SYNTAX_OCTET_STRING;
        if (var instanceof OID) return SMIConstants.SYNTAX_OBJECT_IDENTIFIER;
        if (var instanceof IPAddress) return SMIConstants.SYNTAX_IPADDRESS;
        if (var instanceof Counter) return SMIConstants.SYNTAX_COUNTER32;
        if (var instanceof Gauge) return SMIConstants.SYNTAX_GAUGE32;
        if (var instanceof TimeTicks) return SMIConstants.SYNTAX_TIMETICKS;
        if (var instanceof Counter64) return SMIConstants.SYNTAX_COUNTER64;
        if (var instanceof Long) return 0x47;
        return SMIConstants.SYNTAX_NULL;
    }

    VariableBinding toVariableBinding() {
        Variable value;
        if (var instanceof Integer) value = new Integer32((Integer) var);
        else if (var instanceof OctetString) value = new org.snmp4j.smi.OctetString(((OctetString) var).value);
        else if (var instanceof OID) value = new org.snmp4j.smi.OID(var.toString());
        else if (var instanceof IPAddress) value = new IpAddress(var.toString());
        else if (var instanceof Counter) value = new Counter32(((Counter) var).value);
        else if (var instanceof Gauge) value = new Gauge32(((Gauge) var).value);
        else if (var instanceof TimeTicks) value = new org.snmp4j.smi.TimeTicks(((TimeTicks) var).value);
        else if (var instanceof Counter64) value = new org.snmp4j.smi.Counter64(((Counter64) var).value);
        else if (var instanceof Long) value = new UnsignedInteger32((Long) var);
        else value = Null.instance;
        return new VariableBinding(new org.snmp4j.smi.OID(oid.toString()), value);
    }

    static SnmpVarBind of(VariableBinding binding) {
        String oid = binding.getOid().toDottedString();
        Variable value = binding.getVariable();
        switch (value.getSyntax()) {
            case SMIConstants.SYNTAX_INTEGER:
                return new SnmpVarBind(oid, Integer.valueOf(value.toInt()));
            case SMIConstants.SYNTAX_OCTET_STRING:
                return new SnmpVarBind(oid, new OctetString(((org.snmp4j.smi.OctetString) value).getValue()));
            case SMIConstants.SYNTAX_OBJECT_IDENTIFIER:
                return new SnmpVarBind(oid, new OID(((org.snmp4j.smi.OID) value).toDottedString()));
            case SMIConstants.SYNTAX_IPADDRESS:
                return new SnmpVarBind(oid, new IPAddress(((IpAddress) value).getInetAddress().getHostAddress()));
            case SMIConstants.SYNTAX_COUNTER32:
                return new SnmpVarBind(oid, new Counter(value.toLong()));
            case SMIConstants.SYNTAX_GAUGE32:
                return new SnmpVarBind(oid, new Gauge(value.toLong()));
            case SMIConstants.SYNTAX_TIMETICKS:
                return new SnmpVarBind(oid, new TimeTicks(value.toLong()));
            case SMIConstants.SYNTAX_COUNTER64:
                return new SnmpVarBind(oid, new Counter64(value.toLong()));
            case SMIConstants.EXCEPTION_NO_SUCH_OBJECT:
            case SMIConstants.EXCEPTION_NO_SUCH_INSTANCE:
            case SMIConstants.EXCEPTION_END_OF_MIB_VIEW:
                return new SnmpVarBind(oid, null, (byte) value.getSyntax());
            default:
                return new SnmpVarBind(oid, null, value.getSyntax());
        }
    }
}
