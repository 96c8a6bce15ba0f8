/*
 * Stand-in for the JSR-48 CIM client's method declaration: a name and the parameters the method
 * takes (the return type is not kept).
 */
package javax.cim;

public class CIMMethod<E> {

    private final String name;
    private final CIMParameter<?>[] parameters;

    public CIMMethod(String name, CIMDataType dataType, CIMParameter<?>[] parameters) {
        this.name = name;
        this.parameters = parameters == null ? new CIMParameter<?>[0] : parameters.clone();
    }

    public String getName() {
        return name;
    }

    public CIMParameter<?>[] getParameters() {
        return parameters.clone();
    }
}
