/*
 * Stand-in for the JSR-48 CIM client's object path: a namespace, a class name and the key
 * properties of an instance (none for a class). Two paths are equal when the class names match
 * without regard to case, the namespaces match without a leading slash, and the keys match.
 */
package javax.cim;

import java.util.Arrays;
import java.util.LinkedHashSet;

public class CIMObjectPath {

    private final String namespace;
    private final String objectName;
    private final CIMProperty<?>[] keys;

    public CIMObjectPath(String objectName, String namespace) {
        this(objectName, namespace, new CIMProperty<?>[0]);
    }

    public CIMObjectPath(String objectName, String namespace, CIMProperty<?>[] keys) {
        this.objectName = objectName;
        this.namespace = namespace;
        this.keys = keys == null ? new CIMProperty<?>[0] : keys.clone();
    }

    public String getObjectName() {
        return objectName;
    }

    public String getNamespace() {
        return namespace;
    }

    public CIMProperty<?>[] getKeys() {
        return keys.clone();
    }

    public CIMProperty<?> getKey(String name) {
        for (CIMProperty<?> key : keys) {
            if (key.getName().equalsIgnoreCase(name)) {
                return key;
            }
        }
        return null;
    }

    private static String bare(String namespace) {
        return namespace == null ? "" : namespace.replaceAll("^/+", "");
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof CIMObjectPath)) {
            return false;
        }
        CIMObjectPath path = (CIMObjectPath) other;
        return path.objectName.equalsIgnoreCase(objectName) && bare(path.namespace).equalsIgnoreCase(bare(namespace))
            && new LinkedHashSet<CIMProperty<?>>(Arrays.asList(path.keys)).equals(new LinkedHashSet<CIMProperty<?>>(Arrays.asList(keys)));
    }

    @Override
    public int hashCode() {
        return objectName.toLowerCase().hashCode();
    }

    /** The path as "namespace:Class.Key=\"value\",...". */
    @Override
    public String toString() {
        StringBuilder text = new StringBuilder(bare(namespace)).append(':').append(objectName);
        for (int i = 0; i < keys.length; i++) {
            text.append(i == 0 ? "." : ",").append(keys[i]);
        }
        return text.toString();
    }
}
