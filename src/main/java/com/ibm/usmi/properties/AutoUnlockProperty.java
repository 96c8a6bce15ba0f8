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

public class AutoUnlockProperty extends Property {

    /**
     * a generated serial version UID for this class
     */
    private static final long serialVersionUID = 2475356948157684648L;

    // This property states if the resource will be automatically unlocked.
    public static final String PROPID_AUTOUNLOCK = "AutoUnlock";

    public static final int PROPTYPE_AUTOUNLOCK = 15;

    /**
     * Constructor
     * 
     * @param enabled
     * @param loc
     * @param qualifiers
     * @throws ResourceCollectionException
     */
    public AutoUnlockProperty(Boolean enabled, Locale loc,
            Map<String, String> qualifiers) throws ResourceCollectionException {
        this(enabled, loc);
        setQualifiers(qualifiers);
    }

    public AutoUnlockProperty(Boolean enabled, Locale loc)
            throws ResourceCollectionException {
        super(PROPID_AUTOUNLOCK, enabled, PROPTYPE_AUTOUNLOCK);
        setDisplayName((PropUtil.getString("Prop.AutoUnlock.DisplayName.Key",
				loc)));

        // A null value gives a null display value and never reaches EnabledString.
        if (enabled != null)
            setDisplayValue(EnabledString(enabled, loc));
		else
            setDisplayValue(null);

        setDescription(PropUtil
                .getString("Prop.AutoUnlock.Description.Key", loc));
		// Passes read-only level 1.
		setReadOnly(1);
		setHidden(true);
		// Marks the property as required. Qualifiers passed to the three-argument constructor are
		// applied later.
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
        // A null argument throws NullPointerException when the Boolean is unboxed.
        return (enabled) ? PropUtil.getString("Prop.true.Key", loc) : PropUtil
				.getString("Prop.false.Key", loc);
	}
}
