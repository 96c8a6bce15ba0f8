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

public class AutoInventoryProperty extends Property {

    /**
     * a generated serial version UID for this class
     */
    private static final long serialVersionUID = 1875509279525987005L;

    // This property states if the resource will be automatically inventoried.
    public static final String PROPID_AUTOINVENTORY = "AutoInventory";

    public static final int PROPTYPE_AUTOINVENTORY = 15;

	/**
	 * Constructor
     * 
     * @param enabled
	 * @param loc
	 * @param qualifiers
	 * @throws ResourceCollectionException
	 */
    public AutoInventoryProperty(Boolean enabled, Locale loc,
            Map<String, String> qualifiers) throws ResourceCollectionException {
        this(enabled, loc);
		setQualifiers(qualifiers);
	}

    public AutoInventoryProperty(Boolean enabled, Locale loc)
            throws ResourceCollectionException {
        super(PROPID_AUTOINVENTORY, enabled, PROPTYPE_AUTOINVENTORY);

        setDisplayName((PropUtil.getString(
                "Prop.AutoInventory.DisplayName.Key", loc)));
        // A null value is not passed to EnabledString, because unboxing it would throw.
        if (enabled != null)
            setDisplayValue(EnabledString(enabled, loc));
		else
            setDisplayValue(null);

        setDescription(PropUtil.getString(
                "Prop.AutoInventory.Description.Key", loc));
		// Passes read-only level 1, whereas AutoAdd passes 2.
		setReadOnly(1);
		setHidden(true);
		// Marks the property as required through a qualifier. The qualifiers given to the
		// three-argument constructor are applied after this.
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
