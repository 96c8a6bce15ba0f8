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

public class AutoNameAfterDiscovery extends Property {

    /**
     * a generated serial version UID for this class
     */
    private static final long serialVersionUID = -7316951673614747192L;

    // This property states if the resource should be automatically named
    // after discovery.
    public static final String PROPID_AUTONAMEAFTER_DISCOVERY = "AutoNamingAfterDiscovery";

    /**
     * Uses the same type code, 15, as the other Boolean flag properties.
     */
    public static final int PROPTYPE_AUTONAMEAFTER_DISCOVERY = 15;

    /**
     * Constructor
     * 
     * @param enabled
     * @param loc
     * @param qualifiers
     * @throws ResourceCollectionException
     */
    public AutoNameAfterDiscovery(Boolean enabled, Locale loc,
            Map<String, String> qualifiers) throws ResourceCollectionException {
        this(enabled, loc);
        setQualifiers(qualifiers);
    }

    public AutoNameAfterDiscovery(Boolean enabled, Locale loc)
            throws ResourceCollectionException {
        super(PROPID_AUTONAMEAFTER_DISCOVERY, enabled,
                PROPTYPE_AUTONAMEAFTER_DISCOVERY);
		setDisplayName(PropUtil
                .getString("Prop.AutoNamingAfterDiscovery.DisplayName.Key", loc));
        setDescription(PropUtil
                .getString("Prop.AutoNamingAfterDiscovery.Description.Key", loc));
		setReadOnly(2);
		setHidden(true);
        // The display value is set after the read-only and hidden flags here. A null value leaves
        // the display value null and keeps it away from EnabledString.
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
        // A null argument throws NullPointerException when the Boolean is unboxed.
        return (enabled) ? PropUtil.getString("Prop.true.Key", loc) : PropUtil
				.getString("Prop.false.Key", loc);
	}

}
