/*
 * Wraps a nullable Boolean deletable flag as a read-only, hidden Property with type code 15. The
 * constructor sets localized name and description keys, and it uses DeleteableString to show true
 * or false as localized text; a null flag leaves the display value null.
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

public class DeleteableProperty extends Property {

	/**
	 * serial version UID for this class
	 */
	public static final long serialVersionUID = 1L;

	public static final String PROPID_IS_DELETEABLE = "IsDeleteable";

	public static final int PROPTYPE_IS_DELETEABLE = 15;

	/**
	 * Constructor
	 * 
	 * @param deleteable
	 * @param loc
	 * @param qualifiers
	 * @throws ResourceCollectionException
	 */
	public DeleteableProperty(Boolean deleteable, Locale loc, Map qualifiers)
			throws ResourceCollectionException {
		// The qualifiers map is raw-typed here, but it is passed to setQualifiers the same way as
		// in the other property classes, after the value has been set up.
		this(deleteable, loc);
		setQualifiers(qualifiers);
	}

	public DeleteableProperty(Boolean deleteable, Locale loc)
			throws ResourceCollectionException {
		super(PROPID_IS_DELETEABLE, deleteable, PROPTYPE_IS_DELETEABLE);

		setDisplayName((PropUtil.getString("Prop.IsDeleteable.DisplayName.Key",
				loc)));

		// DeleteableString unboxes its argument, so it is called only for a non-null flag; null
		// gets a null display value instead.
		if (deleteable != null)
			setDisplayValue(DeleteableString(deleteable, loc));
		else
			setDisplayValue(null);

		setDescription(PropUtil.getString("Prop.IsDeleteable.Description.Key",
				loc));
		setReadOnly(1);
		setHidden(true);
	}

	/**
	 * DeleteableString turns the value true or false to its localized display
	 * value.
	 * 
	 * @param deleteable
	 * @param loc
	 * @return
	 */
	public static String DeleteableString(Boolean deleteable, Locale loc) {
		// The shared Prop.true and Prop.false keys are used, so every boolean property shows the
		// same localized yes and no texts.
		return (deleteable) ? PropUtil.getString("Prop.true.Key", loc) : PropUtil.getString(
				"Prop.false.Key", loc);
	}

}
