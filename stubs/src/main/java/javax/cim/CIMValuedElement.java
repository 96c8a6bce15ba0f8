/*
 * Stand-in for the JSR-48 CIM client's valued element: a name, a data type and a value, the common
 * part of properties and method arguments.
 */
package javax.cim;

public class CIMValuedElement<E> {

    private final String name;
    private final CIMDataType dataType;
    private final E value;

    public CIMValuedElement(String name, CIMDataType dataType, E value) {
        this.name = name;
        this.dataType = dataType;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public CIMDataType getDataType() {
        return dataType;
    }

    public E getValue() {
        return value;
    }
}
