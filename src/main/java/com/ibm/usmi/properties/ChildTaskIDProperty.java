/*
 * Wraps an array of child task ids as a read-only, hidden Property with type code 20. The display
 * value joins the ids into one comma-separated string, and the name and description come from
 * localized PropUtil keys.
 */
package com.ibm.usmi.properties;

import com.ibm.sysmgmt.resource.collection.Property;
import com.ibm.sysmgmt.resource.collection.ResourceCollectionException;
import com.ibm.sysmgmt.utils.Copyright;

import java.util.Locale;
import java.util.Map;

@Copyright("\n\nLicensed Materials - Property of IBM\n\n"
		+ "(C) Copyright IBM Corp. 2008, 2010 All Rights Reserved.\n\n"
		+ "US Government Users Restricted Rights - Use, duplication or\n"
		+ "disclosure restricted by GSA ADP Schedule Contract with\n"
		+ "IBM Corp.\n\n\n")

public class ChildTaskIDProperty extends Property {

	/*
	 * a generated serial version UID for this class
	 */
	private static final long serialVersionUID = -2881802764882533378L;

	public static final String PROPID_CHILDID = "ChildID";

	public static final int PROPTYPE_CHILDID = 20;

	/**
	 * Constructor
	 * 
	 * @param taskid
	 * @param loc
	 * @param qualifiers
	 * @throws ResourceCollectionException
	 */
	public ChildTaskIDProperty(String[] taskid, Locale loc,
			Map<String, String> qualifiers) throws ResourceCollectionException {
		this(taskid, loc);
		setQualifiers(qualifiers);
	}

	public ChildTaskIDProperty(String[] taskid, Locale loc)
			throws ResourceCollectionException {
		super(PROPID_CHILDID, taskid, PROPTYPE_CHILDID);

		setDisplayName((PropUtil.getString("Prop.ChildTaskID.DisplayName.Key",
				loc)));
		// A null array gives a null display value, whereas an empty array gives an empty string,
		// so the two cases stay distinguishable.
		if (taskid == null)
			setDisplayValue(null);
		else {
			// Join the task ids into a comma separated list
			StringBuffer taskidString = new StringBuffer();
			// The first id is written without a separator and each later one is preceded by ", ",
			// so {"a", "b", "c"} becomes "a, b, c" with no trailing comma.
			if (taskid.length > 0) {
				taskidString.append(taskid[0]);
				for (int i = 1; i < taskid.length; i++) {
					taskidString.append(", ");
					taskidString.append(taskid[i]);
				}
			}
			setDisplayValue(taskidString.toString());
		}
		setDescription(PropUtil
				.getString("Prop.ChildTaskID.Description.Key", loc));
		setReadOnly(2);
		setHidden(true);
	}

}
