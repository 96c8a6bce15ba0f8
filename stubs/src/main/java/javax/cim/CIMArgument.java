/*
 * Stand-in for the JSR-48 CIM client's method argument: a parameter name, a data type and a value.
 */
package javax.cim;

public class CIMArgument<E> extends CIMValuedElement<E> {

    public CIMArgument(String name, CIMDataType dataType, E value) {
        super(name, dataType, value);
    }

    @Override
    public String toString() {
        return getName() + "=" + getValue();
    }
}
