/*
 * Stand-in for the JSR-48 CIM client's class: a name, its superclass and the methods it declares.
 */
package javax.cim;

public class CIMClass {

    private final String name;
    private final String superClassName;
    private final CIMMethod<?>[] methods;

    public CIMClass(String name, String superClassName, CIMMethod<?>[] methods) {
        this.name = name;
        this.superClassName = superClassName;
        this.methods = methods == null ? new CIMMethod<?>[0] : methods.clone();
    }

    public String getName() {
        return name;
    }

    public String getSuperClassName() {
        return superClassName;
    }

    /** The method of that name, without regard to case, or null. */
    public CIMMethod<?> getMethod(String methodName) {
        for (CIMMethod<?> method : methods) {
            if (method.getName().equalsIgnoreCase(methodName)) {
                return method;
            }
        }
        return null;
    }
}
