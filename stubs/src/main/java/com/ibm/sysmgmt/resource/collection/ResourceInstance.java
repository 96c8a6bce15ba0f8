/*
 * Stand-in for the resource store's resource instance: a resource reference with its properties;
 * marking it as not existing makes a collection update delete it.
 */
package com.ibm.sysmgmt.resource.collection;

import java.util.LinkedHashMap;
import java.util.Map;

public class ResourceInstance extends ResourceReference {

    private static final long serialVersionUID = 1L;

    private final Map<String, Property> properties = new LinkedHashMap<String, Property>();
    private boolean existence = true;

    public ResourceInstance(String resourceName, String resourceId, String resourceType) {
        super(resourceName, resourceId, resourceType);
    }

    public Property getProperty(String name) {
        return properties.get(name);
    }

    public void setProperty(Property property) {
        properties.put(property.getName(), property);
    }

    public Property[] getProperties() {
        return properties.values().toArray(new Property[properties.size()]);
    }

    public boolean getExistence() {
        return existence;
    }

    public void setExistence(boolean existence) {
        this.existence = existence;
    }


    @Override
    public String toString() {
        return super.toString() + " " + properties.values();
    }
}
