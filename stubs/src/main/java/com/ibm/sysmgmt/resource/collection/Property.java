/*
 * Stand-in for the resource store's property: a named, typed value of a resource or relationship
 * with its display data, flags and qualifiers; it keeps what it is given.
 */
package com.ibm.sysmgmt.resource.collection;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.util.HashMap;
import java.util.Map;

public class Property implements Serializable, Cloneable {

    private static final long serialVersionUID = 1L;

    private String name;
    private Object value;
    private int type;
    private String displayName;
    private String displayValue;
    private String description;
    private int readOnly;
    private boolean hidden;
    private boolean isEnum;
    private String[] enumValues;
    private Object defaultValue;
    private String resourceType;
    private String manageableComponentType;
    private Map<String, String> qualifiers = new HashMap<String, String>();

    public Property(String name, Object value, int type) throws ResourceCollectionException {
        if (name == null || name.length() == 0) {
            throw new ResourceCollectionException("A property needs a name");
        }
        this.name = name;
        this.value = value;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public Object getValueObject() {
        return value;
    }

    public void setValueObject(Object value) throws ResourceCollectionException {
        this.value = value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /** The value as a string; an array's elements are joined with commas. */
    public String getValue() {
        if (value == null || !value.getClass().isArray()) {
            return value == null ? null : value.toString();
        }
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < Array.getLength(value); i++) {
            text.append(i > 0 ? "," : "").append(Array.get(value, i));
        }
        return text.toString();
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayValue() {
        return displayValue;
    }

    public void setDisplayValue(String displayValue) {
        this.displayValue = displayValue;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setReadOnly(int readOnly) {
        this.readOnly = readOnly;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public void setEnum(boolean isEnum) {
        this.isEnum = isEnum;
    }

    public String[] getEnumValues() {
        return enumValues;
    }

    public void setEnumValues(String[] enumValues) {
        this.enumValues = enumValues;
    }

    public Object getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(Object defaultValue) {
        this.defaultValue = defaultValue;
    }

    public String getResourceType() {
        return resourceType;
    }

    public void setResourceType(String resourceType) {
        this.resourceType = resourceType;
    }

    public String getManageableComponentType() {
        return manageableComponentType;
    }

    public void setManageableComponentType(String manageableComponentType) {
        this.manageableComponentType = manageableComponentType;
    }

    public Map<String, String> getQualifiers() {
        return qualifiers;
    }

    public void setQualifiers(Map qualifiers) {
        this.qualifiers = qualifiers == null ? new HashMap<String, String>() : new HashMap<String, String>(qualifiers);
    }

    public void setQualifier(String key, String value) {
        qualifiers.put(key, value);
    }

    /** A copy with its own qualifiers and its own copy of an array value. */
    public Object deepCopy() throws ResourceCollectionException {
        try {
            Property copy = (Property) super.clone();
            copy.qualifiers = new HashMap<String, String>(qualifiers);
            if (value instanceof Object[]) {
                copy.value = ((Object[]) value).clone();
            }
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String toString() {
        return name + "=" + getValue();
    }
}
