/*
 * Stand-in for the JSR-48 CIM client's data type: the CIM type name, compared by name.
 */
package javax.cim;

/**
 * Types are bare names; JSR-48's string constructor instead makes a reference to that class.
 */
public class CIMDataType {

    public static final CIMDataType UINT8_T = new CIMDataType("uint8");
    public static final CIMDataType UINT16_T = new CIMDataType("uint16");
    public static final CIMDataType STRING_T = new CIMDataType("string");
    public static final CIMDataType BOOLEAN_T = new CIMDataType("boolean");
    public static final CIMDataType DATETIME_T = new CIMDataType("datetime");

    private final String name;

    public CIMDataType(String name) {
        this.name = name;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof CIMDataType && ((CIMDataType) other).name.equals(name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    @Override
    public String toString() {
        return name;
    }
}
