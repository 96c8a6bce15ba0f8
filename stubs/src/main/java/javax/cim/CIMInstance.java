/*
 * Stand-in for the JSR-48 CIM client's instance: an object path and the instance's properties.
 * Instances do not change; deriveInstance gives a copy with some properties replaced or added.
 */
package javax.cim;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CIMInstance {

    private final CIMObjectPath objectPath;
    private final CIMProperty<?>[] properties;

    public CIMInstance(CIMObjectPath objectPath, CIMProperty<?>[] properties) {
        this.objectPath = objectPath;
        this.properties = properties == null ? new CIMProperty<?>[0] : properties.clone();
    }

    public CIMObjectPath getObjectPath() {
        return objectPath;
    }

    public String getClassName() {
        return objectPath.getObjectName();
    }

    public CIMProperty<?>[] getProperties() {
        return properties.clone();
    }

    public CIMProperty<?> getProperty(String name) {
        for (CIMProperty<?> property : properties) {
            if (property.getName().equalsIgnoreCase(name)) {
                return property;
            }
        }
        return null;
    }

    public Object getPropertyValue(String name) {
        CIMProperty<?> property = getProperty(name);
        return property == null ? null : property.getValue();
    }

    /** A copy of this instance in which the given properties replace those of the same name. */
    public CIMInstance deriveInstance(CIMProperty<?>[] changed) {
        List<CIMProperty<?>> merged = new ArrayList<CIMProperty<?>>(Arrays.asList(properties));
        for (CIMProperty<?> property : changed) {
            merged.removeIf(held -> held.getName().equalsIgnoreCase(property.getName()));
            merged.add(property);
        }
        return new CIMInstance(objectPath, merged.toArray(new CIMProperty<?>[merged.size()]));
    }

    @Override
    public String toString() {
        return "instance of " + objectPath + " " + Arrays.toString(properties);
    }
}
