/*
 * Holds an array of task type names as the visible "TaskTypes" property with type code 20 and
 * read-only code 1. It builds a comma-separated display value from the array. The qualifier
 * constructor sets qualifiers only after the two-argument constructor has finished.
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
public class TaskTypeProperty extends Property {
	private static final long serialVersionUID = 5407856966031280277L;

	// name constants
	public static final String PROPID_TASK_TYPE = "TaskTypes";

	// type string array
	public static final int PROPTYPE_TASK_TYPE = 20;

	public TaskTypeProperty(String[] taskTypes, Locale loc,
			Map<String, String> qualifiers) throws ResourceCollectionException
    {
        this(taskTypes, loc);
        this.setQualifiers(qualifiers);
    }

    public TaskTypeProperty(String[] taskTypes, Locale loc)
        throws ResourceCollectionException
    {
		super(PROPID_TASK_TYPE, taskTypes, PROPTYPE_TASK_TYPE);

		this.setDisplayName(PropUtil.getString("Prop.TaskType.DisplayName.Key", loc));

		// A null array leaves the display value null, while an empty array gives an empty string.
		if (taskTypes != null) {
			StringBuffer taskTypeString = new StringBuffer();
			if (taskTypes.length > 0) {
				// The first element goes in without a separator and each later one is preceded by
				// ", ", so {"Power","Deploy","Update"} becomes "Power, Deploy, Update". A null
				// element is appended as the text "null".
				taskTypeString.append(taskTypes[0]);
				for (int i = 1; i < taskTypes.length; i++) {
					taskTypeString.append(", ");
					taskTypeString.append(taskTypes[i]);
				}
			}
			this.setDisplayValue(taskTypeString.toString());
		}
		else
			this.setDisplayValue(null);
		this.setDescription(PropUtil.getString("Prop.TaskType.Description.Key", loc));
		this.setReadOnly(1);
		this.setHidden(false);
    }
}
