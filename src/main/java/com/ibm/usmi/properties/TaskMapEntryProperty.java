/*
 * Holds a Boolean task map entry flag as the hidden "TASKMAPENTRY" property with type code 0x0F
 * and read-only code 1. Its display value is a localized true or false word rather than the raw
 * Boolean. Both constructors end in the two-argument one, and the qualifier form sets qualifiers
 * afterwards.
 */
package com.ibm.usmi.properties;

import com.ibm.sysmgmt.resource.collection.Property;
import com.ibm.sysmgmt.resource.collection.ResourceCollectionException;
import com.ibm.sysmgmt.utils.Copyright;

import java.util.Locale;
import java.util.Map;

/**
 * USMI common task/context model property object.
 * Describes a boolean.
 */
@Copyright(
	"\n"+
	"\n"+
	"Licensed Materials - Property of Contoso\n"+
	"\n"+
	"(C) Copyright Contoso Ltd. 2008, 2010 All Rights Reserved.\n"+
	"\n"+
	"US Government Users Restricted Rights - Use, duplication or\n"+
	"disclosure restricted by GSA ADP Schedule Contract with\n"+
	"Contoso Ltd.\n"+
	"\n"+
	"\n")
public class TaskMapEntryProperty extends Property {
	private static final long serialVersionUID = 8449007962543382967L;

	// name constants
	public static final String PROPID_TASKMAP_ENTRY = "TASKMAPENTRY";

	// type constants
	public static final int PROPTYPE_TASKMAP_ENTRY = 0x0000000F;

	public TaskMapEntryProperty(Boolean isEntry, Locale loc,
			Map<String, String> qualifiers) throws ResourceCollectionException
    {
        this(isEntry, loc);
        this.setQualifiers(qualifiers);
    }

    public TaskMapEntryProperty(Boolean isEntry, Locale loc)
        throws ResourceCollectionException
    {
        super(PROPID_TASKMAP_ENTRY,isEntry,PROPTYPE_TASKMAP_ENTRY);

        this.setDisplayName(PropUtil.getString("Prop.TaskMapEntry.DisplayName.Key", loc));
        this.setDescription(PropUtil.getString("Prop.TaskMapEntry.Description.Key", loc));
        // The display value comes from ValueString, so it follows the locale's wording rather than
        // Boolean.toString.
        this.setDisplayValue(ValueString(isEntry, loc));
        this.setReadOnly(1);
        this.setHidden(true);
    }

    /**
     * Picks the "Prop.true.Key" or "Prop.false.Key" text for the locale. Because isEntry is
     * unboxed, a null argument throws NullPointerException, so both constructors need a non-null
     * flag.
     */
    public static String ValueString(Boolean isEntry, Locale loc) {
		 return isEntry ? PropUtil.getString("Prop.true.Key", loc) :
			 PropUtil.getString("Prop.false.Key", loc);
	}
}
