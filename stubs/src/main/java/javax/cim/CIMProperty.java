/*
 * Stand-in for the JSR-48 CIM client's property: a name, a data type and a value, whether it is a
 * key, whether it is propagated and its origin class; two are equal when
 * their names match without regard to case and their values match.
 */
package javax.cim;

import java.lang.reflect.Array;
import java.util.Objects;

public class CIMProperty<E> extends CIMValuedElement<E> {

    private final boolean key;
    private final boolean propagated;
    private final String originClass;

    public CIMProperty(String name, CIMDataType dataType, E value) {
        this(name, dataType, value, false, false, null);
    }

    public CIMProperty(String name, CIMDataType dataType, E value, boolean key, boolean propagated, String originClass) {
        super(name, dataType, value);
        this.key = key;
        this.propagated = propagated;
        this.originClass = originClass;
    }

    public boolean isKey() {
        return key;
    }

    public boolean isPropagated() {
        return propagated;
    }

    public String getOriginClass() {
        return originClass;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof CIMProperty && ((CIMProperty<?>) other).getName().equalsIgnoreCase(getName())
            && Objects.deepEquals(((CIMProperty<?>) other).getValue(), getValue());
    }

    @Override
    public int hashCode() {
        return getName().toLowerCase().hashCode();
    }

    @Override
    public String toString() {
        Object value = getValue();
        if (value != null && value.getClass().isArray()) {
            StringBuilder text = new StringBuilder(getName()).append("={");
            for (int i = 0; i < Array.getLength(value); i++) {
                text.append(i > 0 ? "," : "").append(Array.get(value, i));
            }
            return text.append("}").toString();
        }
        return getName() + "=" + (value instanceof String ? "\"" + value + "\"" : value);
    }
}
