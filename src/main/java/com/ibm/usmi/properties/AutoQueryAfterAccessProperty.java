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

public class AutoQueryAfterAccessProperty extends Property {

    /**
     * a generated serial version UID for this class
     */
    private static final long serialVersionUID = -5226125754295877508L;

    // This property states if the resource should be automatically queried
    // after access.
    public static final String PROPID_AUTOQUERYAFTER_ACCESS = "AutoQueryAfterAccess";

    public static final int PROPTYPE_AUTOQUERYAFTER_ACCESS = 15;

    /**
     * Constructor
     * 
     * @param enabled
     * @param loc
     * @param qualifiers
     * @throws ResourceCollectionException
     */
    public AutoQueryAfterAccessProperty(Boolean enabled, Locale loc,
            Map<String, String> qualifiers) throws ResourceCollectionException {
        this(enabled, loc);
        setQualifiers(qualifiers);
    }

    public AutoQueryAfterAccessProperty(Boolean enabled, Locale loc)
            throws ResourceCollectionException {
        super(PROPID_AUTOQUERYAFTER_ACCESS, enabled,
                PROPTYPE_AUTOQUERYAFTER_ACCESS);
		// The resource keys here use the full class name, AutoQueryAfterAccessProperty, unlike the
		// keys in the sibling classes.
		setDisplayName(PropUtil
                .getString("Prop.AutoQueryAfterAccessProperty.DisplayName.Key", loc));
        setDescription(PropUtil
                .getString("Prop.AutoQueryAfterAccessProperty.Description.Key", loc));
		setReadOnly(2);
		setHidden(true);
        // The null check keeps a null value away from EnabledString, which would throw when
        // unboxing it.
        if (enabled != null)
            setDisplayValue(EnabledString(enabled, loc));
		else
            setDisplayValue(null);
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
        // A null argument throws NullPointerException on unboxing.
        return (enabled) ? PropUtil.getString("Prop.true.Key", loc) : PropUtil
				.getString("Prop.false.Key", loc);
	}

}
