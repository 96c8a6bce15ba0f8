package com.ibm.usmi.properties;

import com.ibm.sysmgmt.resource.collection.Property;
import com.ibm.sysmgmt.resource.collection.ResourceCollectionException;
import com.ibm.sysmgmt.utils.Copyright;

import java.util.Locale;
import java.util.Map;

/**
 * The ParentTaskIDProperty holds the ID of the parent task.
 */
@Copyright("\n\nLicensed Materials - Property of IBM\n\n"
        + "(C) Copyright IBM Corp. 2008, 2010 All Rights Reserved.\n\n"
        + "US Government Users Restricted Rights - Use, duplication or\n"
        + "disclosure restricted by GSA ADP Schedule Contract with\n"
        + "IBM Corp.\n\n\n")
public class ParentTaskIDProperty extends Property
{
    private static final long serialVersionUID = 7349009073315728345L;

    public static final String PROPID_PARENTID = "ParentID";

    public static final int PROPTYPE_PARENTID = 1;

    /**
     * Constructor.
     * 
     * @param taskid
     *                ID of the parent task.
     * @param loc
     *                Locale for this property.
     * @param qualifiers
     *                Qualifiers for this property.
     * 
     * @throws ResourceCollectionException
     */
    public ParentTaskIDProperty(String taskid, Locale loc, Map<String, String> qualifiers)
            throws ResourceCollectionException
    {
        // The value, display value and locale-based strings are all set by the two-argument
        // constructor first; the qualifiers are then applied on top.
        this(taskid, loc);
        setQualifiers(qualifiers);
    }

    /**
     * Constructor.
     * 
     * @param taskid
     *                ID of the parent task.
     * @param loc
     *                Locale for this property.
     * 
     * @throws ResourceCollectionException
     */
    public ParentTaskIDProperty(String taskid, Locale loc) throws ResourceCollectionException
    {
        // Identifier "ParentID" with property type 1, the same type code the type-name properties
        // in this package use for String values.
        super(ParentTaskIDProperty.PROPID_PARENTID, taskid,
              ParentTaskIDProperty.PROPTYPE_PARENTID);

        setDisplayName(PropUtil.getString("Prop.ParentTaskID.DisplayName.Key", loc));
        setDisplayValue(taskid);
        setDescription(PropUtil.getString("Prop.ParentTaskID.Description.Key", loc));
        // The read-only level here is 2, while every other property in this package passes 1.
        setReadOnly(2);
        setHidden(true);
    }

}
