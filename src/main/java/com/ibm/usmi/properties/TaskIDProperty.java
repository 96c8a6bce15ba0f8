/*
 * Wraps a task id string as the visible "TaskID" property, with type code 1 and read-only code 2.
 * It shows the id unchanged, next to a display name and description fetched through
 * PropUtil.getString for the locale. Qualifiers, when given, are set only after the two-argument
 * constructor has finished this setup.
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
public class TaskIDProperty extends Property {
	private static final long serialVersionUID = -2100997666410455192L;

	// name constants
	public static final String PROPID_TASK_ID = "TaskID";

	// type constants
	public static final int PROPTYPE_TASK_ID = 0x00000001;

	public TaskIDProperty(String taskid, Locale loc,
			Map<String, String> qualifiers) throws ResourceCollectionException
    {
        // Delegating first means setQualifiers runs on a property whose name, value and labels are
        // already in place.
        this(taskid, loc);
        this.setQualifiers(qualifiers);
    }

    public TaskIDProperty(String taskid, Locale loc)
        throws ResourceCollectionException
    {
        super(PROPID_TASK_ID,taskid,PROPTYPE_TASK_ID);

        this.setDisplayName(PropUtil.getString("Prop.TaskID.DisplayName.Key", loc));
        this.setDisplayValue(taskid);
        this.setDescription(PropUtil.getString("Prop.TaskID.Description.Key", loc));
        this.setReadOnly(2);
        this.setHidden(false);
    }
}
