/*
 * Stand-in for the JSR-48 CIM client's method parameter: its name (the data type is not kept).
 */
package javax.cim;

public class CIMParameter<E> {

    private final String name;

    public CIMParameter(String name, CIMDataType dataType) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
