/*
 * Wraps a context chooser id as a hidden property named "CONTEXTCHOOSERID" with type code 1. The
 * id doubles as the display value, and the display name and description come from
 * PropUtil.getString for the locale. The three-argument form runs the two-argument constructor
 * before it sets qualifiers.
 */
package com.ibm.usmi.properties;

import com.ibm.sysmgmt.resource.collection.Property;
import com.ibm.sysmgmt.resource.collection.ResourceCollectionException;
import com.ibm.sysmgmt.utils.Copyright;

import java.util.Locale;
import java.util.Map;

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
public class TaskContextChooserProperty extends Property {
	private static final long serialVersionUID = -1430417406407230667L;

	// name constants
	public static final String PROPID_CONTEXTCHOOSERID = "CONTEXTCHOOSERID";

	// type constants
	public static final int PROPTYPE_CONTEXTCHOOSERID = 0x00000001;

	public TaskContextChooserProperty(String id, Locale loc,
			Map<String, String> qualifiers) throws ResourceCollectionException
    {
        this(id, loc);
        this.setQualifiers(qualifiers);
    }

    public TaskContextChooserProperty(String id, Locale loc)
        throws ResourceCollectionException
    {
        super(PROPID_CONTEXTCHOOSERID,id,PROPTYPE_CONTEXTCHOOSERID);

        this.setDisplayName(PropUtil
                .getString("Prop.TaskContextChooser.DisplayName.Key", loc));
        this.setDisplayValue(id);
        this.setDescription(PropUtil
                .getString("Prop.TaskContextChooser.Description.Key", loc));
        this.setReadOnly(2);
        // Hidden, unlike the task ID and category properties, which share its read-only code 2 but
        // stay visible.
        this.setHidden(true);
    }
}
