/*
 * Stores a custom auto-naming template string as a read-only, hidden Property with type code 1.
 * The name and description are localized through PropUtil, while the display value is the template
 * text itself, with no validation or translation.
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

public class AutoNamingCustomTemplate extends Property {

	/**
	 * a generated serial version UID for this class
	 */
	private static final long serialVersionUID = -5975130531931444772L;

	public static final String PROPID_AUTONAMING_CUSTOM_TEMPLATE = "AutoNamingCustomTemplate";

	public static final int PROPTYPE_AUTONAMING_CUSTOM_TEMPLATE = 1;

	/**
	 * Constructor
	 * 
	 * @param template
	 * @param loc
	 * @param qualifiers
	 * @throws ResourceCollectionException
	 */
	public AutoNamingCustomTemplate(String template, Locale loc,
			Map<String, String> qualifiers) throws ResourceCollectionException {
		// The value is set up first and the caller's qualifiers are applied afterwards.
		this(template, loc);
		setQualifiers(qualifiers);
	}

	public AutoNamingCustomTemplate(String template, Locale loc)
			throws ResourceCollectionException {
		super(PROPID_AUTONAMING_CUSTOM_TEMPLATE, template,
				PROPTYPE_AUTONAMING_CUSTOM_TEMPLATE);
		setDisplayName(PropUtil.getString(
				"Prop.AutoNamingCustomTemplate.DisplayName.Key", loc));
		// The raw template is shown as-is, so a null template leaves a null display value and an
		// empty string shows as empty.
		setDisplayValue(template);
		setDescription(PropUtil.getString(
				"Prop.AutoNamingCustomTemplate.Description.Key", loc));
		setReadOnly(2);
		setHidden(true);
	}

}
