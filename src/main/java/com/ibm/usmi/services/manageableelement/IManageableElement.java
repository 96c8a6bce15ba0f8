package com.ibm.usmi.services.manageableelement;

import com.ibm.sysmgmt.resource.collection.Property;

import java.util.Locale;

/**
 * An element of the resource model that the server manages.
 */
public interface IManageableElement
{
    /** The number that identifies the element in the server. */
    public long getObjectID();

    /** The id of the element's resource. */
    public String getGUID();

    /**
     * The element's resource type. getElementType below gives the name of its interface type
     * instead.
     */
    public String getResourceType();

    /** The named property of the element, with its text for the locale. */
    public Property getProperty(String name, Locale locale);

    /**
     * The name of the element's interface type, e.g. that of IManageableEndpoint for an end point.
     */
    public String getElementType();
}
