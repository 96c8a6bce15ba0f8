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

public class AutoAddProperty extends Property {

    /**
     * a generated serial version UID for this class
     */
    private static final long serialVersionUID = -3519545561577318531L;

    // This property states if the resource should be automatically added.
    // The default value is false.
    public static final String PROPID_AUTOADD = "AutoAdd";

    public static final int PROPTYPE_AUTOADD = 15;

    /**
     * Constructor
     * 
     * @param enabled
     * @param loc
     * @param qualifiers
     * @throws ResourceCollectionException
     */
    public AutoAddProperty(Boolean enabled, Locale loc,
            Map<String, String> qualifiers) throws ResourceCollectionException {
        this(enabled, loc);
		setQualifiers(qualifiers);
	}

    public AutoAddProperty(Boolean enabled, Locale loc)
            throws ResourceCollectionException {
        super(PROPID_AUTOADD, enabled, PROPTYPE_AUTOADD);

        setDisplayName((PropUtil.getString("Prop.AutoAdd.DisplayName.Key", loc)));

        // EnabledString unboxes its argument, so a null value is kept away from it and the display
        // value is set to null instead.
        if (enabled != null)
            setDisplayValue(EnabledString(enabled, loc));
		else
            setDisplayValue(null);

        setDescription(PropUtil.getString("Prop.AutoAdd.Description.Key", loc));
		setReadOnly(2);
		setHidden(true);
        // This is the only flag property here that sets a default value, and that default is
        // false.
        setDefaultValue(false);
		// Marks the property as required through a qualifier. This runs after the two-argument
		// constructor body, so the qualifiers passed to the three-argument constructor are applied
		// after it.
		setQualifier("REQUIRED", "true");
		}

	/**
     * EnabledString turns the value true or false to its localized display
     * value.
     * 
     * @param enabled
     * @param loc
     * @return
     */
    public static String EnabledString(Boolean enabled, Locale loc) {
        // Unboxing a null Boolean throws NullPointerException, so callers must pass a non-null
        // value.
        return (enabled) ? PropUtil.getString("Prop.true.Key", loc) : PropUtil
				.getString("Prop.false.Key", loc);
	}
}
